/*
 * Null-safe case-insensitive comparison. Identical references, including two nulls, are equal; a
 * single null is not.
 */
package app.support;

public final class StringUtil2 {

    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a.length() != b.length()) {
            return false;
        }
        return a.equalsIgnoreCase(b);
    }
}
