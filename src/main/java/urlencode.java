/**
 * Percent-encodes only the listed characters, '&', '+' and '%' among them. All others pass through
 * unchanged, non-ASCII included, so "a b=c&d" becomes "a%20b%3Dc%26d". A null input returns null.
 */
public class urlencode {
        public String encode (String s) {
                if (s == null) {
                        return null;
                }
                // The capacity is only a starting size. Each escaped character adds three
                // characters in place of one, and the buffer grows as needed.
                StringBuffer resultStr = new StringBuffer(s.length());
                for (int ix = 0; ix < s.length (); ix++) {
                        char tmpChar = s.charAt (ix);
                    	// Each escape is '%' followed by the character's code in two uppercase hex
                    	// digits, such as '#' (0x23) to %23 and '\n' (0x0A) to %0A.
                    	switch (tmpChar) {
                                case ' ' : resultStr.append ("%20"); break;
                                case '-' : resultStr.append ("%2D"); break;
case '=' : resultStr.append ("%3D"); break;
case '?' : resultStr.append ("%3F"); break;
case '/' : resultStr.append ("%2F"); break;
                                case '\r' : resultStr.append ("%0D"); break;
                                case '\n' : resultStr.append ("%0A"); break;
                                case '#' : resultStr.append ("%23"); break;
                                case ':' : resultStr.append ("%3A"); break;
                                case '&' : resultStr.append ("%26"); break;
                                case '%' : resultStr.append ("%25"); break;
                                case '+' : resultStr.append ("%2B"); break;
                        // Unlisted characters such as '.', '_' or ',' are appended as they are,
                        // with no conversion to UTF-8 bytes.
                        default : resultStr.append (tmpChar);
                        }
                    }
                return resultStr.toString();
        }
}
