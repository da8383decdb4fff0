/*
 * Fetches a captcha image with one form-encoded POST and stores it as midlet.im. start runs the
 * work on a new thread. There getinfo shows the connect form, writes the body exactly as given and
 * reads the reply by declared length or to end of stream. It then decodes the bytes with
 * Image.createImage. After a reply, whether 200 or not, midlet.inputcaptcha is called if the
 * connect form is still on screen; connection failures switch to midlet.ResultForm instead.
 * midlet.ntv "1" selects the English messages, and midlet.Now is set to "er".
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class FetcherCaptcha implements Runnable {
    private String url;
    private String data;
    private MagicSMS midlet;
    DecomposeUnicode _converter= new DecomposeUnicode();
    public FetcherCaptcha(String url,String data, MagicSMS midlet) {
        this.url = url;
        this.midlet = midlet;
        // Nothing is appended here, so the caller must supply the complete body, such as the
        // captcha request built by FetcherGSMS.getcaptcha.
        this.data=data;
    }

    public void run() {
        try {
            getinfo();
       } catch(Exception e) {
            System.err.println("Error: " + e.toString());
            midlet.Now="er";
        }
    }

    /**
     * Starts a new thread that calls run. Only a failure to start the thread is caught here;
     * errors inside the work are handled by run.
     */
    public void start() {
        Thread t = new Thread(this);
        try {
        t.start();
        } catch(Exception e) {
            System.err.println("Error: " + e.toString());
midlet.Now="er";
        }
    }

    /**
     * Reads at most length bytes in 1024-byte chunks over a DataInputStream, returning fewer if
     * the stream ends first. For example, length 1500 gives reads of 1024 and 476.
     */
    private static byte[] readBody(DataInputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n == -1) {
                break;
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Works in two phases. Opening and writing come first; if that fails, what was opened is
     * closed and the method returns before any response is read.
     */
    private void getinfo()  throws IOException {
        HttpConnection conn = null;
        DataInputStream is = null;
        OutputStream os = null;
        
        if(midlet.ntv.equals("1")){
        midlet.messageConnectLabel.setText("Connecting to Internet...");}
        else{
        midlet.messageConnectLabel.setText("\u00d0ang k\u00ea\u0301t n\u00f4\u0301i...");}
        midlet.display.setCurrent(midlet.connectForm);
midlet.Now="er";
        try {
            conn = (HttpConnection)Connector.open(url);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("User-Agent" ,
                                    "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
            conn.setRequestProperty("Accept-Language", "en-US");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            os = conn.openOutputStream();
            if(midlet.ntv.equals("1")){
            midlet.messageConnectLabel.setText("Watting for "+midlet.server+"...");}
            else{
         midlet.messageConnectLabel.setText("\u00d0ang ch\u01a1\u0300 "+midlet.server+"...");}
            if(midlet.connectForm.isShown()){
            midlet.display.setCurrent(midlet.connectForm);
midlet.Now="er";}
            // The body is sent in the platform default encoding. The reply status is only asked
            // for after this phase succeeds.
            os.write(data.getBytes());
       } catch (Exception ex) {
            ex.printStackTrace();
            if(midlet.ntv.equals("1")){
            midlet.messageLabel.setText("Error: MagicSMS can't connect to server "+midlet.server+"\n"+ ex.toString() +":"+ ex.getMessage());}
            else{
            midlet.messageLabel.setText("L\u00f4\u0303i: MagicSMS kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i \u0111\u00ea\u0301n server "+midlet.server+"\n"+ ex.toString() +":"+ ex.getMessage());
            }
            if(midlet.connectForm.isShown()){
            midlet.display.setCurrent(midlet.ResultForm);
midlet.Now="er";}
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex1) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException ex1) {
            }
            return;
        }
                    
        try {
            // Only a 200 reply is read and decoded. For other codes midlet.im keeps its earlier
            // value, yet inputcaptcha is still reached below.
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                if(midlet.ntv.equals("1")){
                midlet.messageConnectLabel.setText("Processing data...");}
                else{
                midlet.messageConnectLabel.setText("\u00d0ang x\u01b0\u0309 l\u00fd...");}
                if(midlet.connectForm.isShown()){
                midlet.display.setCurrent(midlet.connectForm);
midlet.Now="er";}
                is = conn.openDataInputStream();
                // A value of -1 means the reply gave no length, which selects the byte-by-byte
                // loop.
                int length = (int)conn.getLength();
                byte imageData[];
                if (length != -1) {
                    imageData = readBody(is, length);

                } else {
                    int ch;
                    ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
                    // Here every byte is kept no matter which screen is showing.
                    while ((ch = is.read()) != -1)
                        bStrm.write(ch);

                    imageData = bStrm.toByteArray();
                    
                    bStrm.close();

                }
try {
 // createImage decodes the whole array as one image. Bytes that cannot be decoded raise
 // IllegalArgumentException, which is caught below, and midlet.im then keeps its previous value.
 midlet.im =Image.createImage(imageData, 0, imageData.length);
            }
            catch (IllegalArgumentException ex1){
                if(midlet.ntv.equals("1")){
                midlet.messageLabel.setText("Error: "+ex1.toString());}
                else{
                midlet.messageLabel.setText("Error: "+ex1.toString());}
            }
}else{
                if(midlet.ntv.equals("1")){
                midlet.messageLabel.setText("Error: "+conn.getResponseCode()
                                 + "\nEx:" + conn.getResponseMessage());}
                else{
                midlet.messageLabel.setText("Error: "+conn.getResponseCode()
                                 + "\nL\u00fd do:" + conn.getResponseMessage());}
}
                // inputcaptcha runs after 200 and non-200 replies alike, and after a failed
                // decode, as long as the connect form is showing. The error text set in
                // messageLabel is left as it is.
                if(midlet.connectForm.isShown()){
midlet.inputcaptcha();
                           
                        }
        } catch (IOException ex) {
            // IOExceptions from reading the reply end up here. The finally block still closes the
            // streams and the connection after the return.
            ex.printStackTrace();
            if(midlet.ntv.equals("1")){
            midlet.messageLabel.setText("Unable connect to server "+midlet.server+"\nPlease report to your provider\n"+ ex.toString() +":"+ ex.getMessage());}
            else{
            midlet.messageLabel.setText("L\u00f4\u0303i: MagicSMS kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i \u0111\u00ea\u0301n server "+midlet.server+"\n"+ ex.toString() +":"+ ex.getMessage());}

            if(midlet.connectForm.isShown()){
            midlet.display.setCurrent(midlet.ResultForm);
midlet.Now="er";}
            return;
        } finally {
            // Each resource is closed in its own try, so one failed close cannot skip the rest.
            try {
                if (os != null) {
                    os.close();
                    os = null;
                }
            } catch (IOException ex1) {
            }
            try {
                if (is != null) {
                    is.close();
                    is = null;
                }
            } catch (IOException ex1) {
            }
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (IOException ex1) {
            }
        }
    }
}
