/*
 * Orders two dotted version strings part by part, returning 1, 0 or -1.
 */
package cn.lorlavel.wzlibrary.utils;

public class Utils {

    /**
     * 1 when version1 is newer, 0 when equal, -1 when older. Parts split at "." compare as numbers
     * ("1.10" is newer than "1.9"), missing parts count as 0 ("1.2" equals "1.2.0"); a part that
     * is no number compares as text.
     */
    public static int compareVersion(String version1, String version2) {
        if (version1 == null || version2 == null) {
            // A null version counts as older than any non-null one, and two nulls are equal.
            return version1 == null ? (version2 == null ? 0 : -1) : 1;
        }
        String[] parts1 = version1.trim().split("\\.");
        String[] parts2 = version2.trim().split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            // Padding the shorter side with "0" is what makes "1.2" equal "1.2.0".
            String p1 = i < parts1.length ? parts1[i] : "0";
            String p2 = i < parts2.length ? parts2[i] : "0";
            int diff;
            try {
                diff = Long.compare(Long.parseLong(p1), Long.parseLong(p2));
            } catch (NumberFormatException e) {
                // Reached when either part is not a number, so both parts compare as text: "10"
                // against "9a" gives -1 because '1' sorts before '9'.
                diff = p1.compareTo(p2);
            }
            if (diff != 0) {
                return diff > 0 ? 1 : -1;
            }
        }
        return 0;
    }
}
