import java.util.Vector;

/**
 * Splits a string at a separator character.
 */
public class StringSpliter {
    /**
     * Gives the pieces between separators, the last one kept even when empty: "a/b/" gives
     * {"a", "b", ""} and "" gives {""}.
     */
    public String[] split(char separator, String s) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) != -1) {
            pieces.addElement(s.substring(start, end));
            start = end + 1;
        }
        pieces.addElement(s.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
