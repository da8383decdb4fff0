/*
 * Drives the MagicSMS screens through Phone by pressing commands by label, selecting list entries
 * and setting form items, then checks screen titles, list entries and MIDlet fields. Each test
 * begins with Phone.start, which gives a fresh MIDlet on empty memory record stores, so no test
 * sees another's saved data. Several tests then call Phone.restart, which keeps those stores, to
 * prove that accounts, options, hidden providers and the chosen server were written to storage and
 * not only held in memory. The items helper flattens a List into one string, so a whole menu is
 * compared in one assertion.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of the app's own screens, run in MicroEmulator's headless host. */
public class MenuTest {
    /**
     * Joins every entry of list, each followed by '|', so an empty entry still shows: a list of
     * "a" and "" gives "a||".
     */
    static String items(List list) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            items.append(list.getString(i)).append('|');
        }
        return items.toString();
    }

    @Test
    public void startShowsLastAccountAndProvidersThenAboutAndExit() throws Exception {
        MagicSMS midlet = Phone.start();
        // The first entry carries the last used account in brackets, N/A on a fresh phone,
        // followed by the eight providers in a fixed order.
        assertEquals("MagicSMS(N/A)|Viettel|VinaPhone|MobiFone|DailyInfo|LoveForHT|AloFun|SMS.VN|GenQ|",
                items((List) Phone.current(midlet)));
        assertEquals("About", Phone.press(midlet, "About").getTitle());
        // Main Menu must bring back the very List held in midlet.menu, not a new one.
        assertSame(Phone.press(midlet, "Main Menu"), midlet.menu);
        // Exit destroys the MIDlet, so press gives null and the bridge no longer reports it as the
        // current MIDlet.
        assertNull(Phone.press(midlet, "Exit"));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void accountsAreAddedEditedDeletedAndKept() throws Exception {
        MagicSMS midlet = Phone.start();
        Phone.addAccount(midlet, "VinaPhone", "0912000111", "secret");
        // A second account with no password is refused: Save leaves the Add Account form shown,
        // and Back shows only the first account followed by the list's empty last entry.
        Phone.press(midlet, "Add");
        Phone.set(midlet, "User:", "0912000222");
        assertEquals("Add Account", Phone.press(midlet, "Save").getTitle());
        assertEquals("0912000111||", items((List) Phone.press(midlet, "Back")));
        Phone.press(midlet, "Add");
        Phone.set(midlet, "User:", "0912000222");
        Phone.set(midlet, "Pass:", "two");
        List list = (List) Phone.press(midlet, "Save");
        // Save returns the provider's account list; index 0 picks the first account for Edit,
        // whose form is filled with the stored password.
        list.setSelectedIndex(0, true);
        Phone.press(midlet, "Edit");
        assertEquals("secret", ((TextField) Phone.item(midlet, "Pass:")).getString());
        Phone.set(midlet, "User:", "0912000333");
        list = (List) Phone.press(midlet, "Save");
        // Editing keeps the account's place: the new name replaces entry 0 instead of being
        // appended, giving 333, 222, then the empty entry.
        assertEquals("0912000333|0912000222||", items(list));
        // Deleting index 1 removes 0912000222, so only the edited account should remain.
        list.setSelectedIndex(1, true);
        Phone.press(midlet, "Delete");
        Phone.press(midlet, "Main Menu");

        // After restart only the edited account is listed, so Save and Delete both reached
        // storage; opening it titles the form with the user name and loads its password into
        // magicSMSpass.
        midlet = Phone.restart();
        assertEquals("0912000333||", items((List) Phone.select(midlet, "VinaPhone")));
        assertEquals("0912000333", Phone.select(midlet, "0912000333").getTitle());
        assertEquals("secret", midlet.magicSMSpass);
    }

    @Test
    public void composeCountsWordsClearsAndRejectsEmptySend() throws Exception {
        MagicSMS midlet = Phone.start();
        Phone.addAccount(midlet, "VinaPhone", "0912000111", "secret");
        Form form = (Form) Phone.select(midlet, "0912000111");
        assertEquals("0912000111", form.getTitle());
        // A fresh account has no status yet, so both status items read N/A.
        assertEquals("N/A", ((StringItem) Phone.item(midlet, "You have:")).getText());
        assertEquals("N/A", ((StringItem) Phone.item(midlet, "Time:")).getText());
        assertEquals("Free", ((ChoiceGroup) Phone.item(midlet, "SMS type:")).getString(0));
        Phone.set(midlet, "Recipient:", "0900000001");
        Phone.set(midlet, "SMS(100):", "hello");
        // The label counts the text against the 100 limit: "hello" gives 5/100, and Clear Field
        // resets it to 0/100.
        assertEquals("SMS(5/100):", midlet.acode.getLabel());
        Phone.press(midlet, "Clear Field");
        assertEquals("SMS(0/100):", midlet.acode.getLabel());

        // Clear Field left no text, so Send is refused with an Error form, and Back returns the
        // same compose form object.
        Form error = (Form) Phone.press(midlet, "Send");
        assertEquals("Error", error.getTitle());
        assertEquals("Unknow number Or SMS is null", ((StringItem) error.get(0)).getText());
        assertSame(form, Phone.press(midlet, "Back"));
    }

    @Test
    public void signatureStartsTheSmsOrIsInserted() throws Exception {
        MagicSMS midlet = Phone.start();
        Phone.addAccount(midlet, "Viettel", "0987654321", "hello");
        Phone.press(midlet, "Main Menu");
        Phone.press(midlet, "Signature");
        Phone.set(midlet, "Your sign:", " --Nam");
        Phone.press(midlet, "Save");
        Phone.select(midlet, "Viettel");
        Phone.select(midlet, "0987654321");
        // By default a new SMS starts with the saved signature, and Clear Field puts it back
        // instead of leaving the field empty.
        assertEquals(" --Nam", midlet.acode.getString());
        midlet.acode.setString("hi");
        Phone.press(midlet, "Clear Field");
        assertEquals(" --Nam", midlet.acode.getString());

        Phone.press(midlet, "Back");
        Phone.press(midlet, "Option");
        // Signature choice 1 switches modes: a new SMS starts empty, and Insert signature appends
        // to the typed text, "hi" plus " --Nam" giving "hi --Nam".
        Phone.set(midlet, "Signature", 1);
        Phone.press(midlet, "Main Menu");
        Phone.select(midlet, "Viettel");
        Phone.select(midlet, "0987654321");
        assertEquals("", midlet.acode.getString());
        midlet.acode.setString("hi");
        Phone.press(midlet, "Insert signature");
        assertEquals("hi --Nam", midlet.acode.getString());
    }

    @Test
    public void optionsChangeTheAppAndAreKept() throws Exception {
        MagicSMS midlet = Phone.start();
        Phone.addAccount(midlet, "GenQ", "0912000111", "secret");
        Phone.press(midlet, "Main Menu");
        Phone.press(midlet, "Option");
        // Language choice 1 changes every label, so each later press and lookup in this test uses
        // the other language's strings as escaped here.
        Phone.set(midlet, "Language:", 1);
        Phone.set(midlet, "Vibrate Option", 2);
        Phone.set(midlet, "Words counter", 1);
        Phone.set(midlet, "Server menu", 1);
        // Server choice 4 takes the URL from the Other server field.
        Phone.set(midlet, "Server:", 4);
        Phone.set(midlet, "Other server:", "http://127.0.0.1:9/");
        Phone.press(midlet, "Save");
        // The options command now carries the new language's label, so the saved language took
        // effect before restart.
        Phone.press(midlet, "T\u00f9y cho\u0323n");

        midlet = Phone.restart();
        // After restart each choice index and the custom server URL are read back from storage.
        assertEquals("T\u00f9y cho\u0323n", Phone.press(midlet, "T\u00f9y cho\u0323n").getTitle());
        assertEquals(1, ((ChoiceGroup) Phone.item(midlet, "Ng\u00f4n ng\u01b0\u0303:")).getSelectedIndex());
        assertEquals(2, ((ChoiceGroup) Phone.item(midlet, "Tu\u0300y cho\u0323n rung")).getSelectedIndex());
        assertEquals(1, ((ChoiceGroup) Phone.item(midlet, "\u00d0\u00ea\u0301m k\u00fd t\u01b0\u0323")).getSelectedIndex());
        assertEquals(1, ((ChoiceGroup) Phone.item(midlet, "Server menu")).getSelectedIndex());
        assertEquals(4, ((ChoiceGroup) Phone.item(midlet, "Server:")).getSelectedIndex());
        assertEquals("http://127.0.0.1:9/", midlet.server);

        Phone.press(midlet, "V\u00ea\u0300 Menu");
        Phone.select(midlet, "GenQ");
        Phone.select(midlet, "0912000111");
        Phone.set(midlet, "Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n:", "0900000001");
        Phone.set(midlet, "SMS(160):", "hello");
        // With Words counter at choice 1 the label keeps its plain limit form after text is typed,
        // with no count in it.
        assertEquals("SMS(160):", midlet.acode.getLabel());
        // All five commands of the compose form, in order and in the new language.
        assertEquals("G\u01b0\u0309i|Ki\u00ea\u0309m tra t\u00e0i khoa\u0309n|S\u00f4\u0301 \u0111\u00e3 d\u00f9ng|"
                + "X\u00f3a n\u00f4\u0323i dung|Tr\u01a1\u0309 la\u0323i|", Phone.labels(midlet));
    }

    @Test
    public void otherOptionHidesProvidersAndIsKept() throws Exception {
        MagicSMS midlet = Phone.start();
        Phone.press(midlet, "Option");
        assertEquals("View Option", Phone.press(midlet, "Other Option").getTitle());
        // Choice 1 on a provider's item in View Option hides it: MobiFone and SMS.VN drop out of
        // the main menu while the others keep their order.
        Phone.set(midlet, "MobiFone", 1);
        Phone.set(midlet, "SMS.VN", 1);
        assertEquals("Advanced Setting", Phone.press(midlet, "Back").getTitle());
        assertEquals("MagicSMS(N/A)|Viettel|VinaPhone|DailyInfo|LoveForHT|AloFun|GenQ|",
                items((List) Phone.press(midlet, "Main Menu")));
        // Restart shows the same shortened menu, so the hidden set is stored.
        midlet = Phone.restart();
        assertEquals("MagicSMS(N/A)|Viettel|VinaPhone|DailyInfo|LoveForHT|AloFun|GenQ|", items((List) Phone.current(midlet)));
    }

    @Test
    public void serverIsChosenFromTheSmsForm() throws Exception {
        MagicSMS midlet = Phone.start();
        Phone.addAccount(midlet, "MobiFone", "0912000111", "secret");
        Form form = (Form) Phone.select(midlet, "0912000111");
        // The server can also be chosen from the compose form; Back returns that same form object.
        assertEquals("Chose server", Phone.press(midlet, "Chose server").getTitle());
        Phone.set(midlet, "Server:", 1);
        assertSame(form, Phone.press(midlet, "Back"));
        midlet = Phone.restart();
        // Choice 1 gives the second built-in URL, and Back alone is enough for it to survive
        // restart.
        assertEquals("http://server2.example/sms/", midlet.server);

        Phone.select(midlet, "MobiFone");
        Phone.select(midlet, "0912000111");
        Phone.press(midlet, "Chose server");
        Phone.set(midlet, "Server:", 4);
        Phone.set(midlet, "Other server:", "http://127.0.0.1:9/");
        Phone.press(midlet, "Back");
        midlet = Phone.restart();
        // A custom URL entered from the compose form is kept too, and the options screen's Other
        // server field shows it after restart.
        assertEquals("http://127.0.0.1:9/", midlet.server);
        Phone.press(midlet, "Option");
        assertEquals("http://127.0.0.1:9/", ((TextField) Phone.item(midlet, "Other server:")).getString());
    }
}
