/*
 * Runs a phone MIDlet that keeps a list of user accounts for each service code in
 * record-store-backed Preferences. The user picks an account, composes a message, and sends or
 * checks it. Each request is an ampersand-joined, URL-encoded parameter string handed to
 * FetcherGSMS together with the chosen server URL. The constructor loads every setting and stored
 * list, then refresh() builds the localised Commands and the menu, connection and result screens,
 * and startApp obtains the Display and shows the main menu. Every screen method sets the shared
 * tag Now, and commandAction and itemStateChanged branch on that tag and on Command identity.
 * Meanwhile service, max, money, magicSMSacc and cookie carry the current selection from the list
 * screens to the compose form.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

/**
 * Serves as lifecycle, command and item-state listener at once, so every screen registers this
 * same object, and dispatch depends on comparing Command references and the Now tag rather than on
 * which screen raised the event.
 */
public class MagicSMS extends MIDlet implements CommandListener, ItemStateListener, Runnable {

    String ver = "20101001";
    String server;
    String data;
    String str;
    /**
     * Account name and password used for the current compose session; useacc or loadlast set them,
     * and both are URL-encoded into every send and check request.
     */
    String magicSMSacc;                 //taikhoan
    String magicSMSpass;                //matkhau
    String laststatus;
    String lastime;
    String recp;                        //nguoi nhan
    String ntv;                         //ngon ngu
    /**
     * Equal to the fourth preset URL offered by svc and option, so with no saved server those
     * screens preselect index 3.
     */
    String defaultserver = "http://server4.example/nocaptcha/";     //dia chi server duoc chon mac dinh
    String isbb;
    String p1;                          //gui luu so 1
    String p2;                          //gui luu so 2
    String p3;                          //gui luu so 3
    String p4;                          //gui luu so 4
    String p5;                          //gui luu so 5
    String p6;                          //gui luu so 6
    String p7;                          //gui luu so 7
    String p8;                          //gui luu so 8
    String p9;                          //gui luu so 9
    String p10;                         //gui luu so 10
    /**
     * Session value sent as the cookies parameter; the send and check paths skip the request
     * entirely when it is the text "null" or "0". It starts as the stored lastcookie, and useacc
     * resets it to an empty string, which still lets requests go out.
     */
    String cookie = null;
    String lastcookie;
    String scaptcha;                    //chu nhap tren captcha 
    String dur;                         //Thong so rung
    String sig;
    String sign;                        //Chu ky
    String service;                     //Nha cung cap
    /**
     * Screen-state tag: "Main", "sms", "p", "sv1" to "sv8", "add", "edit", "option", "vc", "csv",
     * "captcha" or "er". commandAction and itemStateChanged branch on it, so each screen method
     * must set it when it shows its Displayable.
     */
    String Now;                         //vi tri
    /**
     * Defaults to "MagicSMS"; while magicSMSacc holds that placeholder, the send command does
     * nothing.
     */
    public String lastacc;              //tai khoan dung gan nhat
    public String lastpass;             //mat khau tai khoan gan nhat
    public String lastservice;          //dich vu gan nhat
    /**
     * Loaded from the "rm" key with "N/A" as default; it appears in the first main-menu entry as
     * lastacc(rm), and the Main branch of commandAction rebuilds exactly that string to recognise
     * the entry.
     */
    public String rm;
    public String ms;                   //server khac
    /**
     * "1" adds the server-choice command to the compose form; set from the sc choice group in the
     * settings screen and stored under "cs".
     */
    public String c_s;
    /**
     * These 100-slot arrays are only initial placeholders: each svN method replaces its pair with
     * the split of the stored slash string, so afterwards their length follows the stored list and
     * index i of the account array pairs with index i of the password array.
     */
    String[] vtAccounts = new String[100];      //Mang luu tru so
    String[] vtPasswords = new String[100];     //Mang luu tru matkhau
    String[] vnAccounts = new String[100];      //Mang luu tru so
    String[] vnPasswords = new String[100];     //Mang luu tru matkhau
    String[] mbAccounts = new String[100];      //Mang luu tru so
    String[] mbPasswords = new String[100];     //Mang luu tru matkhau
    String[] dlAccounts = new String[100];      //Mang luu tru so
    String[] dlPasswords = new String[100];     //Mang luu tru matkhau
    String[] lfAccounts = new String[100];      //Mang luu tru so
    String[] lfPasswords = new String[100];     //Mang luu tru matkhau
    String[] alAccounts = new String[100];      //Mang luu tru so
    String[] alPasswords = new String[100];     //Mang luu tru matkhau
    String[] svnAccounts = new String[100];     //Mang luu tru so
    String[] svnPasswords = new String[100];    //Mang luu tru matkhau
    String[] gqAccounts = new String[100];      //Mang luu tru so
    String[] gqPasswords = new String[100];     //Mang luu tru matkhau
    
    StringItem wrm;
    /**
     * "0" for the Free and "1" for the Paid entry of smsType; inputsms calls equals on it to
     * preselect the entry, so it has to be assigned first, which every svN method and the Main
     * branch of commandAction do.
     */
    String money;                   
    /**
     * "1" makes inputsms register the item-state listener, which keeps the "SMS(n/max)" counter
     * label current as the user types.
     */
    String wc;
    /**
     * Scratch builders reset at the start of delacc and save2, where they collect the rebuilt
     * account and password strings.
     */
    String dmp;
    String tmp;
    /**
     * Passed to vibrate, but vibrate overwrites its parameter from dur, so the value held here has
     * no effect on the duration.
     */
    int dr;                         //Do rung khi loi
    /**
     * Character limit for the message field: inputsms uses it as the TextField's maximum size and
     * label, and insertsign uses it to check room for the signature. It is set per service by
     * loadlast, by the Main menu branch or by useacc.
     */
    int max;                        //Do dai toi da cua 1 tin nhan
    //------------------------BIEN VIEW OPTION--------------------------------//
    String v1, v2, v3, v4, v5, v6, v7, v8;  //Luu tuy chon
    List gqlist;
    List vtlist;                    //Hien thi danh sach tai khoan viettel
    List vnlist;                    //Hien thi danh sach tai khoan vina
    List mblist;                    //Hien thi danh sach tai khoan mobi
    List dllist;                    //Hien thi danh sach tai khoan dailyinfo
    List allist;
    List lflist;
    List svnlist;
    /**
     * Stored account and password lists per service, each a slash-terminated string such as
     * "a/b/". The account and password strings are extended and rebuilt in step so that positions
     * match.
     */
    String vt;
    String vtp;
    String mb;
    String mbp;
    String vn;
    String vnp;
    String lf;
    String lfp;
    String dl;
    String dlp;
    String svn;
    String svnp;
    String al;
    String alp;
    String gq;
    String gqp;
    //----------------------------------------------------------------
    urlencode _urlencode = new urlencode();     //Ma hoa url
    //----------------------------Form---------------------------//
    Display display = null;
    /**
     * Main menu List, rebuilt by every refresh from lastacc, rm and the visibility flags.
     */
    List menu = null;               //List
    Form ResultForm = null;         //form ket qua
    /**
     * Shared reference reused by many screens (compose, add, edit, settings, view options,
     * signature, about). Back from error, captcha or server-choice screens returns to whatever
     * form it currently holds.
     */
    Form inputForm = null;          //form nhap
    Form connectForm = null;
    Form captchaform = null;
    //----------------------------ChoiceGroup--------------------//
    private ChoiceGroup sigt = null;
    private ChoiceGroup vc1, vc2, vc3, vc4, vc5, vc6, vc7, vc8;  //Hien thi truy cap nha cung cap
    private ChoiceGroup dk = null;
    private List usn = null;
    private ChoiceGroup svtd = null;
    private ChoiceGroup lang = null;
    private ChoiceGroup vib = null;
    private ChoiceGroup sc = null;
    private ChoiceGroup smsType = null;
    //----------------------
    Preferences mPreferences = null;
    DecomposeUnicode _converter = new DecomposeUnicode();
    StringSpliter _split = new StringSpliter();
    /**
     * Store for settings: keys "cs", "wc", "dur", "sig", "ntv", "Server" and "ms".
     */
    Preferences luu = null;
    /**
     * Per-service account stores: l1 holds service 7, l2 service 1, l3 service 2, l4 service 3, l5
     * service 4, l6 service 5, l7 service 6 and l8 service 8, each with an account key and a
     * password key.
     */
    Preferences l1 = null;
    Preferences l2 = null;
    Preferences l3 = null;
    Preferences l4 = null;
    Preferences l5 = null;
    Preferences l6 = null;
    Preferences l7 = null;
    Preferences l8 = null;
    /**
     * lv holds the main-menu visibility flags; slast holds the last account, password and service
     * used by loadlast.
     */
    Preferences lv = null;
    Preferences slast = null;
    //--------------------------------------------------------//
    Image im;
    //-----------------------Lable----------------------------//
    public StringItem messageLabel;
    /**
     * Shows lastime, which is read from the "laststatus" key, on the compose form.
     */
    public StringItem statusLabel;
    public StringItem messageConnectLabel;
    //------------------------TextBox-------------------------//
    TextField input = null;
    TextField acode = null;
    TextField captcha = null;
    TextField mysv = null;
    //--------------------------------------------------------//
    Command checkCmd;   //Cmd kiem tra tai khoan
    Command pCmd;       //Cmd so da dung
    Command BackMenu;   //Cmd mainmenu
    Command backCmd;   //cmd trolai
    Command sendCmd;    //Cmd gui
    Command stopCmd;    //Cmd dung
    Command saveCmd;    //cmd luu
    Command exitCmd;    //Cmd thoat
    Command aboutCmd;   //cmd thong tin
    Command clearCmd;   //cmd xoa
    Command optCmd;     //cmd tuychon
    Command signCmd;
    Command insertCmd;
    Command editCmd;
    Command voption;    //xem cac nha cung cap goi tin
    Command AddCmd;     //them tk
    Command savesign;   //cmd luu chu ky
    Command delac; //cmd xoa tai khoan
    Command svch;    //chon server

    /**
     * Loads every stored setting, account list and history entry, substituting a default for each
     * key that is absent, then builds the commands and fixed screens. The display is not available
     * yet; startApp obtains it.
     */
    public MagicSMS() {

        try {
            mPreferences = new Preferences("preferences");
            luu = new Preferences("luu");
            l1 = new Preferences("l1");
            l2 = new Preferences("l2");
            l3 = new Preferences("l3");
            l4 = new Preferences("l4");
            l5 = new Preferences("l5");
            l6 = new Preferences("l6");
            l7 = new Preferences("l7");
            l8 = new Preferences("l8");
            lv = new Preferences("lv");
            slast = new Preferences("slast");
        } catch (RecordStoreException rse) {
        }
        //Luu thong tin cau hinh
        c_s = luu.get("cs");
        if (c_s == null) {
            c_s = "1";
        }
        wc = luu.get("wc");
        if (wc == null) {
            wc = "1";
        }
        dur = luu.get("dur");
        if (dur == null) {
            dur = "1";
        }
        sig = luu.get("sig");
        if (sig == null) {
            sig = "0";
        }
        ntv = luu.get("ntv");
        if (ntv == null) {
            ntv = "1";
        }
        // A server saved through the settings or server-choice screen overrides the preset
        // default.
        server = luu.get("Server");
        if (server == null) {
            server = defaultserver;
        }
        ms = luu.get("ms");
        if (ms == null) {
            ms = "";
        }
        // The stored "laststatus" value is what the compose form shows as the time label.
        lastime = mPreferences.get("laststatus");
        if (lastime == null) {
            lastime = "N/A";
        }
        sign = mPreferences.get("sign");
        if (sign == null) {
            sign = "";
        }
        // Last account, password and service read from slast; with nothing stored, the placeholder
        // account and service "7" are used.
        lastacc = slast.get("lastacc");
        if (lastacc == null) {
            lastacc = "MagicSMS";
        }
        lastpass = slast.get("lastpass");
        if (lastpass == null) {
            lastpass = "MagicSMS";
        }
        lastservice = slast.get("lastservice");
        if (lastservice == null) {
            lastservice = "7";
        }
        rm = mPreferences.get("rm");
        if (rm == null) {
            rm = "N/A";
        }
        // load view thong tin
        v1 = lv.get("v1");
        if (v1 == null) {
            v1 = "1";
        }
        v2 = lv.get("v2");
        if (v2 == null) {
            v2 = "1";
        }
        v3 = lv.get("v3");
        if (v3 == null) {
            v3 = "1";
        }
        v4 = lv.get("v4");
        if (v4 == null) {
            v4 = "1";
        }
        v5 = lv.get("v5");
        if (v5 == null) {
            v5 = "1";
        }
        v6 = lv.get("v6");
        if (v6 == null) {
            v6 = "1";
        }
        v7 = lv.get("v7");
        if (v7 == null) {
            v7 = "1";
        }
        v8 = lv.get("v8");
        if (v8 == null) {
            v8 = "1";
        }

        // Empty account strings give the svN methods an empty string to split.
        vt = l1.get("vt");
        if (vt == null) {
            vt = "";
        }
        vtp = l1.get("vtp");
        if (vtp == null) {
            vtp = "";
        }
        vn = l2.get("vn");
        if (vn == null) {
            vn = "";
        }
        vnp = l2.get("vnp");
        if (vnp == null) {
            vnp = "";
        }

        mb = l3.get("mb");
        if (mb == null) {
            mb = "";
        }
        mbp = l3.get("mbp");
        if (mbp == null) {
            mbp = "";
        }
        dl = l4.get("dl");
        if (dl == null) {
            dl = "";
        }
        dlp = l4.get("dlp");
        if (dlp == null) {
            dlp = "";
        }
        lf = l5.get("lf");
        if (lf == null) {
            lf = "";
        }
        lfp = l5.get("lfp");
        if (lfp == null) {
            lfp = "";
        }
        al = l6.get("al");
        if (al == null) {
            al = "";
        }
        alp = l6.get("alp");
        if (alp == null) {
            alp = "";
        }
        svn = l7.get("svn");
        if (svn == null) {
            svn = "";
        }
        svnp = l7.get("svnp");
        if (svnp == null) {
            svnp = "";
        }
        gq = l8.get("gq");
        if (gq == null) {
            gq = "";
        }
        gqp = l8.get("gqp");
        if (gqp == null) {
            gqp = "";
        }
        isbb = mPreferences.get("isbb");
        if (isbb == null) {
            isbb = "1";
        }
        // History defaults are "0", a single character, so inputp, which lists only entries longer
        // than one character, shows nothing for unused slots.
        p1 = mPreferences.get("p1");
        if (p1 == null) {
            p1 = "0";
        }
        p2 = mPreferences.get("p2");
        if (p2 == null) {
            p2 = "0";
        }
        p3 = mPreferences.get("p3");
        if (p3 == null) {
            p3 = "0";
        }
        p4 = mPreferences.get("p4");
        if (p4 == null) {
            p4 = "0";
        }
        p5 = mPreferences.get("p5");
        if (p5 == null) {
            p5 = "0";
        }
        p6 = mPreferences.get("p6");
        if (p6 == null) {
            p6 = "0";
        }
        p7 = mPreferences.get("p7");
        if (p7 == null) {
            p7 = "0";
        }
        p8 = mPreferences.get("p8");
        if (p8 == null) {
            p8 = "0";
        }
        p9 = mPreferences.get("p9");
        if (p9 == null) {
            p9 = "0";
        }
        p10 = mPreferences.get("p10");
        if (p10 == null) {
            p10 = "0";
        }
        lastcookie = mPreferences.get("lastcookie");
        if (lastcookie == null) {
            lastcookie = "";
        }
        // The saved cookie is reused so that requests made straight after start-up carry it.
        cookie = lastcookie;

        // Must run after ntv and v1 to v8 are loaded, since refresh reads them to choose the
        // labels and menu entries.
        refresh();
    }

    public void startApp() throws MIDletStateChangeException {
        // startApp can be called again after a pause; the null check makes only the first call
        // fetch the Display and show the main menu, so a resumed app keeps its current screen.
        if (display == null) {
            display = Display.getDisplay(this);
            mainMenu();
        }
    }

    public void pauseApp() {
    }

    /**
     * Ends the MIDlet immediately, without saving anything; settings are saved at the moment they
     * change.
     */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    //----------------------------Ham rung------------------------//
    public void vibrate(int dr) {
        if (dur.equals("1")) {
            dr = 500;
        } else {
            if (dur.equals("2")) {
                dr = 1000;
            } else {
                dr = 0;
            }
        }
        display.vibrate(dr);
    }

    /**
     * Recreates all shared Commands in the language chosen by ntv ("1" selects the English
     * labels), then rebuilds the main menu and the connection and result forms. Calling it through
     * mainMenu is how a language or visibility change takes effect.
     */
    public void refresh() {
        if (ntv.equals("1")) {
            BackMenu = new Command("Main Menu", Command.EXIT, 6);
            backCmd = new Command("Back", Command.EXIT, 5);
            sendCmd = new Command("Send", Command.OK, 1);
            stopCmd = new Command("Stop", Command.EXIT, 1);
            saveCmd = new Command("Save", Command.SCREEN, 1);
            aboutCmd = new Command("About", Command.SCREEN, 5);
            exitCmd = new Command("Exit", Command.EXIT, 6);
            checkCmd = new Command("Check Account", Command.SCREEN, 2);
            pCmd = new Command("Used Numbers", Command.SCREEN, 3);
            editCmd = new Command("Edit", Command.SCREEN, 3);
            signCmd = new Command("Signature", Command.SCREEN, 4);
            insertCmd = new Command("Insert signature", Command.SCREEN, 4);
            clearCmd = new Command("Clear Field", Command.OK, 4);
            optCmd = new Command("Option", Command.SCREEN, 3);
            AddCmd = new Command("Add", Command.SCREEN, 2);
            savesign = new Command("Save", Command.OK, 1);
            delac = new Command("Delete", Command.OK, 4);
            voption = new Command("Other Option", Command.SCREEN, 2);
            svch = new Command("Chose server", Command.SCREEN, 7);
        } else {
            BackMenu = new Command("V\u00ea\u0300 Menu", Command.EXIT, 6);
            backCmd = new Command("Tr\u01a1\u0309 la\u0323i", Command.EXIT, 5);
            sendCmd = new Command("G\u01b0\u0309i", Command.OK, 1);
            stopCmd = new Command("D\u01b0\u0300ng", Command.EXIT, 1);
            saveCmd = new Command("L\u01b0u", Command.SCREEN, 1);
            aboutCmd = new Command("Th\u00f4ng tin", Command.SCREEN, 5);
            exitCmd = new Command("Tho\u00e1t", Command.EXIT, 6);
            pCmd = new Command("S\u00f4\u0301 \u0111\u00e3 d\u00f9ng", Command.SCREEN, 3);
            checkCmd = new Command("Ki\u00ea\u0309m tra t\u00e0i khoa\u0309n", Command.SCREEN, 2);
            editCmd = new Command("S\u01b0\u0309a", Command.SCREEN, 3);
            signCmd = new Command("Ch\u01b0\u0303 k\u00fd", Command.SCREEN, 4);
            insertCmd = new Command("Ch\u00e8n ch\u01b0\u0303 k\u00fd", Command.SCREEN, 4);
            clearCmd = new Command("X\u00f3a n\u00f4\u0323i dung", Command.OK, 4);
            optCmd = new Command("T\u00f9y cho\u0323n", Command.SCREEN, 3);
            AddCmd = new Command("Th\u00eam", Command.SCREEN, 2);
            savesign = new Command("L\u01b0u", Command.OK, 1);
            delac = new Command("X\u00f3a", Command.OK, 4);
            voption = new Command("T\u00f9y cho\u0323n kh\u00e1c", Command.SCREEN, 2);
            svch = new Command("Cho\u0323n server", Command.SCREEN, 7);

        }
        // The first entry is always lastacc(rm), followed by one entry for each service whose flag
        // is "1", so menu indexes shift with the flags and the Main branch of commandAction
        // matches entries by label text, not by index.
        menu = new List("Magic SMS", List.IMPLICIT);
        menu.append(lastacc + "(" + rm + ")", null);
        if (v1.equals("1")) {
            menu.append("Viettel", null);
        }
        if (v2.equals("1")) {
            menu.append("VinaPhone", null);
        }
        if (v3.equals("1")) {
            menu.append("MobiFone", null);
        }
        if (v4.equals("1")) {
            menu.append("DailyInfo", null);
        }
        if (v5.equals("1")) {
            menu.append("LoveForHT", null);
        }
        if (v6.equals("1")) {
            menu.append("AloFun", null);
        }
        if (v7.equals("1")) {
            menu.append("SMS.VN", null);
        }
        if (v8.equals("1")) {
            menu.append("GenQ", null);
        }
        menu.addCommand(optCmd);
        menu.addCommand(signCmd);
        menu.addCommand(aboutCmd);
        menu.addCommand(exitCmd);
        menu.setCommandListener(this);
        // Form shown by getgsms while a request runs; its Stop command returns to the compose
        // form.
        connectForm = new Form("");
        if (ntv.equals("1")) {
            connectForm.setTitle("Sending your request...");
        } else {
            connectForm.setTitle("\u00d0ang g\u01b0\u0309i y\u00eau c\u00e2\u0300u...");
        }
        messageConnectLabel = new StringItem(null, "");
        connectForm.append(messageConnectLabel);
        connectForm.addCommand(stopCmd);
        connectForm.setCommandListener(this);
        // Result form whose label is left empty here; its Back and Exit commands are the shared
        // ones.
        ResultForm = new Form("");
        if (ntv.equals("1")) {
            ResultForm.setTitle("Result");
        } else {
            ResultForm.setTitle("K\u00ea\u0301t qua\u0309");
        }
        messageLabel = new StringItem(null, null);
        ResultForm.append(messageLabel);
        ResultForm.addCommand(backCmd);
        ResultForm.addCommand(exitCmd);
        ResultForm.setCommandListener(this);
        if (ResultForm.isShown()) {
            Now = "rs";
        }
        if (connectForm.isShown()) {
            Now = "rs";
        }
    }

    /**
     * Rebuilds commands and menu, drops the per-screen references through release, and shows the
     * menu. Because release nulls inputForm, any later Back that expects the compose form needs a
     * new compose screen first.
     */
    void mainMenu() {
        refresh();
        release();
        display = Display.getDisplay(this);
        display.setCurrent(menu);
        Now = "Main";
    }

    /**
     * Shows an empty account form; commandAction sets Now to "add" after this call, so its Save
     * reaches save() and its Back returns to the current service list.
     */
    public void add() {
        inputForm = new Form("Add Account");
        input = new TextField("User:", "", 20, TextField.URL);
        acode = new TextField("Pass:", "", 20, TextField.PASSWORD);
        inputForm.addCommand(backCmd);
        inputForm.addCommand(saveCmd);
        inputForm.append(input);
        inputForm.append(acode);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
    }

    /**
     * In the compose state it keeps the counter label and the paid or free choice current. In
     * every other state it maps the changed settings, server or visibility item to its stored
     * string and saves the stores.
     */
    public final void itemStateChanged(Item item) {
        if (Now.equals("sms")) {
            // The count is taken before the branches, so both the text-change and type-change
            // paths show the current length, for example "SMS(12/160):" for 12 characters.
            int wr = acode.size();
            if (item == acode) {
                acode.setLabel("SMS(" + wr + "/" + max + "):");
            }
            if (item == smsType) {
                // Both branches set the limit to 160; only money differs, "0" for Free and "1" for
                // Paid. Choosing either type also resets a smaller per-service limit to 160.
                if (smsType.isSelected(0)) {
                    max = 160;
                    money = "0";
                    acode.setLabel("SMS(" + wr + "/" + max + "):");
                    acode.setMaxSize(160);
                } else {
                    max = 160;
                    money = "1";
                    acode.setLabel("SMS(" + wr + "/" + max + "):");
                    acode.setMaxSize(160);
                }
            }
        } else {
            // Typing in the "Other server" field also arrives here, so the server follows the text
            // as it is typed while "Other:" is selected.
            if (item == svtd || item == mysv) {
                // Indexes 0 to 3 are the preset URLs, and the list entry text itself becomes the
                // server. Index 4 is "Other:", which takes the text field and also stores it as
                // ms.
                if (svtd.getSelectedIndex() < 4) {
                    luu.put("Server", svtd.getString(svtd.getSelectedIndex()));
                    server = svtd.getString(svtd.getSelectedIndex());
                } else {
                    if (svtd.isSelected(4)) {
                        server = ms = mysv.getString();
                        luu.put("ms", ms);
                        luu.put("Server", server);
                    }
                }
            } else if (item == sc) {
                if (sc.isSelected(0)) {
                    c_s = "1";
                } else {
                    c_s = "0";
                }
                luu.put("cs", c_s);
            } else if (item == dk) {
                if (dk.isSelected(0)) {
                    wc = "1";
                } else {
                    wc = "0";
                }
                luu.put("wc", wc);
            } else if (item == vib) {
                // Vibration indexes map directly to dur: 0 is Off ("0"), 1 is 500 ms ("1"), 2 is
                // 1000 ms ("2"), matching what vibrate reads.
                if (vib.isSelected(0)) {
                    dur = "0";
                } else {
                    if (vib.isSelected(1)) {
                        dur = "1";
                    } else {
                        dur = "2";
                    }
                }
                luu.put("dur", dur);
            } else if (item == lang) {
                if (lang.isSelected(0)) {
                    ntv = "1";
                } else {
                    ntv = "0";
                }
                luu.put("ntv", ntv);
            } else if (item == sigt) {
                // Index 0 stores sig "0", which prefills the signature in new messages; index 1
                // stores "1", which instead offers the insert-signature command on the compose
                // form.
                if (sigt.isSelected(0)) {
                    sig = "0";
                } else {
                    sig = "1";
                }
                luu.put("sig", sig);
            } else if (item == vc1) {
                // For each view choice, index 0 (Show) stores "1" and index 1 (Hide) stores "0";
                // the menu only changes at the next refresh.
                if (vc1.isSelected(0)) {
                    v1 = "1";
                } else {
                    v1 = "0";
                }
                lv.put("v1", v1);
            } else if (item == vc2) {
                if (vc2.isSelected(0)) {
                    v2 = "1";
                } else {
                    v2 = "0";
                }
                lv.put("v2", v2);
            } else if (item == vc3) {
                if (vc3.isSelected(0)) {
                    v3 = "1";
                } else {
                    v3 = "0";
                }
                lv.put("v3", v3);
            } else if (item == vc4) {
                if (vc4.isSelected(0)) {
                    v4 = "1";
                } else {
                    v4 = "0";
                }
                lv.put("v4", v4);
            } else if (item == vc5) {
                if (vc5.isSelected(0)) {
                    v5 = "1";
                } else {
                    v5 = "0";
                }
                lv.put("v5", v5);
            } else if (item == vc6) {
                if (vc6.isSelected(0)) {
                    v6 = "1";
                } else {
                    v6 = "0";
                }
                lv.put("v6", v6);
            } else if (item == vc7) {
                if (vc7.isSelected(0)) {
                    v7 = "1";
                } else {
                    v7 = "0";
                }
                lv.put("v7", v7);
            } else if (item == vc8) {
                if (vc8.isSelected(0)) {
                    v8 = "1";
                } else {
                    v8 = "0";
                }
                lv.put("v8", v8);
            }
            // Both stores are saved after any non-compose change, whichever store was touched; a
            // failing save is ignored and the new value stays only in memory.
            try {
                lv.save();
                luu.save();
            } catch (RecordStoreException rse) {
            }
        }
    }

    /**
     * Restores the last account, password and service from slast and sets the message limit for
     * that service code, so the compose form opened from the first menu entry gets the right
     * maximum.
     */
    private void loadlast() {
        magicSMSacc = lastacc;
        magicSMSpass = lastpass;
        service = lastservice;
        if (service.equals("1")) {
            max = 100;
        } else if (service.equals("2")) {
            max = 135;
        } else if (service.equals("3")) {
            max = 130;
        } else if (service.equals("4")) {
            max = 140;
        } else if (service.equals("5")) {
            // Services 5 and 6 subtract the account length: a 10-character account gives 160 - 10
            // = 150 for service 5 and 125 - 10 = 115 for service 6. An unknown code leaves max
            // unchanged.
            max = 160 - magicSMSacc.length();
        } else if (service.equals("6")) {
            max = 125 - magicSMSacc.length();
        } else if (service.equals("7")) {
            max = 160;
        } else if (service.equals("8")) {
            max = 160;
        }
    }

    /**
     * Appends the entered account and password to the stored strings of the current service, saves
     * that store and reshows the service list. If either field is empty nothing happens and the
     * add form stays on screen.
     */
    private void save() {
        // The non-short-circuit '|' evaluates both sizes; the result is the same as '||' because
        // both operands are plain comparisons.
        if (input.size() == 0 | acode.size() == 0) {
        } else {
            if (service.equals("1")) {
                // Appending keeps the slash-terminated form, for example "a/" becomes "a/b/". The
                // password string grows in the same step so that both keep the same position.
                vn = vn + input.getString() + "/";
                vnp = vnp + acode.getString() + "/";
                l2.put("vn", vn);
                l2.put("vnp", vnp);
                try {
                    l2.save();
                } catch (RecordStoreException rse) {
                }
                // Reshowing the list re-splits the new string, switches the screen away from the
                // add form and sets Now back to "sv1".
                sv1();
            } else {
                if (service.equals("2")) {
                    mb = mb + input.getString() + "/";
                    mbp = mbp + acode.getString() + "/";
                    l3.put("mb", mb);
                    l3.put("mbp", mbp);
                    try {
                        l3.save();
                    } catch (RecordStoreException rse) {
                    }
                    sv2();
                } else {
                    if (service.equals("3")) {
                        dl = dl + input.getString() + "/";
                        dlp = dlp + acode.getString() + "/";
                        l4.put("dl", dl);
                        l4.put("dlp", dlp);
                        try {
                            l4.save();
                        } catch (RecordStoreException rse) {
                        }
                        sv3();
                    } else {
                        if (service.equals("4")) {
                            lf = lf + input.getString() + "/";
                            lfp = lfp + acode.getString() + "/";
                            l5.put("lf", lf);
                            l5.put("lfp", lfp);
                            try {
                                l5.save();
                            } catch (RecordStoreException rse) {
                            }
                            sv4();
                        } else {
                            if (service.equals("5")) {
                                al = al + input.getString() + "/";
                                alp = alp + acode.getString() + "/";
                                l6.put("al", al);
                                l6.put("alp", alp);
                                try {
                                    l6.save();
                                } catch (RecordStoreException rse) {
                                }
                                sv5();
                            } else {
                                if (service.equals("6")) {
                                    svn = svn + input.getString() + "/";
                                    svnp = svnp + acode.getString() + "/";
                                    l7.put("svn", svn);
                                    l7.put("svnp", svnp);
                                    try {
                                        l7.save();
                                    } catch (RecordStoreException rse) {
                                    }
                                    sv6();
                                } else {
                                    if (service.equals("7")) {
                                        vt = vt + input.getString() + "/";
                                        vtp = vtp + acode.getString() + "/";
                                        l1.put("vt", vt);
                                        l1.put("vtp", vtp);
                                        try {
                                            l1.save();
                                        } catch (RecordStoreException rse) {
                                        }
                                        sv7();
                                    } else {
                                        if (service.equals("8")) {
                                            gq = gq + input.getString() + "/";
                                            gqp = gqp + acode.getString() + "/";
                                            l8.put("gq", gq);
                                            l8.put("gqp", gqp);
                                            try {
                                                l8.save();
                                            } catch (RecordStoreException rse) {
                                            }
                                            sv8();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the selected account of the current service: its slot is blanked, then the strings
     * are rebuilt from the remaining non-empty slots, saved and the list reshown. Selecting an
     * empty entry does nothing.
     */
    private void delacc() {
        dmp = "";
        tmp = "";
        if (service.equals("1")) {
            int k = vnlist.getSelectedIndex();
            if (vnlist.getString(k).length() == 0) {
            } else {
                // Only the account slot is blanked; the rebuild loop tests the account alone, so
                // the password at the same index is dropped with it.
                vnAccounts[k] = "";
                // The loop stops one short of the list's last entry, so that entry is never
                // written back. Each surviving pair is appended with its '/' terminator, for
                // example slots "a", "", "c" rebuild to "a/c/".
                for (int i = 0; i <= vnlist.size() - 2; i++) {
                    if (vnAccounts[i].length() != 0) {
                        dmp = dmp + vnAccounts[i] + '/';
                        tmp = tmp + vnPasswords[i] + '/';
                    }
                }
                vn = dmp;
                vnp = tmp;
                l2.put("vn", vn);
                l2.put("vnp", vnp);
                try {
                    l2.save();
                } catch (RecordStoreException rse) {
                }
                sv1();
            }
        } else if (service.equals("2")) {
            int k = mblist.getSelectedIndex();
            if (mblist.getString(k).length() == 0) {
            } else {
                mbAccounts[k] = "";
                for (int i = 0; i <= mblist.size() - 2; i++) {
                    if (mbAccounts[i].length() != 0) {
                        dmp = dmp + mbAccounts[i] + '/';
                        tmp = tmp + mbPasswords[i] + '/';
                    }
                }
                mb = dmp;
                mbp = tmp;
                l3.put("mb", mb);
                l3.put("mbp", mbp);
                try {
                    l3.save();
                } catch (RecordStoreException rse) {
                }
                sv2();
            }
        } else if (service.equals("3")) {
            int k = dllist.getSelectedIndex();
            if (dllist.getString(k).length() == 0) {
            } else {
                dlAccounts[k] = "";
                for (int i = 0; i <= dllist.size() - 2; i++) {
                    if (dlAccounts[i].length() != 0) {
                        dmp = dmp + dlAccounts[i] + '/';
                        tmp = tmp + dlPasswords[i] + '/';
                    }
                }
                dl = dmp;
                dlp = tmp;
                l4.put("dl", dl);
                l4.put("dlp", dlp);
                try {
                    l4.save();
                } catch (RecordStoreException rse) {
                }
                sv3();
            }
        } else if (service.equals("4")) {
            int k = lflist.getSelectedIndex();
            if (lflist.getString(k).length() == 0) {
            } else {
                lfAccounts[k] = "";
                for (int i = 0; i <= lflist.size() - 2; i++) {
                    if (lfAccounts[i].length() != 0) {
                        dmp = dmp + lfAccounts[i] + '/';
                        tmp = tmp + lfPasswords[i] + '/';
                    }
                }
                lf = dmp;
                lfp = tmp;
                l5.put("lf", lf);
                l5.put("lfp", lfp);
                try {
                    l5.save();
                } catch (RecordStoreException rse) {
                }
                sv4();
            }
        } else if (service.equals("5")) {
            int k = allist.getSelectedIndex();
            if (allist.getString(k).length() == 0) {
            } else {
                alAccounts[k] = "";
                for (int i = 0; i <= allist.size() - 2; i++) {
                    if (alAccounts[i].length() != 0) {
                        dmp = dmp + alAccounts[i] + '/';
                        tmp = tmp + alPasswords[i] + '/';
                    }
                }
                al = dmp;
                alp = tmp;
                l6.put("al", al);
                l6.put("alp", alp);
                try {
                    l6.save();
                } catch (RecordStoreException rse) {
                }
                sv5();
            }
        } else if (service.equals("6")) {
            int k = svnlist.getSelectedIndex();
            if (svnlist.getString(k).length() == 0) {
            } else {
                svnAccounts[k] = "";
                for (int i = 0; i <= svnlist.size() - 2; i++) {
                    if (svnAccounts[i].length() != 0) {
                        dmp = dmp + svnAccounts[i] + '/';
                        tmp = tmp + svnPasswords[i] + '/';
                    }
                }
                svn = dmp;
                svnp = tmp;
                l7.put("svn", svn);
                l7.put("svnp", svnp);
                try {
                    l7.save();
                } catch (RecordStoreException rse) {
                }
                sv6();
            }
        } else if (service.equals("7")) {
            int k = vtlist.getSelectedIndex();
            if (vtlist.getString(k).length() == 0) {
            } else {
                vtAccounts[k] = "";
                for (int i = 0; i <= vtlist.size() - 2; i++) {
                    if (vtAccounts[i].length() != 0) {
                        dmp = dmp + vtAccounts[i] + '/';
                        tmp = tmp + vtPasswords[i] + '/';
                    }
                }
                vt = dmp;
                vtp = tmp;
                l1.put("vt", vt);
                l1.put("vtp", vtp);
                try {
                    l1.save();
                } catch (RecordStoreException rse) {
                }
                sv7();
            }
        } else if (service.equals("8")) {
            int k = gqlist.getSelectedIndex();
            if (gqlist.getString(k).length() == 0) {
            } else {
                gqAccounts[k] = "";
                for (int i = 0; i <= gqlist.size() - 2; i++) {
                    if (gqAccounts[i].length() != 0) {
                        dmp = dmp + gqAccounts[i] + '/';
                        tmp = tmp + gqPasswords[i] + '/';
                    }
                }
                gq = dmp;
                gqp = tmp;
                l8.put("gq", gq);
                l8.put("gqp", gqp);
                try {
                    l8.save();
                } catch (RecordStoreException rse) {
                }
                sv8();
            }
        }
    }

    /**
     * Replaces the account and password at the selected index with the edited fields, rebuilds
     * both strings from the list entries, saves and reshows the list. Empty fields leave
     * everything unchanged.
     */
    private void save2() {

        dmp = "";
        tmp = "";
        if (input.size() == 0 | acode.size() == 0) {
        } else {
            if (service.equals("1")) {
                int k = vnlist.getSelectedIndex();
                vnAccounts[k] = input.getString();
                vnPasswords[k] = acode.getString();
                // Unlike delacc, this loop keeps empty slots, writing them as bare '/' separators,
                // and like delacc it stops before the list's last entry.
                for (int i = 0; i <= vnlist.size() - 2; i++) {
                    dmp = dmp + vnAccounts[i] + '/';
                    tmp = tmp + vnPasswords[i] + '/';
                }
                vn = dmp;
                vnp = tmp;
                l2.put("vn", vn);
                l2.put("vnp", vnp);
                try {
                    l2.save();
                } catch (RecordStoreException rse) {
                }
                sv1();
            } else {
                if (service.equals("2")) {
                    int k = mblist.getSelectedIndex();
                    mbAccounts[k] = input.getString();
                    mbPasswords[k] = acode.getString();
                    for (int i = 0; i <= mblist.size() - 2; i++) {
                        dmp = dmp + mbAccounts[i] + '/';
                        tmp = tmp + mbPasswords[i] + '/';
                    }
                    mb = dmp;
                    mbp = tmp;
                    l3.put("mb", mb);
                    l3.put("mbp", mbp);
                    try {
                        l3.save();
                    } catch (RecordStoreException rse) {
                    }
                    sv2();
                } else {
                    if (service.equals("3")) {
                        int k = dllist.getSelectedIndex();
                        dlAccounts[k] = input.getString();
                        dlPasswords[k] = acode.getString();
                        for (int i = 0; i <= dllist.size() - 2; i++) {
                            dmp = dmp + dlAccounts[i] + '/';
                            tmp = tmp + dlPasswords[i] + '/';
                        }
                        dl = dmp;
                        dlp = tmp;
                        l4.put("dl", dl);
                        l4.put("dlp", dlp);
                        try {
                            l4.save();
                        } catch (RecordStoreException rse) {
                        }
                        sv3();
                    } else {
                        if (service.equals("4")) {
                            int k = lflist.getSelectedIndex();
                            lfAccounts[k] = input.getString();
                            lfPasswords[k] = acode.getString();
                            for (int i = 0; i <= lflist.size() - 2; i++) {
                                dmp = dmp + lfAccounts[i] + '/';
                                tmp = tmp + lfPasswords[i] + '/';
                            }
                            lf = dmp;
                            lfp = tmp;
                            l5.put("lf", lf);
                            l5.put("lfp", lfp);
                            try {
                                l5.save();
                            } catch (RecordStoreException rse) {
                            }
                            sv4();
                        } else {
                            if (service.equals("5")) {
                                int k = allist.getSelectedIndex();
                                alAccounts[k] = input.getString();
                                alPasswords[k] = acode.getString();
                                for (int i = 0; i <= allist.size() - 2; i++) {
                                    dmp = dmp + alAccounts[i] + '/';
                                    tmp = tmp + alPasswords[i] + '/';
                                }
                                al = dmp;
                                alp = tmp;
                                l6.put("al", al);
                                l6.put("alp", alp);
                                try {
                                    l6.save();
                                } catch (RecordStoreException rse) {
                                }
                                sv5();
                            } else {
                                if (service.equals("6")) {
                                    int k = svnlist.getSelectedIndex();
                                    svnAccounts[k] = input.getString();
                                    svnPasswords[k] = acode.getString();
                                    for (int i = 0; i <= svnlist.size() - 2; i++) {
                                        dmp = dmp + svnAccounts[i] + '/';
                                        tmp = tmp + svnPasswords[i] + '/';
                                    }
                                    svn = dmp;
                                    svnp = tmp;
                                    l7.put("svn", svn);
                                    l7.put("svnp", svnp);
                                    try {
                                        l7.save();
                                    } catch (RecordStoreException rse) {
                                    }
                                    sv6();
                                } else {
                                    if (service.equals("7")) {
                                        int k = vtlist.getSelectedIndex();
                                        vtAccounts[k] = input.getString();
                                        vtPasswords[k] = acode.getString();
                                        for (int i = 0; i <= vtlist.size() - 2; i++) {
                                            dmp = dmp + vtAccounts[i] + '/';
                                            tmp = tmp + vtPasswords[i] + '/';
                                        }
                                        vt = dmp;
                                        vtp = tmp;
                                        l1.put("vt", vt);
                                        l1.put("vtp", vtp);
                                        try {
                                            l1.save();
                                        } catch (RecordStoreException rse) {
                                        }
                                        sv7();
                                    } else {
                                        if (service.equals("8")) {
                                            int k = gqlist.getSelectedIndex();
                                            gqAccounts[k] = input.getString();
                                            gqPasswords[k] = acode.getString();
                                            for (int i = 0; i <= gqlist.size() - 2; i++) {
                                                dmp = dmp + gqAccounts[i] + '/';
                                                tmp = tmp + gqPasswords[i] + '/';
                                            }
                                            gq = dmp;
                                            gqp = tmp;
                                            l8.put("gq", gq);
                                            l8.put("gqp", gqp);
                                            try {
                                                l8.save();
                                            } catch (RecordStoreException rse) {
                                            }
                                            sv8();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the compose form for the account in magicSMSacc: recipient, message field limited to
     * max, balance and time labels, and the paid or free choice. Its commands depend on the
     * signature mode and the server-menu flag.
     */
    public void inputsms() {
        StringItem remain = new StringItem("You have:", rm);
        inputForm = new Form("");
        statusLabel = new StringItem("Time:", lastime);
        smsType = new ChoiceGroup("SMS type:", ChoiceGroup.POPUP);
        smsType.append("Free", null);
        smsType.append("Paid", null);
        // Calls equals on money, so a caller has to set it first; every path that reaches this
        // method does.
        if (money.equals("0")) {
            smsType.setSelectedIndex(0, true);
        } else {
            smsType.setSelectedIndex(1, true);
        }
        input = new TextField("", "", 20, TextField.PHONENUMBER);
        if (ntv.equals("1")) {
            input.setLabel("Recipient:");
        } else {
            input.setLabel("Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n:");
        }
        // In prefill mode a non-empty signature becomes the initial message text, already counting
        // toward max.
        if (sig.equals("0") && sign.length() != 0) {
            acode = new TextField("SMS(" + max + "):", sign, max, TextField.ANY);
        } else {
            acode = new TextField("SMS(" + max + "):", "", max, TextField.ANY);
        }
        inputForm.setTitle(magicSMSacc);
        inputForm.addCommand(sendCmd);
        inputForm.addCommand(checkCmd);
        inputForm.addCommand(pCmd);
        inputForm.addCommand(clearCmd);
        // The insert command is added only in insert mode with a non-empty signature, so a command
        // exists only when it can act.
        if (sig.equals("1") && sign.length() != 0) {
            inputForm.addCommand(insertCmd);
        }
        if (c_s.equals("1")) {
            inputForm.addCommand(svch);
        }
        inputForm.addCommand(backCmd);
        inputForm.setCommandListener(this);
        inputForm.append(input);
        inputForm.append(acode);
        inputForm.append(remain);
        inputForm.append(statusLabel);
        inputForm.append(smsType);
        display.setCurrent(inputForm);
        // The listener is attached only when the word counter is enabled. Without it, the counter
        // label updates only when the Clear or Insert commands call itemStateChanged directly.
        if (wc.equals("1")) {
            inputForm.setItemStateListener(this);
        }
        // Set last so that the item-state events raised while the form is shown are handled by the
        // compose branch.
        Now = "sms";
    }

    /**
     * Lists the stored recipient history; choosing an entry is handled by the "p" fallback in
     * commandAction, which copies it into the recipient field.
     */
    public void inputp() {
        usn = new List("Numbers:", List.IMPLICIT);
        // Entries of one character or less are skipped, which hides the "0" defaults of unused
        // slots.
        if (p1.length() > 1) {
            usn.append(p1, null);
        }
        if (p2.length() > 1) {
            usn.append(p2, null);
        }
        if (p3.length() > 1) {
            usn.append(p3, null);
        }
        if (p4.length() > 1) {
            usn.append(p4, null);
        }
        if (p5.length() > 1) {
            usn.append(p5, null);
        }
        if (p6.length() > 1) {
            usn.append(p6, null);
        }
        if (p7.length() > 1) {
            usn.append(p7, null);
        }
        if (p8.length() > 1) {
            usn.append(p8, null);
        }
        if (p9.length() > 1) {
            usn.append(p9, null);
        }
        if (p10.length() > 1) {
            usn.append(p10, null);
        }
        usn.addCommand(backCmd);
        usn.setCommandListener(this);
        display.setCurrent(usn);
        Now = "p";
    }

    /* Luu lich su -------------------
     *
     */
    public void savep(String recipient) {
        // Moves the recipient to the front of the ten-entry history: a match at index k shifts
        // entries 0..k-1 down one place, overwriting the old copy, and a miss shifts everything
        // down and drops the oldest. Example: [A,B,C,D,...] with C gives [C,A,B,D,...].
        String x[] = {p1, p2, p3, p4, p5, p6, p7, p8, p9, p10};
        // Already the newest entry: nothing moves, and slot 0 is simply written back below.
        if (recipient.equals(x[0])) {
        } else {
            if (recipient.equals(x[1])) {
                x[1] = x[0];
            } else {
                if (recipient.equals(x[2])) {
                    x[2] = x[1];
                    x[1] = x[0];
                } else {
                    if (recipient.equals(x[3])) {
                        x[3] = x[2];
                        x[2] = x[1];
                        x[1] = x[0];
                    } else {
                        if (recipient.equals(x[4])) {
                            x[4] = x[3];
                            x[3] = x[2];
                            x[2] = x[1];
                            x[1] = x[0];
                        } else {
                            if (recipient.equals(x[5])) {
                                x[5] = x[4];
                                x[4] = x[3];
                                x[3] = x[2];
                                x[2] = x[1];
                                x[1] = x[0];
                            } else {
                                if (recipient.equals(x[6])) {
                                    x[6] = x[5];
                                    x[5] = x[4];
                                    x[4] = x[3];
                                    x[3] = x[2];
                                    x[2] = x[1];
                                    x[1] = x[0];
                                } else {
                                    if (recipient.equals(x[7])) {
                                        x[7] = x[6];
                                        x[6] = x[5];
                                        x[5] = x[4];
                                        x[4] = x[3];
                                        x[3] = x[2];
                                        x[2] = x[1];
                                        x[1] = x[0];
                                    } else {
                                        if (recipient.equals(x[8])) {
                                            x[8] = x[7];
                                            x[7] = x[6];
                                            x[6] = x[5];
                                            x[5] = x[4];
                                            x[4] = x[3];
                                            x[3] = x[2];
                                            x[2] = x[1];
                                            x[1] = x[0];
                                        } else {
                                            // Not found in slots 0 to 8: every entry moves down
                                            // one and the old slot 9 value is lost, which also
                                            // covers an unknown recipient when all ten slots are
                                            // full.
                                            x[9] = x[8];
                                            x[8] = x[7];
                                            x[7] = x[6];
                                            x[6] = x[5];
                                            x[5] = x[4];
                                            x[4] = x[3];
                                            x[3] = x[2];
                                            x[2] = x[1];
                                            x[1] = x[0];
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // After any shift, slot 0 still holds the old newest entry (copied into slot 1), so
        // writing the recipient here completes the move.
        x[0] = recipient;
        // Fields and stored keys are updated together so that inputp sees the new order at once; a
        // failing save leaves only the in-memory copy changed.
        mPreferences.put("p10", x[9]);
        p10 = x[9];
        mPreferences.put("p9", x[8]);
        p9 = x[8];
        mPreferences.put("p8", x[7]);
        p8 = x[7];
        mPreferences.put("p7", x[6]);
        p7 = x[6];
        mPreferences.put("p6", x[5]);
        p6 = x[5];
        mPreferences.put("p5", x[4]);
        p5 = x[4];
        mPreferences.put("p4", x[3]);
        p4 = x[3];
        mPreferences.put("p3", x[2]);
        p3 = x[2];
        mPreferences.put("p2", x[1]);
        p2 = x[1];
        mPreferences.put("p1", x[0]);
        p1 = x[0];
        try {
            mPreferences.save();
        } catch (RecordStoreException rse) {
        }
    }

    /**
     * Drops the old screen references before building a fresh compose form, so the account chosen
     * in useacc starts with new fields.
     */
    public void sms() {
        release();
        inputsms();
    }

    /**
     * Takes the account at the selected index of the list named by Now and opens the compose form
     * for it; an empty entry is ignored and the list stays shown.
     */
    public void useacc() {
        // Clearing the cookie means requests for a newly chosen account go out with an empty
        // cookies value instead of the one loaded at start-up.
        cookie = "";
        if (Now.equals("sv7")) {
            int l = vtlist.getSelectedIndex();
            if (vtAccounts[l].length() == 0) {
            } else {
                magicSMSacc = vtAccounts[l];
                magicSMSpass = vtPasswords[l];
                cookie = "";
                sms();
            }
        } else if (Now.equals("sv1")) {
            int l = vnlist.getSelectedIndex();
            if (vnAccounts[l].length() == 0) {
            } else {
                magicSMSacc = vnAccounts[l];
                magicSMSpass = vnPasswords[l];
                sms();
            }
        } else if (Now.equals("sv2")) {
            int l = mblist.getSelectedIndex();
            if (mbAccounts[l].length() == 0) {
            } else {
                magicSMSacc = mbAccounts[l];
                magicSMSpass = mbPasswords[l];
                sms();
            }
        } else if (Now.equals("sv3")) {
            int l = dllist.getSelectedIndex();
            if (dlAccounts[l].length() == 0) {
            } else {
                magicSMSacc = dlAccounts[l];
                magicSMSpass = dlPasswords[l];
                sms();
            }
        } else if (Now.equals("sv4")) {
            int l = lflist.getSelectedIndex();
            if (lfAccounts[l].length() == 0) {
            } else {
                magicSMSacc = lfAccounts[l];
                magicSMSpass = lfPasswords[l];
                sms();
            }
        } else if (Now.equals("sv5")) {
            int l = allist.getSelectedIndex();
            if (alAccounts[l].length() == 0) {
            } else {
                magicSMSacc = alAccounts[l];
                magicSMSpass = alPasswords[l];
                // Services 5 and 6 derive the limit from the account length here, since the Main
                // menu branch leaves max unset for them; for example an 11-character account gives
                // 160 - 11 = 149.
                max = 160 - alAccounts[l].length();
                sms();
            }

        } else if (Now.equals("sv6")) {
            int l = svnlist.getSelectedIndex();
            if (svnAccounts[l].length() == 0) {
            } else {
                magicSMSacc = svnAccounts[l];
                magicSMSpass = svnPasswords[l];
                max = 125 - svnAccounts[l].length();
                sms();
            }
        } else if (Now.equals("sv8")) {
            int l = gqlist.getSelectedIndex();
            if (gqAccounts[l].length() == 0) {
            } else {
                magicSMSacc = gqAccounts[l];
                magicSMSpass = gqPasswords[l];
                sms();
            }
        }
    }

    /**
     * Empties the message field; the Clear command then re-inserts the signature in prefill mode
     * and refreshes the counter.
     */
    public void ct() {
        acode.delete(0, acode.size());
    }

    /**
     * Appends the signature only while it fits strictly below max: with max 160 and a 20-character
     * signature, a 139-character message becomes 159, but 140 characters leave the field
     * unchanged.
     */
    public void insertsign() {
        if (acode.size() < max - sign.length()) {
            acode.insert(sign, acode.size());
        }
    }

    /**
     * Signature editor: savesign stores the field text under "sign" and returns to the main menu,
     * and BackMenu discards it.
     */
    public void editsign() {
        inputForm = new Form("");
        input = new TextField("", sign, 100, TextField.ANY);
        if (ntv.equals("1")) {
            inputForm.setTitle("Edit Signature");
            input.setLabel("Your sign:");
        } else {
            inputForm.setTitle("S\u01b0\u0309a ch\u01b0\u0303 k\u00fd");
            input.setLabel("Ch\u01b0\u0303 k\u00fd:");
        }
        inputForm.addCommand(BackMenu);

        inputForm.addCommand(savesign);
        inputForm.append(input);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
    }

    /**
     * Prefills the edit form from the selected slot of the current service's arrays; commandAction
     * sets Now to "edit" afterwards, so Save reaches save2. The 200-character fields allow more
     * than the 20 of the add form.
     */
    public void edit() {
        inputForm = new Form("Edit accounts");
        input = new TextField("User:", "", 200, TextField.URL);
        acode = new TextField("Pass:", "", 200, TextField.PASSWORD);

        if (service.equals("1")) {
            int i = vnlist.getSelectedIndex();
            input.setString(vnAccounts[i]);
            acode.setString(vnPasswords[i]);
        } else {
            if (service.equals("2")) {
                int i = mblist.getSelectedIndex();
                input.setString(mbAccounts[i]);
                acode.setString(mbPasswords[i]);
            } else {
                if (service.equals("3")) {
                    int i = dllist.getSelectedIndex();
                    input.setString(dlAccounts[i]);
                    acode.setString(dlPasswords[i]);
                } else {
                    if (service.equals("4")) {
                        int i = lflist.getSelectedIndex();
                        input.setString(lfAccounts[i]);
                        acode.setString(lfPasswords[i]);
                    } else {
                        if (service.equals("5")) {
                            int i = allist.getSelectedIndex();
                            input.setString(alAccounts[i]);
                            acode.setString(alPasswords[i]);
                        } else {
                            if (service.equals("6")) {
                                int i = svnlist.getSelectedIndex();
                                input.setString(svnAccounts[i]);
                                acode.setString(svnPasswords[i]);
                            } else {
                                if (service.equals("7")) {
                                    int i = vtlist.getSelectedIndex();
                                    input.setString(vtAccounts[i]);
                                    acode.setString(vtPasswords[i]);
                                } else {
                                    if (service.equals("8")) {
                                        int i = gqlist.getSelectedIndex();
                                        input.setString(gqAccounts[i]);
                                        acode.setString(gqPasswords[i]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        inputForm.addCommand(backCmd);
        inputForm.addCommand(saveCmd);
        inputForm.append(input);
        inputForm.append(acode);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
    }

    /**
     * Re-splits the stored strings for service 1 into the account and password arrays, shows them
     * as a List with Add, Edit, Delete and Main Menu, and sets money, service and Now. sv2 to sv8
     * do the same for their own strings and codes.
     */
    public void sv1() {
        vnAccounts = _split.split('/', vn);
        vnPasswords = _split.split('/', vnp);
        // The List is built from the freshly split array, so list index i and array index i always
        // refer to the same account, which useacc, edit, save2 and delacc rely on.
        vnlist = new List("VinaPhone", List.IMPLICIT, vnAccounts, null);
        vnlist.addCommand(AddCmd);
        vnlist.addCommand(editCmd);
        vnlist.addCommand(delac);
        vnlist.addCommand(BackMenu);
        vnlist.setCommandListener(this);
        display.setCurrent(vnlist);
        // Each list screen resets the paid or free choice to Free and records its service code,
        // which the compose, add and edit paths read later.
        money = "0";
        service = "1";
        Now = "sv1";
    }

    public void sv2() {
        mbAccounts = _split.split('/', mb);
        mbPasswords = _split.split('/', mbp);
        mblist = new List("MobiFone", List.IMPLICIT, mbAccounts, null);
        mblist.addCommand(AddCmd);
        mblist.addCommand(editCmd);
        mblist.addCommand(delac);
        mblist.addCommand(BackMenu);
        mblist.setCommandListener(this);
        display.setCurrent(mblist);
        money = "0";
        service = "2";
        Now = "sv2";
    }

    public void sv3() {
        dlAccounts = _split.split('/', dl);
        dlPasswords = _split.split('/', dlp);
        dllist = new List("DailyInfo", List.IMPLICIT, dlAccounts, null);
        dllist.addCommand(AddCmd);
        dllist.addCommand(editCmd);
        dllist.addCommand(delac);
        dllist.addCommand(BackMenu);
        dllist.setCommandListener(this);
        display.setCurrent(dllist);
        money = "0";
        service = "3";
        Now = "sv3";
    }

    public void sv4() {
        lfAccounts = _split.split('/', lf);
        lfPasswords = _split.split('/', lfp);
        lflist = new List("LoveForHT", List.IMPLICIT, lfAccounts, null);
        lflist.addCommand(AddCmd);
        lflist.addCommand(editCmd);
        lflist.addCommand(delac);
        lflist.addCommand(BackMenu);
        lflist.setCommandListener(this);
        display.setCurrent(lflist);
        money = "0";
        service = "4";
        Now = "sv4";
    }

    public void sv5() {
        alAccounts = _split.split('/', al);
        alPasswords = _split.split('/', alp);
        allist = new List("AloFun", List.IMPLICIT, alAccounts, null);
        allist.addCommand(AddCmd);
        allist.addCommand(editCmd);
        allist.addCommand(delac);
        allist.addCommand(BackMenu);
        allist.setCommandListener(this);
        display.setCurrent(allist);
        money = "0";
        service = "5";
        Now = "sv5";
    }

    public void sv6() {
        svnAccounts = _split.split('/', svn);
        svnPasswords = _split.split('/', svnp);
        svnlist = new List("SMS.VN", List.IMPLICIT, svnAccounts, null);
        svnlist.addCommand(AddCmd);
        svnlist.addCommand(editCmd);
        svnlist.addCommand(delac);
        svnlist.addCommand(BackMenu);
        svnlist.setCommandListener(this);
        display.setCurrent(svnlist);
        money = "0";
        service = "6";
        Now = "sv6";
    }

    public void sv7() {
        vtAccounts = _split.split('/', vt);
        vtPasswords = _split.split('/', vtp);
        vtlist = new List("Viettel", List.IMPLICIT, vtAccounts, null);
        vtlist.addCommand(AddCmd);
        vtlist.addCommand(editCmd);
        vtlist.addCommand(delac);
        vtlist.addCommand(BackMenu);
        vtlist.setCommandListener(this);
        display.setCurrent(vtlist);
        money = "0";
        service = "7";
        Now = "sv7";
    }

    public void sv8() {
        gqAccounts = _split.split('/', gq);
        gqPasswords = _split.split('/', gqp);
        gqlist = new List("GenQ", List.IMPLICIT, gqAccounts, null);
        gqlist.addCommand(AddCmd);
        gqlist.addCommand(editCmd);
        gqlist.addCommand(delac);
        gqlist.addCommand(BackMenu);
        gqlist.setCommandListener(this);
        display.setCurrent(gqlist);
        money = "0";
        service = "8";
        Now = "sv8";
    }

    /**
     * Vibrates, then shows a captcha entry field above the image in im, and sets Now to "captcha"
     * so that the next Send resends the stored request with the entered text.
     */
    public void inputcaptcha() {
        vibrate(dr);
        captchaform = new Form("Captcha");
        captcha = new TextField("", "", 10, TextField.ANY);
        if (ntv.equals("1")) {
            captcha.setLabel("Input Captcha:");
        } else {
            captcha.setLabel("Nh\u00e2\u0323p Captcha:");
        }
        captchaform.append(captcha);
        captchaform.append(new ImageItem(null, im, Item.LAYOUT_CENTER, null));
        captchaform.addCommand(backCmd);
        captchaform.addCommand(sendCmd);
        captchaform.setCommandListener(this);
        display.setCurrent(captchaform);
        Now = "captcha";
    }

    /**
     * Shows one Show/Hide choice per service, preselected from v1 to v8. Changes are stored at
     * once by itemStateChanged, and Back returns to the settings form.
     */
    public void vc() {
        inputForm = new Form("View Option");
        vc1 = new ChoiceGroup("Viettel", ChoiceGroup.POPUP);
        vc1.append("Show", null);
        vc1.append("Hide", null);
        vc2 = new ChoiceGroup("VinaPhone", ChoiceGroup.POPUP);
        vc2.append("Show", null);
        vc2.append("Hide", null);
        vc3 = new ChoiceGroup("MobiFone", ChoiceGroup.POPUP);
        vc3.append("Show", null);
        vc3.append("Hide", null);
        vc4 = new ChoiceGroup("DailyInfo", ChoiceGroup.POPUP);
        vc4.append("Show", null);
        vc4.append("Hide", null);
        vc5 = new ChoiceGroup("LoveForHT", ChoiceGroup.POPUP);
        vc5.append("Show", null);
        vc5.append("Hide", null);
        vc6 = new ChoiceGroup("AloFun", ChoiceGroup.POPUP);
        vc6.append("Show", null);
        vc6.append("Hide", null);
        vc7 = new ChoiceGroup("SMS.VN", ChoiceGroup.POPUP);
        vc7.append("Show", null);
        vc7.append("Hide", null);
        vc8 = new ChoiceGroup("GenQ", ChoiceGroup.POPUP);
        vc8.append("Show", null);
        vc8.append("Hide", null);
        if (v1.equals("1")) {
            vc1.setSelectedIndex(0, true);
        } else {
            vc1.setSelectedIndex(1, true);
        }
        if (v2.equals("1")) {
            vc2.setSelectedIndex(0, true);
        } else {
            vc2.setSelectedIndex(1, true);
        }
        if (v3.equals("1")) {
            vc3.setSelectedIndex(0, true);
        } else {
            vc3.setSelectedIndex(1, true);
        }
        if (v4.equals("1")) {
            vc4.setSelectedIndex(0, true);
        } else {
            vc4.setSelectedIndex(1, true);
        }
        if (v5.equals("1")) {
            vc5.setSelectedIndex(0, true);
        } else {
            vc5.setSelectedIndex(1, true);
        }
        if (v6.equals("1")) {
            vc6.setSelectedIndex(0, true);
        } else {
            vc6.setSelectedIndex(1, true);
        }
        if (v7.equals("1")) {
            vc7.setSelectedIndex(0, true);
        } else {
            vc7.setSelectedIndex(1, true);
        }
        if (v8.equals("1")) {
            vc8.setSelectedIndex(0, true);
        } else {
            vc8.setSelectedIndex(1, true);
        }
        inputForm.append(vc1);
        inputForm.append(vc2);
        inputForm.append(vc3);
        inputForm.append(vc4);
        inputForm.append(vc5);
        inputForm.append(vc6);
        inputForm.append(vc7);
        inputForm.append(vc8);
        inputForm.addCommand(backCmd);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
        inputForm.setItemStateListener(this);
        Now = "vc";
    }

    /**
     * Server chooser reachable from the compose form. Choices are stored immediately through
     * itemStateChanged, and because Now becomes "csv", Back returns to the existing compose form.
     */
    public void svc() {
        Form csv = new Form("Chose server");
        svtd = new ChoiceGroup("Server:", ChoiceGroup.EXCLUSIVE);
        svtd.append("http://server1.example/", null);
        svtd.append("http://server2.example/sms/", null);
        svtd.append("http://server3.example/", null);
        svtd.append("http://server4.example/nocaptcha/", null);
        svtd.append("Other:", null);
        mysv = new TextField("Other server:", ms, 50, TextField.URL);
        // The current server is matched by exact string against the four presets, and any other
        // value, including a saved custom URL, selects "Other:".
        if (server.equals("http://server1.example/")) {
            svtd.setSelectedIndex(0, true);
        } else if (server.equals("http://server2.example/sms/")) {
            svtd.setSelectedIndex(1, true);
        } else if (server.equals("http://server3.example/")) {
            svtd.setSelectedIndex(2, true);
        } else if (server.equals("http://server4.example/nocaptcha/")) {
            svtd.setSelectedIndex(3, true);
        } else {
            svtd.setSelectedIndex(4, true);
        }

        Now = "csv";
        csv.append(svtd);
        csv.append(mysv);
        csv.addCommand(backCmd);
        csv.setCommandListener(this);
        csv.setItemStateListener(this);
        display.setCurrent(csv);
    }

    /**
     * Settings form for language, vibration, signature mode, word counter, server menu and server
     * URL, each preselected from its stored string. Changes are stored by itemStateChanged as they
     * happen, and Save additionally records the "Other server" text.
     */
    public void option() {
        inputForm = new Form("");
        lang = new ChoiceGroup("", ChoiceGroup.POPUP);
        vib = new ChoiceGroup("", ChoiceGroup.POPUP);
        sigt = new ChoiceGroup("", ChoiceGroup.POPUP);
        dk = new ChoiceGroup("", ChoiceGroup.POPUP);
        sc = new ChoiceGroup("Server menu", ChoiceGroup.POPUP);
        if (ntv.equals("1")) {
            String on = "Enable";
            String off = "Disable";
            inputForm.setTitle("Advanced Setting");
            lang.setLabel("Language:");
            lang.append("English", null);
            lang.append("Ti\u00ea\u0301ng Vi\u00ea\u0323t", null);
            vib.setLabel("Vibrate Option");
            vib.append("Off", null);
            vib.append("500(ms)", null);
            vib.append("1000(ms)", null);
            sigt.setLabel("Signature");
            sigt.append(on + " Sign", null);
            sigt.append("Insert Sign", null);
            dk.setLabel("Words counter");
            dk.append(on, null);
            dk.append(off, null);
            sc.append(on, null);
            sc.append(off, null);

        } else {
            String on = "B\u00e2\u0323t";
            String off = "T\u0103\u0301t";
            inputForm.setTitle("T\u00f9y cho\u0323n");
            lang.setLabel("Ng\u00f4n ng\u01b0\u0303:");
            lang.append("Ti\u00ea\u0301ng Anh", null);
            lang.append("Ti\u00ea\u0301ng Vi\u00ea\u0323t", null);
            vib.setLabel("Tu\u0300y cho\u0323n rung");
            vib.append(off, null);
            vib.append("500(ms)", null);
            vib.append("1000(ms)", null);
            sigt.setLabel("Ch\u01b0\u0303 k\u00fd");
            sigt.append(on + " Ch\u01b0\u0303 k\u00fd", null);
            sigt.append("Ch\u00e8n Ch\u01b0\u0303 k\u00fd", null);
            dk.setLabel("\u00d0\u00ea\u0301m k\u00fd t\u01b0\u0323");
            dk.append(on, null);
            dk.append(off, null);
            sc.append(on, null);
            sc.append(off, null);

        }
        svtd = new ChoiceGroup("Server:", ChoiceGroup.EXCLUSIVE);
        // Cac diem truy cap
        svtd.append("http://server1.example/", null);
        svtd.append("http://server2.example/sms/", null);
        svtd.append("http://server3.example/", null);
        svtd.append("http://server4.example/nocaptcha/", null);
        svtd.append("Other:", null);
        mysv = new TextField("Other server:", ms, 50, TextField.URL);
        if (server.equals("http://server1.example/")) {
            svtd.setSelectedIndex(0, true);
        } else if (server.equals("http://server2.example/sms/")) {
            svtd.setSelectedIndex(1, true);
        } else if (server.equals("http://server3.example/")) {
            svtd.setSelectedIndex(2, true);
        } else if (server.equals("http://server4.example/nocaptcha/")) {
            svtd.setSelectedIndex(3, true);
        } else {
            svtd.setSelectedIndex(4, true);
        }
        // Only ntv "0" selects the second language; any other stored value shows the first,
        // matching refresh, which treats only "1" as English.
        if (ntv.equals("0")) {
            lang.setSelectedIndex(1, true);
        } else {
            lang.setSelectedIndex(0, true);
        }
        if (dur.equals("0")) {
            vib.setSelectedIndex(0, true);
        } else if (dur.equals("1")) {
            vib.setSelectedIndex(1, true);
        } else {
            vib.setSelectedIndex(2, true);
        }
        if (sig.equals("0")) {
            sigt.setSelectedIndex(0, true);
        } else {
            sigt.setSelectedIndex(1, true);
        }
        if (wc.equals("1")) {
            dk.setSelectedIndex(0, true);
        } else {
            dk.setSelectedIndex(1, true);
        }
        if (c_s.equals("1")) {
            sc.setSelectedIndex(0, true);
        } else {
            sc.setSelectedIndex(1, true);
        }
        inputForm.append(lang);
        inputForm.append(vib);
        // The signature-mode choice appears only when a signature exists, since without one
        // neither mode changes the compose form.
        if (sign.length() != 0) {
            inputForm.append(sigt);
        }
        inputForm.append(dk);
        inputForm.append(sc);
        inputForm.addCommand(saveCmd);
        inputForm.addCommand(voption);
        inputForm.addCommand(BackMenu);
        inputForm.setCommandListener(this);
        inputForm.setItemStateListener(this);
        inputForm.append(svtd);
        inputForm.append(mysv);

        display.setCurrent(inputForm);

        Now = "option";
    }

    public void about() {
        inputForm = new Form("About");
        inputForm.append("Magic SMS 1.7.6\nPhan mem gui tin nhan mien phi qua GPRS/3G.");
        inputForm.append("\n+Tac Gia MagicInfo: Author One\n-Email: author1@mail.example");
        inputForm.append("\n+Tac Gia MagicSMS: Author Two\n-Email: author2@mail.example");
        inputForm.append("\n+Tac gia va ho tro server: helper1, helper2, helper3");
        inputForm.append("\n+Cung voi su giup do nhiet tinh ve j2me code cua helper4 va helper5");
        inputForm.append("\nChuc cac ban vui ve.");
        inputForm.addCommand(BackMenu);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
    }

    /**
     * Shows the connection form, then starts a FetcherGSMS built from the server URL, the
     * parameter string and this MIDlet, so the request runs off the event thread while the form is
     * visible.
     */
    public void getgsms(String url, String datacookie) {
        FetcherGSMS nfg = new FetcherGSMS(url, datacookie, this);
        display.setCurrent(connectForm);
        nfg.start();
    }

    /**
     * Dispatches first on Command identity and then, for events that match no known Command (such
     * as selecting an entry of an implicit List), on Now. The order of the chain therefore decides
     * which rule wins.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCmd) {
            destroyApp(true);
        } else if (command == voption) {
            vc();
        } else if (command == BackMenu) {
            mainMenu();
        } else if (command == aboutCmd) {
            about();
        } else if (command == AddCmd) {
            add();
            // add() does not set Now itself, so the tag is set here to route the form's Save and
            // Back.
            Now = "add";
        } else if (command == editCmd) {
            edit();
            Now = "edit";
        } else if (command == optCmd) {
            option();
        } else if (command == clearCmd) {
            ct();
            // In prefill mode the signature is put back after clearing; calling itemStateChanged
            // directly then updates the counter even when no listener is registered.
            if (sig.equals("0") && sign.length() != 0) {
                acode.insert(sign, acode.size());
            }
            itemStateChanged(acode);
        } else if (command == insertCmd) {
            insertsign();
            itemStateChanged(acode);
        } else if (command == signCmd) {
            editsign();
        } else if (command == svch) {
            svc();
        } else if (command == delac) { // xoa
            delacc();
        } else if (command == backCmd) {
            // Back is routed by Now: from view options to the settings form, from add or edit to
            // the current service list, from compose to the main menu, and from any other tag
            // ("er", "captcha", "p", "csv") to the existing compose form with Now reset to "sms".
            if (Now.equals("vc")) {
                option();
            } else if (Now.equals("edit") || Now.equals("add")) {
                if (service.equals("1")) {
                    sv1();
                }
                if (service.equals("2")) {
                    sv2();
                }
                if (service.equals("3")) {
                    sv3();
                }
                if (service.equals("4")) {
                    sv4();
                }
                if (service.equals("5")) {
                    sv5();
                }
                if (service.equals("6")) {
                    sv6();
                }
                if (service.equals("7")) {
                    sv7();
                }
                if (service.equals("8")) {
                    sv8();
                }
            } else if (Now.equals("sms")) {
                //menu
                mainMenu();
            } else {
                //Input
                display.setCurrent(inputForm);
                Now = "sms";
            }
        } else if (command == stopCmd) {
            //Input
            display.setCurrent(inputForm);
            Now = "sms";
        } else if (command == sendCmd) {
            // Nothing is sent while the account is still the "MagicSMS" placeholder, which is the
            // default last account.
            if (!magicSMSacc.equals("MagicSMS")) {
                if (Now.equals("captcha")) {
                    // gui lan 2
                    scaptcha = captcha.getString();
                    captcha.setString("");
                    // gui lai captcha
                    if (cookie.equals("null")) {
                    } else {
                        if (cookie.equals("0")) {
                        } else {
                            getgsms(server, data + "&captcha=" + scaptcha + "&cookies=" + cookie);
                        }
                    }
                } else {
                    // Both recipient and message must be non-empty; otherwise an error form is
                    // shown and nothing is stored.
                    if (input.size() > 0 && acode.size() > 0) {
                        recp = input.getString();
                        // The string starts with '&' so that it can follow whatever the server URL
                        // or the fetcher puts before it. It is kept in data so that the captcha
                        // retry can reuse it.
                        data = "&com=send"
                                + "&service=" + _urlencode.encode(service)
                                + "&username=" + _urlencode.encode(magicSMSacc)
                                + "&password=" + _urlencode.encode(magicSMSpass)
                                + "&phone=" + _urlencode.encode(recp)
                                + "&content=" + _urlencode.encode(acode.getString());
                        // A cookie of "null" or "0" suppresses the request without any message to
                        // the user.
                        if (cookie.equals("null")) {
                        } else {
                            if (cookie.equals("0")) {
                            } else {
                                getgsms(server, data + "&cookies=" + cookie);
                            }
                        } //Lưu số
                        // The recipient enters the history whenever both fields are filled,
                        // including when the cookie guard skipped the request.
                        savep(recp);
                    } else {
                        errorMessage("Unknow number Or SMS is null");
                    }
                }

            }
        } else if (command == checkCmd) {
            // The check request is built only from the compose screen, where service and the
            // account fields are set.
            if (Now.equals("sms")) {
                data = "&com=check"
                        + "&service=" + _urlencode.encode(service)
                        + "&username=" + _urlencode.encode(magicSMSacc)
                        + "&password=" + _urlencode.encode(magicSMSpass);
                if (cookie.equals("null")) {
                } else {
                    if (cookie.equals("0")) {
                    } else {
                        getgsms(server, data + "&cookies=" + cookie);
                    }
                }
            }
        } else if (command == saveCmd) {
            // Save on the add and edit forms goes to save or save2. On the settings form it stores
            // the "Other server" text, makes it the server if "Other:" is selected, and returns to
            // the main menu.
            if (Now.equals("add")) {
                save();
            } else if (Now.equals("edit")) {
                save2();
            } else if (Now.equals("option")) {
                ms = mysv.getString();
                luu.put("ms", ms);
                if (svtd.isSelected(4)) {
                    server = ms;
                    luu.put("Server", ms);
                }
                try {
                    luu.save();
                } catch (RecordStoreException rse) {
                }
                mainMenu();
            }
        } else if (command == savesign) {
            // The signature is taken from the editor field in input, which editsign created.
            mPreferences.put("sign", input.getString());
            sign = input.getString();
            try {
                mPreferences.save();
            } catch (RecordStoreException rse) {
            }
            mainMenu();
        } else if (command == pCmd) {
            inputp();
        } else if (Now.equals("p")) {
            // Selecting a history entry copies it into the recipient field of the compose form,
            // which inputp left in inputForm, and returns there.
            int i = usn.getSelectedIndex();
            input.setString(usn.getString(i));
            display.setCurrent(inputForm);
            Now = "sms";
        } else if (Now.equals("sv7") | Now.equals("sv1") | Now.equals("sv2") | Now.equals("sv3")
                | Now.equals("sv4") | Now.equals("sv5") | Now.equals("sv6") | Now.equals("sv8")) {
            // Selecting an account on any service list starts a Free message for it.
            money = "0";
            useacc();
        } else if (Now.equals("Main")) {
            // Menu entries are recognised by their label text, so the first entry matches only
            // while lastacc and rm are unchanged since the menu was built.
            int i = menu.getSelectedIndex();
            if (menu.getString(i).equals(lastacc + "(" + rm + ")")) {
                loadlast();
                money = "0";
                inputsms();
            }
            if (menu.getString(i).equals("Viettel")) {
                // Fixed limits are set before showing the list: 160 for services 7 and 8, 100 for
                // 1, 135 for 2, 130 for 3 and 140 for 4. Services 5 and 6 get theirs in useacc,
                // once the account length is known.
                max = 160;
                sv7();
            }
            if (menu.getString(i).equals("VinaPhone")) {
                max = 100;
                sv1();
            }
            if (menu.getString(i).equals("MobiFone")) {
                max = 135;
                sv2();
            }
            if (menu.getString(i).equals("DailyInfo")) {
                max = 130;
                sv3();
            }
            if (menu.getString(i).equals("LoveForHT")) {
                max = 140;
                sv4();
            }
            if (menu.getString(i).equals("AloFun")) {
                sv5();
            }
            if (menu.getString(i).equals("SMS.VN")) {
                sv6();
            }
            if (menu.getString(i).equals("GenQ")) {
                max = 160;
                sv8();
            }
            money = "0";
        }// menu        
    }// commandaction

    public void run() {
    }

    /**
     * Shows the message on its own form with Back and vibrates. Now becomes "er", so Back returns
     * to the compose form still held in inputForm.
     */
    public void errorMessage(String message) {
        Form alert_form;
        alert_form = new Form("Error");
        alert_form.append(new StringItem("", message));
        alert_form.addCommand(backCmd);
        alert_form.setCommandListener(this);
        vibrate(dr);
        display.setCurrent(alert_form);
        Now = "er";
    }

    /**
     * Drops references to the previous screen's items so that handlers do not act on stale fields.
     * inputForm, input and acode are null until the next screen rebuilds them.
     */
    void release() {
        inputForm = null;
        usn = null;
        svtd = null;
        input = null;
        acode = null;
        captcha = null;
        smsType = null;
    }
}
