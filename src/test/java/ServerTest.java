/*
 * Runs the app's send, account check, captcha and used-number flows against SmsServer on a free
 * loopback port. The server reads accounts from stubs/accounts.txt, and the tests read sent
 * messages back from a temporary outbox file. Before each test a fresh MIDlet is pointed at that
 * server through the options screen, using server choice 4 and the Other server field. Tests
 * needing other behaviour point the app at sockets of their own. Replies are handled off the test
 * thread, so result waits for ResultForm and then for midlet.Now to read "rs" before reading the
 * message label.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Send, check and captcha through the app, against the SMS server stand-in on a free loopback port. */
public class ServerTest {
    SmsServer server;
    File outbox;
    MagicSMS midlet;

    @Before
    public void startServerAndPointTheAppAtIt() throws Exception {
        outbox = File.createTempFile("outbox", ".txt");
        // Port 0 lets the server take a free port, which server.port() reports.
        server = new SmsServer(0, new File("stubs/accounts.txt"), outbox);
        midlet = Phone.start();
        pointAt("http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        outbox.delete();
    }

    /**
     * Choice 4 makes the app use the Other server text; Save stores both, so later requests go to
     * url.
     */
    void pointAt(String url) throws Exception {
        Phone.press(midlet, "Option");
        Phone.set(midlet, "Server:", 4);
        Phone.set(midlet, "Other server:", url);
        Phone.press(midlet, "Save");
    }

    /** Opens the SMS form of a new account of provider. */
    Form compose(String provider, String user, String pass) throws Exception {
        Phone.addAccount(midlet, provider, user, pass);
        return (Form) Phone.select(midlet, user);
    }

    /** Fills the shown SMS form and presses Send. */
    void pressSend(String recipient, String text) throws Exception {
        Phone.set(midlet, "Recipient:", recipient);
        // The text is set straight on midlet.acode, so no item event fires for it.
        midlet.acode.setString(text);
        Phone.press(midlet, "Send");
    }

    /** Sends text to recipient from the shown SMS form and gives the result screen's text. */
    String send(String recipient, String text) throws Exception {
        pressSend(recipient, text);
        return result();
    }

    /** Waits until the app has shown and saved a reply, and gives the result screen's text. */
    String result() throws Exception {
        // The result form can be shown before the reply is saved; Now reading "rs" marks that
        // state and is polled every 100 ms for at most 5 seconds.
        Phone.await(midlet, midlet.ResultForm);
        for (int i = 0; i < 50 && !"rs".equals(midlet.Now); i++) {
            Thread.sleep(100);
        }
        return midlet.messageLabel.getText();
    }

    @Test
    public void sendShowsTheResultAndKeepsTheStatusAndLastAccount() throws Exception {
        compose("VinaPhone", "0912000111", "secret");
        // The text holds '&', "%25" and '+', and the outbox line must show them unchanged, so they
        // have to survive the request's encoding.
        String result = send("0900000001", "Xin ch\u00e0o & 50%25 a+b");
        assertTrue(result, result.startsWith("\nYou have 4 free.\nTime: "));
        assertTrue(result, result.endsWith("\nInformation: Sent to 0900000001"));
        assertTrue(new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8)
                .endsWith("\t0912000111\t1\t0900000001\tXin ch\u00e0o & 50%25 a+b\n"));
        assertEquals(result, midlet.statusLabel.getText());
        Phone.press(midlet, "Back");
        // After a send, the account entry carries the reported quota in brackets.
        assertEquals("0912000111(4)", ((List) Phone.press(midlet, "Back")).getString(0));

        // After restart the status is read back from storage, and one more send lowers the quota
        // from 4 to 3.
        midlet = Phone.restart();
        Phone.select(midlet, "0912000111(4)");
        String status = ((StringItem) Phone.item(midlet, "Time:")).getText();
        assertTrue(status, status.startsWith("\nYou have 4 free.\nTime: "));
        assertTrue(send("0900000002", "again").startsWith("\nYou have 3 free."));
    }

    @Test
    public void viettelSendAsksForTheCaptchaAgainUntilItIsRight() throws Exception {
        compose("Viettel", "0987654321", "hello");
        pressSend("0900000001", "hi");
        Form captcha = (Form) Phone.await(midlet, midlet.captchaform);
        assertEquals("Captcha", captcha.getTitle());
        // Viettel sends go through a captcha form, whose image is 100 pixels wide.
        assertEquals(100, midlet.im.getWidth());

        Phone.set(midlet, "Input Captcha:", "wrong");
        Phone.press(midlet, "Send");
        // A wrong answer makes the app build a new captcha form, seen as midlet.captchaform
        // changing, and nothing reaches the outbox.
        for (int i = 0; i < 100 && midlet.captchaform == captcha; i++) {
            Thread.sleep(100);
        }
        assertEquals("Captcha", Phone.await(midlet, midlet.captchaform).getTitle());
        assertEquals(0, outbox.length());

        // The right answer is taken from the server for the cookie the app now holds.
        Phone.set(midlet, "Input Captcha:", server.captcha(midlet.cookie));
        Phone.press(midlet, "Send");
        assertTrue(result().endsWith("Information: Sent to 0900000001"));
    }

    @Test
    public void checkAccountShowsTheQuotaOrTheWrongPassword() throws Exception {
        compose("MobiFone", "0912000111", "secret");
        Phone.press(midlet, "Check Account");
        assertTrue(result().startsWith("\nYou have 5 free."));

        Phone.press(midlet, "Back");
        Phone.press(midlet, "Back");
        compose("MobiFone", "0912000999", "wrong");
        Phone.press(midlet, "Check Account");
        // A wrong password gives only the Information line, while the good account keeps its quota
        // of 5 in the list.
        assertEquals("\nInformation: Wrong username or password", result());
        Phone.press(midlet, "Back");
        assertEquals("0912000111(5)", ((List) Phone.press(midlet, "Back")).getString(0));

        pointAt(failingServer());
        Phone.select(midlet, "0912000111(5)");
        Phone.press(midlet, "Check Account");
        Phone.await(midlet, midlet.ResultForm);
        // A 500 reply shows its status code and message, and Now reads "er" instead of "rs".
        assertEquals("Error: 500\nEx:Internal Server Error", midlet.messageLabel.getText());
        assertEquals("er", midlet.Now);
    }

    /** A server that answers the one request it takes, once all of it has come, with status 500. */
    String failingServer() throws Exception {
        // Reads until the text contains "&money=", then answers 500 with an empty body; the try
        // closes both sockets after that one answer.
        ServerSocket failing = new ServerSocket(0);
        new Thread(() -> {
            try (ServerSocket socket = failing; Socket peer = socket.accept()) {
                InputStream request = peer.getInputStream();
                StringBuilder got = new StringBuilder();
                int c;
                while (got.indexOf("&money=") == -1 && (c = request.read()) != -1) {
                    got.append((char) c);
                }
                peer.getOutputStream().write("HTTP/1.0 500 Internal Server Error\r\nContent-Length: 0\r\n\r\n".getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        return "http://127.0.0.1:" + failing.getLocalPort() + "/";
    }

    @Test
    public void usedNumbersAreListedNewestFirstAndFillTheRecipient() throws Exception {
        Form form = compose("DailyInfo", "0912000111", "secret");
        send("0900000001", "one");
        Phone.press(midlet, "Back");
        send("0900000002", "two");
        Phone.press(midlet, "Back");
        List numbers = (List) Phone.press(midlet, "Used Numbers");
        assertEquals(2, numbers.size());
        assertEquals("0900000002", numbers.getString(0));
        assertSame(form, Phone.select(midlet, "0900000001"));
        assertEquals("0900000001", midlet.input.getString());
    }

    @Test
    public void stopOnTheConnectScreenGoesBackToTheForm() throws Exception {
        // The silent socket accepts but never answers, so the app stays on its connect screen.
        try (ServerSocket silent = new ServerSocket(0)) {
            pointAt("http://127.0.0.1:" + silent.getLocalPort() + "/");
            Form form = compose("SMS.VN", "0912000111", "secret");
            pressSend("0900000001", "hi");
            try (Socket peer = silent.accept()) {
                // once the whole request has come, the app only waits for the reply
                peer.setSoTimeout(10000);
                InputStream request = peer.getInputStream();
                StringBuilder got = new StringBuilder();
                // Reading up to "&money=0" proves the app has sent its request before Stop is
                // pressed; the 10 second timeout keeps a stalled read from hanging the test.
                while (got.indexOf("&money=0") == -1) {
                    got.append((char) request.read());
                }
                assertSame(midlet.connectForm, Phone.current(midlet));
                assertSame(form, Phone.press(midlet, "Stop"));
            }
        }
        // Stop returns the form at once; the pause gives the connection thread time to see the
        // closed socket, after which the form must still be shown rather than an error.
        Thread.sleep(500);
        assertSame(midlet.inputForm, Phone.current(midlet));
    }

    @Test
    public void unreachableServerShowsTheConnectError() throws Exception {
        int port;
        // Binding and then closing a socket yields a port with no listener, so the app's connect
        // fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + port + "/");
        compose("GenQ", "0912000111", "secret");
        pressSend("0900000001", "hi");
        Phone.await(midlet, midlet.ResultForm);
        assertTrue(midlet.messageLabel.getText(),
                midlet.messageLabel.getText().contains("connect to server http://127.0.0.1:" + port + "/"));
    }

    @Test
    public void fetcherShowsTheComposedMagicSmsText() throws Exception {
        // Fetcher runs on its own thread with a hand-built request, and the expected text shows
        // the reply's vowel and tone mark joined into one precomposed letter.
        new Thread(new Fetcher(midlet.server,
                "com=send&service=1&username=0912000111&password=secret&money=1&phone=Nguy%C3%AA%CC%83n&content=hi", midlet)).start();
        Phone.await(midlet, midlet.ResultForm);
        assertEquals("Sent to Nguy\u1ec5n", midlet.messageLabel.getText());
    }
}
