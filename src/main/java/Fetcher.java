/*
 * Sends one form-encoded POST on a background Runnable and shows the reply on the midlet's
 * screens. The constructor fixes the body. run hands off to getinfo, which opens the connection,
 * writes the body, and reads the reply either by its declared length through readBody or byte by
 * byte to end of stream. It decodes the reply as UTF-8 into midlet.str and shows the value found
 * under the key "MagicSMS" in midlet.messageLabel. Many midlet fields are read or written
 * throughout, so ntv and ver must already be set when the constructor runs.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class Fetcher implements Runnable {
    private String url;
    private String data;
    private MagicSMS midlet;
    /**
     * Applied to the extracted value only when midlet.isbb is "1".
     */
    DecomposeUnicode _converter= new DecomposeUnicode();
    /**
     * _get.value is called with a key and the reply text to pick out the value that is displayed.
     */
    getinfo _get=new getinfo();
    public Fetcher(String url,String data, MagicSMS midlet) {
        this.url = url;
        this.midlet = midlet;
// The midlet's ntv and ver are appended as two more form fields, so data must already be
// form-encoded. For data "a=1", ntv "1" and ver "2", the body is "a=1&ntv=1&ver=2".
this.data=data+"&ntv="+midlet.ntv+"&ver="+midlet.ver;
    }

    /**
     * Any exception escaping getinfo is printed to standard error and midlet.Now is set to "er".
     * Nothing is rethrown, so the thread simply ends.
     */
    public void run() {
        try {
            getinfo();
       } catch(Exception e) {
            System.err.println("Error: " + e.toString());
midlet.Now="er";

        } 
    }

    /**
     * Reads at most length bytes in 1024-byte chunks and stops early at end of stream, so the
     * result can be shorter than length. For length 2500 with full reads the chunks are 1024, 1024
     * and 452. For length 0 the loop never runs and an empty array is returned.
     */
    private static byte[] readBody(InputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int remaining = length;
        while (remaining > 0) {
            // Math.min keeps the final read from going past the declared length, so any bytes
            // beyond it stay unread.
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
     * Works in two phases. The first try opens the connection and writes the body. A failure there
     * closes whatever was opened and returns before any response is asked for. Only then does the
     * second try read the reply.
     */
    private void getinfo()  throws IOException {
        HttpConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        if(midlet.ntv.equals("1")){
        midlet.messageConnectLabel.setText("Connecting to Internet...");}
        else{
        midlet.messageConnectLabel.setText("Connecting to Internet...");}
        // The progress screen goes up before any network work, so the later isShown checks hold
        // unless the user leaves it.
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
            midlet.messageConnectLabel.setText("Waiting for server "+midlet.server+"...");}
            else{
            midlet.messageConnectLabel.setText("\u00d0ang ch\u01a1\u0300 server "+midlet.server+"...");}
            // The screen is only set again while the connect form is still showing, so a screen
            // the user moved to is left in place. The same guard appears before every screen
            // change below.
            if(midlet.connectForm.isShown()){
            midlet.display.setCurrent(midlet.connectForm);
midlet.Now="er";}
            // getBytes uses the platform default encoding, so how non-ASCII characters in data are
            // sent depends on that default.
            os.write(data.getBytes());
       } catch (Exception ex) {
            ex.printStackTrace();
            if(midlet.ntv.equals("1")){
            midlet.messageLabel.setText("Error: Unable connect to server "+midlet.server+"\n"+ex.toString() + ":" + ex.getMessage());}
            else{
            midlet.messageLabel.setText("L\u00f4\u0303i: MagicSMS kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i \u0111\u00ea\u0301n server "+midlet.server+"\n"+ex.toString() + ":" + ex.getMessage());}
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
            // Asking for the response code moves the connection out of its setup state, so the
            // reply status is only known from here on.
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                if(midlet.ntv.equals("1")){
                midlet.messageConnectLabel.setText("Processing data...");}
                else{
                midlet.messageConnectLabel.setText("\u00d0ang x\u01b0\u0309 l\u00fd...");}
                if(midlet.connectForm.isShown()){
                midlet.display.setCurrent(midlet.connectForm);
midlet.Now="er";}
                is = conn.openInputStream();
                // getLength returns -1 when the reply has no length header, which selects the
                // byte-by-byte branch. The long is cast to int for readBody.
                int length = (int)conn.getLength();
                if (length != -1) {
                    byte serverData[] = readBody(is, length);
                     
midlet.str = new String(serverData,"UTF-8");

                } else {
                    int ch;
                    ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
                    // read until end of stream; bytes are kept only while the connect form is shown
                    while ((ch = is.read()) != -1) {
                        
                    if(midlet.connectForm.isShown()){
                       bStrm.write(ch);
midlet.Now="er";
}else{bStrm.close();}}

// The loop always runs to end of stream even while bytes are being dropped, so midlet.str may hold
// only the part read while the form showed.
midlet.str = new String(bStrm.toByteArray(),"UTF-8");
                            bStrm.close();
                }




    // With isbb "1" the extracted value goes through getUnicodeComposeString before display;
    // otherwise it is shown as returned.
    if (midlet.isbb.equals("1")) {
    midlet.messageLabel.setText(_converter.getUnicodeComposeString(_get.value("MagicSMS", midlet.str)));
    } else {
    midlet.messageLabel.setText(_get.value("MagicSMS", midlet.str));
    }
}else{
                if(midlet.ntv.equals("1")){
                // For any status other than 200 the body is not read and midlet.str keeps its
                // earlier content. Only the code and the server's message are shown.
                midlet.messageLabel.setText("Error: "+conn.getResponseCode()
                                 + "\nLy do:" + conn.getResponseMessage());}
                else{
                midlet.messageLabel.setText("Error: "+conn.getResponseCode()
                                 + "\nEx:" + conn.getResponseMessage());}
}

                if(midlet.connectForm.isShown()){
                            midlet.display.setCurrent(midlet.ResultForm);
midlet.Now="er";
                            }
        } catch (IOException ex) {
            // Only IOException from the response phase is caught here. The finally block below
            // still runs after this return.
            ex.printStackTrace();
            if(midlet.ntv.equals("1")){
            midlet.messageLabel.setText("Unable connect to server "+midlet.server+"\nError: Out of memory. Please restart app\n"+ ex.toString() +":"+ ex.getMessage());}
            else{
            midlet.messageLabel.setText("Kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i \u0111\u00ea\u0301n server "+midlet.server+"\nL\u00fd do: M\u00e1y cu\u0309a ba\u0323n h\u00ea\u0301t b\u00f4\u0323 nh\u01a1\u0301\nHa?y kh\u01a1\u0309i \u0111\u00f4\u0323ng la\u0323i ch\u01b0\u01a1ng tr\u00ecnh\n"+ ex.toString() +":"+ ex.getMessage());}
            if(midlet.connectForm.isShown()){
            midlet.display.setCurrent(midlet.ResultForm);
midlet.Now="er";}
            return;
        } finally {
            // Each close has its own try, so a failed close cannot skip the others. Output is
            // closed first, then input, then the connection.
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
