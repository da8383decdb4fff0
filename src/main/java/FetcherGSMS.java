/*
 * Sends a message request as a form POST. Depending on the reply, it either shows the account's
 * quota and info or starts a FetcherCaptcha. run calls getcookie, which writes the body and reads
 * a 200 reply into midlet.str. It then pulls the captcha, cookies, quota and info values out of
 * that text with _get.value. When no captcha is asked for, and only while the connect form shows,
 * it updates the result and status labels and vibrates. It also saves the last status and cookie,
 * plus, when a quota came back, the last account, password, service and quota, to
 * midlet.mPreferences and midlet.slast.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

public class FetcherGSMS implements Runnable {
    private String url;
    private String info;
    private String datagsms;
    private MagicSMS midlet;
    DecomposeUnicode _converter= new DecomposeUnicode();
    getinfo _get=new getinfo();
    /**
     * These hold the captcha flag and the cookie string read from the latest reply.
     */
    private String checkcaptcha,cookie;
    /**
     * Holds the quota-and-time text without the info part; this is what gets saved as laststatus.
     */
    String status;

    public FetcherGSMS(String url,String datagsms, MagicSMS midlet) {
        this.url = url;
        this.midlet = midlet;
// Appends ntv, ver and money as extra form fields. With datagsms "a=1", ntv "1", ver "2" and money
// "5", the body becomes "a=1&ntv=1&ver=2&money=5".
this.datagsms=datagsms+"&ntv="+midlet.ntv+"&ver="+midlet.ver+"&money="+midlet.money;
    }

    public void run() {
        try {
            getcookie();
       } catch(Exception e) {
            System.err.println("Error: " + e.toString());
midlet.Now="er";

        } 
    }

    /**
     * Starts a new thread running run. Only a failure to start that thread is caught here.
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
     * Reads at most length bytes in 1024-byte chunks and stops early at end of stream. For length
     * 2500 with full reads, the chunks are 1024, 1024 and 452.
     */
    private static byte[] readBody(InputStream in, int length) throws IOException {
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
     * getcaptcha is called from inside the response try. The captcha thread therefore starts while
     * this connection is still open, and the finally block closes it only afterwards.
     */
    private void getcookie()  throws IOException {
        HttpConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        
        if(midlet.ntv.equals("1")){
        midlet.messageConnectLabel.setText("Connecting to Internet...");}
        else{
        midlet.messageConnectLabel.setText("\u00d0ang k\u00ea\u0301t n\u00f4\u0301i...");}
        midlet.display.setCurrent(midlet.connectForm);
// Now is "er" from here on and changes to "rs" only at the end of a captcha-free success while the
// connect form shows.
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
            if(midlet.connectForm.isShown()){
            midlet.display.setCurrent(midlet.connectForm);
midlet.Now="er";}
            // The body is sent in the platform default encoding.
            os.write(datagsms.getBytes());
       } catch (Exception ex) {
            ex.printStackTrace();
            if(midlet.ntv.equals("1")){
            midlet.messageLabel.setText("Error: MagicSMS can't connect to server "+midlet.server+"\n"+ ex.toString() +":"+ ex.getMessage());}
            else{
            midlet.messageLabel.setText("L\u00f4\u0303i: MagicSMS kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i \u0111\u00ea\u0301n server "+midlet.server+"\n"+ ex.toString() +":"+ ex.getMessage());}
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
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                if(midlet.ntv.equals("1")){
                midlet.messageConnectLabel.setText("Processing data...");}
                else{
                midlet.messageConnectLabel.setText("\u00d0ang x\u01b0\u0309 l\u00fd...");}
                if(midlet.connectForm.isShown()){
                midlet.display.setCurrent(midlet.connectForm);
midlet.Now="er";}
                is = conn.openInputStream();
                // A value of -1 means the reply gave no length and selects the byte-by-byte loop.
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
// If the form stops showing mid-read, the loop still drains to end of stream but keeps only the
// bytes read while it showed, so midlet.str can be a shortened reply.
midlet.str = new String(bStrm.toByteArray(),"UTF-8");
                            bStrm.close();
                }
}else{
                if(midlet.ntv.equals("1")){
                midlet.messageLabel.setText("Error: "+conn.getResponseCode()
                                 + "\nEx:" + conn.getResponseMessage());}
                else{
                midlet.messageLabel.setText("Error: "+conn.getResponseCode()
                                 + "\nEx:" + conn.getResponseMessage());}
                // midlet.str still holds an earlier reply, so only the error is shown
                if(midlet.connectForm.isShown()){
                midlet.display.setCurrent(midlet.ResultForm);
midlet.Now="er";}
                return;
}
// These lookups run only on a 200 reply.
checkcaptcha=_get.value("captcha",midlet.str);
cookie=_get.value("cookies",midlet.str);
// info and status are set only when the reply carries quota. The time is the device clock formatted
// by Date.toString.
if(_get.value("quota",midlet.str)!=null){
// The quota is looked up twice, once for the null test and once for the text. A quota of "10"
// gives "\nYou have 10 free.\nTime: " followed by Date.toString of the current time.
info="\nYou have "+_get.value("quota",midlet.str)+" free.\nTime: "+new Date().toString();
status=info;
}            
if(_get.value("info",midlet.str)!=null){
if(midlet.ntv.equals("1")){
            // info is rebuilt as the composed quota text followed by the composed info value, with
            // the label text chosen by ntv.
            info=_converter.getUnicodeComposeString(info)+"\nInformation: "+_converter.getUnicodeComposeString(_get.value("info",midlet.str));}
            else{
            info=_converter.getUnicodeComposeString(info)+"\nTh\u00f4ng tin: "+_converter.getUnicodeComposeString(_get.value("info",midlet.str));}
}
         // the server asks for a captcha before the message can be sent
         if ("true".equals(checkcaptcha)) {
midlet.cookie=cookie;
getcaptcha();

         }else{
                // Nothing on this path happens unless the connect form is still showing; labels,
                // saves, vibration and the change to "rs" are all skipped otherwise.
                if(midlet.connectForm.isShown()){
                        midlet.messageLabel.setText(info);
                            midlet.display.setCurrent(midlet.ResultForm);
                           // laststatus and statusLabel both take the text just put in
                           // messageLabel, that is info with the quota, the time and any info
                           // value.
                           midlet.laststatus=midlet.messageLabel.getText();
 midlet.statusLabel.setText(midlet.messageLabel.getText());
 midlet.vibrate(midlet.dr);
   // status is saved rather than info, so the stored status has quota and time but no info text.
   midlet.mPreferences.put("laststatus",status);
   midlet.mPreferences.put("lastcookie",midlet.cookie); 
   // a reply with a quota makes the account of this request the last used one, with that quota
   if(_get.value("quota",midlet.str)!=null){
   // Each assignment sets the midlet field and stores the same value in slast in one step. If
   // magicSMSacc is "x", both lastacc and the stored "lastacc" become "x".
   midlet.slast.put("lastacc",midlet.lastacc=midlet.magicSMSacc);
   midlet.slast.put("lastpass",midlet.lastpass=midlet.magicSMSpass);
   midlet.slast.put("lastservice",midlet.lastservice=midlet.service);
   midlet.mPreferences.put("rm",midlet.rm=_get.value("quota",midlet.str));}
// slast is saved before mPreferences, and a RecordStoreException from either is dropped. If
// slast.save throws, mPreferences.save is skipped, but Now is still set to "rs".
try {
midlet.slast.save();
midlet.mPreferences.save();
} catch (RecordStoreException rse) {

}
midlet.Now="rs";
                            }
}
        } catch (IOException ex) {
            ex.printStackTrace();
            if(midlet.ntv.equals("1")){
            midlet.messageLabel.setText("Unable connect to server "+midlet.server+"\nOut of memory. Please restart app\n"+ ex.toString() +":"+ ex.getMessage());}
            else{
            midlet.messageLabel.setText("L\u00f4\u0303i: MagicSMS kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i \u0111\u00ea\u0301n"+midlet.server+"\nL\u00fd do: M\u00e1y cu\u0309a ba\u0323n h\u00ea\u0301t b\u00f4\u0323 nh\u01a1\u0301\nH\u00e3y kh\u01a1\u0309i \u0111\u00f4\u0323ng la\u0323i ch\u01b0\u01a1ng tr\u00ecnh\n"+ ex.toString() +":"+ ex.getMessage());}
            if(midlet.connectForm.isShown()){
            midlet.display.setCurrent(midlet.ResultForm);
midlet.Now="er";}
            return;
        } finally {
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
    public void getcaptcha(){
// Overwrites the datagsms field with the captcha request. It holds only fixed com and service
// values and midlet.cookie, without the ntv, ver or money fields.
datagsms="&com=captcha&service=viettel&cookies="+midlet.cookie;
// The captcha request is posted to midlet.server rather than to this object's url.
FetcherCaptcha nfc = new FetcherCaptcha(midlet.server,datagsms,midlet);
 midlet.display.setCurrent(midlet.connectForm);
    // start returns at once, and the captcha work carries on in its own thread.
    nfc.start();
    }

}
