/*
 * Checks the helpers the screens rely on, each on its own: Preferences storage, StringSpliter,
 * getinfo and DecomposeUnicode. Only the Preferences test starts a phone, so that RecordStore
 * calls run inside the host's memory stores.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules that the jobs rest on: record stores, account lists, replies and Vietnamese text. */
public class RulesTest {
    @Test
    public void preferencesAreReadBackFromTheRecordStore() throws Exception {
        Phone.start();
        Preferences saved = new Preferences("rules");
        // The text holds a newline, '/', '|' and non-ASCII letters, all of which must come back
        // unchanged through writeUTF and readUTF.
        String text = "line one\nA/B|C \u0110\u00eam tr\u0103ng";
        saved.put("text", text);
        saved.put("gone", "soon");
        saved.save();
        saved.put("gone", null);
        saved.put("unsaved", "x");
        assertNull(saved.get("gone"));
        saved.save();
        // Only what save wrote is read back: the removal of "gone" and the value "x" were saved,
        // while the later "y" was not, so a new Preferences sees "x".
        saved.put("unsaved", "y");

        Preferences read = new Preferences("rules");
        assertEquals(text, read.get("text"));
        assertNull(read.get("gone"));
        assertEquals("x", read.get("unsaved"));
        assertNull(read.get("unknown"));
    }

    @Test
    public void splitKeepsTheLastEmptyPiece() {
        StringSpliter split = new StringSpliter();
        assertArrayEquals(new String[] {"a", "b", ""}, split.split('/', "a/b/"));
        assertArrayEquals(new String[] {""}, split.split('/', ""));
        // Leading and doubled separators give empty pieces too.
        assertArrayEquals(new String[] {"", "a", "", "b"}, split.split('/', "/a//b"));
    }

    @Test
    public void valueIsReadBetweenTheKeysTags() {
        getinfo get = new getinfo();
        String reply = "<quota>4</quota><info>Sent to 0900</info><cookies></cookies>";
        assertEquals("4", get.value("quota", reply));
        assertEquals("Sent to 0900", get.value("info", reply));
        // An empty value gives "", while a missing key or a missing closing tag gives null.
        assertEquals("", get.value("cookies", reply));
        assertNull(get.value("captcha", reply));
        assertNull(get.value("info", "<info>cut"));
        assertNull(get.value("info", null));
    }

    @Test
    public void toneMarksAreComposedOnLowerAndUpperCase() {
        DecomposeUnicode converter = new DecomposeUnicode();
        assertEquals("k\u1ebft", converter.getUnicodeComposeString("k\u00ea\u0301t"));
        assertEquals("ch\u1edd", converter.getUnicodeComposeString("ch\u01a1\u0300"));
        assertEquals("\u1ea0", converter.getUnicodeComposeString("A\u0323"));
        // Y is at index 23 of VOWELS and the tilde is at index 2 of TONES, so the result is
        // COMPOSED.charAt(23 * 5 + 2), the letter at 117.
        assertEquals("\u1ef8 \u0169 \u00c0\u1ea2", converter.getUnicodeComposeString("Y\u0303 u\u0303 A\u0300A\u0309"));
        // Marks after letters outside VOWELS are kept as they are.
        assertEquals("b\u0301 \u0111 x\u0300", converter.getUnicodeComposeString("b\u0301 \u0111 x\u0300"));
        assertEquals("", converter.getUnicodeComposeString(null));
    }
}
