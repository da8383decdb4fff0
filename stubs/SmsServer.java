/*
 * Stand-in for the web server that MagicSMS posts to, which can't be had here. It answers the
 * app's check, send and captcha requests from its own state, on 127.0.0.1 only, and sends no SMS:
 * each one is written as a line to an outbox file that a person can read.
 *
 * Start from the project's root: java stubs/SmsServer.java [port] [accounts file] [outbox file]
 * (defaults: 8080, stubs/accounts.txt with username=password lines, stubs/outbox.txt).
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SmsServer {
    static final int FREE_SMS = 5;
    static final String CAPTCHA_LETTERS = "abcdefghkmnpqrstuvwxyz23456789";

    private final HttpServer http;
    private final File outbox;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> free = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public SmsServer(int port, File accounts, File outbox) throws IOException {
        for (String line : Files.readAllLines(accounts.toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                passwords.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                free.put(line.substring(0, eq).trim(), FREE_SMS);
            }
        }
        this.outbox = outbox;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The captcha text kept for cookie, or null. */
    public synchronized String captcha(String cookie) {
        return captchas.get(cookie);
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestBody().readAllBytes());
        String com = form.getOrDefault("com", "");
        String user = form.getOrDefault("username", "");
        String cookie = form.get("cookies");
        if (com.equals("captcha")) {
            String text = captchas.get(cookie);
            if (text == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            } else {
                reply(exchange, "image/png", png(text));
            }
        } else if (!com.equals("check") && !com.equals("send")) {
            text(exchange, null, "Unknown command " + com);
        } else if (!form.getOrDefault("password", "").equals(passwords.get(user))) {
            text(exchange, null, "Wrong username or password");
        } else if (com.equals("check")) {
            text(exchange, "" + free.get(user), "Account " + user + " has " + free.get(user) + " free SMS");
        } else if ("7".equals(form.get("service"))
                && (cookie == null || !captchas.containsKey(cookie) || !captchas.remove(cookie).equals(form.get("captcha")))) {
            String newCookie = Long.toHexString(random.nextLong());
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                text.append(CAPTCHA_LETTERS.charAt(random.nextInt(CAPTCHA_LETTERS.length())));
            }
            captchas.put(newCookie, text.toString());
            reply(exchange, "text/plain; charset=utf-8", ("<captcha>true</captcha><cookies>" + newCookie
                    + "</cookies><MagicSMS>Type the captcha</MagicSMS>").getBytes(StandardCharsets.UTF_8));
        } else if ("0".equals(form.get("money")) && free.get(user) == 0) {
            text(exchange, "0", "No free SMS left: not sent to " + form.get("phone"));
        } else {
            if ("0".equals(form.get("money"))) {
                free.put(user, free.get(user) - 1);
            }
            String line = new Date() + "\t" + user + "\t" + form.get("service") + "\t" + form.get("phone") + "\t"
                    + form.getOrDefault("content", "").replace("\n", "\\n") + "\n";
            try (OutputStream out = new FileOutputStream(outbox, true)) {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            }
            text(exchange, "" + free.get(user), "Sent to " + form.get("phone"));
        }
    }

    /** The form's values with %XX decoded as UTF-8 bytes; '+' and all else stay as they come. */
    static Map<String, String> parse(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                ByteArrayOutputStream value = new ByteArrayOutputStream();
                for (int i = eq + 1; i < pair.length(); i++) {
                    if (pair.charAt(i) == '%' && i + 2 < pair.length()
                            && Character.digit(pair.charAt(i + 1), 16) >= 0 && Character.digit(pair.charAt(i + 2), 16) >= 0) {
                        value.write(Integer.parseInt(pair.substring(i + 1, i + 3), 16));
                        i += 2;
                    } else {
                        value.write(pair.charAt(i));
                    }
                }
                form.put(pair.substring(0, eq), new String(value.toByteArray(), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void text(HttpExchange exchange, String quota, String info) throws IOException {
        String body = (quota == null ? "" : "<quota>" + quota + "</quota>") + "<info>" + info + "</info><MagicSMS>" + info
                + "</MagicSMS>";
        reply(exchange, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] png(String text) throws IOException {
        BufferedImage image = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 30);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        g.drawString(text, 10, 22);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File outbox = new File(args.length > 2 ? args[2] : "stubs/outbox.txt");
        SmsServer server = new SmsServer(port, new File(args.length > 1 ? args[1] : "stubs/accounts.txt"), outbox);
        System.out.println("SMS server stand-in on http://127.0.0.1:" + server.port() + "/, outbox " + outbox);
    }
}
