/**
 * Reads one value from the server's reply, where each value stands as <key>value</key>.
 */
public class getinfo {
    /**
     * Gives the text between <key> and </key> in reply, or null where the key is missing or reply
     * is null.
     */
    public String value(String key, String reply) {
        if (reply == null) {
            return null;
        }
        String open = "<" + key + ">";
        int start = reply.indexOf(open);
        if (start == -1) {
            return null;
        }
        start += open.length();
        int end = reply.indexOf("</" + key + ">", start);
        if (end == -1) {
            return null;
        }
        return reply.substring(start, end);
    }
}
