/**
 * Joins a Vietnamese vowel and the combining tone mark after it into the one precomposed letter,
 * so that text the server sends decomposed shows on phones that cannot draw combining marks.
 */
public class DecomposeUnicode {
    // the vowels, lower then upper case
    private static final String VOWELS = "a\u0103\u00e2e\u00eaio\u00f4\u01a1u\u01b0yA\u0102\u00c2E\u00caIO\u00d4\u01a0U\u01afY";
    // grave, acute, tilde, hook above, dot below
    private static final String TONES = "\u0300\u0301\u0303\u0309\u0323";
    // for each vowel, its letters with the tones in the order of TONES
    private static final String COMPOSED =
            "\u00e0\u00e1\u00e3\u1ea3\u1ea1" + "\u1eb1\u1eaf\u1eb5\u1eb3\u1eb7" + "\u1ea7\u1ea5\u1eab\u1ea9\u1ead"
            + "\u00e8\u00e9\u1ebd\u1ebb\u1eb9" + "\u1ec1\u1ebf\u1ec5\u1ec3\u1ec7" + "\u00ec\u00ed\u0129\u1ec9\u1ecb"
            + "\u00f2\u00f3\u00f5\u1ecf\u1ecd" + "\u1ed3\u1ed1\u1ed7\u1ed5\u1ed9" + "\u1edd\u1edb\u1ee1\u1edf\u1ee3"
            + "\u00f9\u00fa\u0169\u1ee7\u1ee5" + "\u1eeb\u1ee9\u1eef\u1eed\u1ef1" + "\u1ef3\u00fd\u1ef9\u1ef7\u1ef5"
            + "\u00c0\u00c1\u00c3\u1ea2\u1ea0" + "\u1eb0\u1eae\u1eb4\u1eb2\u1eb6" + "\u1ea6\u1ea4\u1eaa\u1ea8\u1eac"
            + "\u00c8\u00c9\u1ebc\u1eba\u1eb8" + "\u1ec0\u1ebe\u1ec4\u1ec2\u1ec6" + "\u00cc\u00cd\u0128\u1ec8\u1eca"
            + "\u00d2\u00d3\u00d5\u1ece\u1ecc" + "\u1ed2\u1ed0\u1ed6\u1ed4\u1ed8" + "\u1edc\u1eda\u1ee0\u1ede\u1ee2"
            + "\u00d9\u00da\u0168\u1ee6\u1ee4" + "\u1eea\u1ee8\u1eee\u1eec\u1ef0" + "\u1ef2\u00dd\u1ef8\u1ef6\u1ef4";

    /**
     * Gives s with every vowel and tone mark pair composed; all else is unchanged. A null s gives
     * "".
     */
    public String getUnicodeComposeString(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            int vowel = VOWELS.indexOf(s.charAt(i));
            int tone = i + 1 < s.length() ? TONES.indexOf(s.charAt(i + 1)) : -1;
            if (vowel != -1 && tone != -1) {
                result.append(COMPOSED.charAt(vowel * TONES.length() + tone));
                i++;
            } else {
                result.append(s.charAt(i));
            }
        }
        return result.toString();
    }
}
