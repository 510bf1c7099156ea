/*
 * Static helpers shared across the library: null-safe emptiness tests for strings, maps, lists and
 * arrays, parsers and unboxers that fall back to a default, and string handling for paths and URLs
 * using the platform separator. It also converts ASCII digits to Persian digits and converts
 * between dp and px by display density. The methods are independent of one another, except that
 * replaceBR relies on notEmpty and notEquals builds on equals. The only state is two constant
 * tables.
 */
package ir.sybevio.inside.sharedlibs;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class $ {

    public static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean notEmpty(HashMap<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean empty(HashMap<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean notEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean empty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean notEmpty(String[] array) {
        return array != null && array.length > 0;
    }

    public static boolean empty(String[] array) {
        return array == null || array.length == 0;
    }

    public static boolean empty(Integer[] array) {
        return array == null || array.length == 0;
    }

    public static boolean notEmpty(Integer[] array) {
        return array != null && array.length > 0;
    }

    public static boolean notEmpty(CharSequence cs) {
        return cs != null && cs.length() > 0;
    }

    /**
     * Returns def when s is null or not a valid integer. "12" gives 12, while "12a" logs the stack
     * trace and gives def.
     */
    public static Integer parseInt(String s, Integer def) {
        Integer i = def;
        try {
            i = Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return i;
    }

    /**
     * Matches a break tag wrapped in <>, {} or %%, with optional spaces and an optional closing
     * slash, such as "<br/>", "{ br }" or "%br%". The opening and closing delimiters need not
     * match, so "<br}" also matches.
     */
    private final static Pattern newLinePattern = Pattern.compile("[<{%]\\s*br\\s*/?[>}%]");

    /**
     * Null and empty strings come back unchanged.
     */
    public static String replaceBR(String s) {
        return notEmpty(s) ? newLinePattern.matcher(s).replaceAll("\n") : s;
    }

    /**
     * Inserts a separator only when neither side supplies one. "dir/" + "f" and "dir" + "/f" are
     * concatenated as is, while "dir" + "f" becomes "dir/f". A separator on both sides is not
     * collapsed, and a and b must be non-null.
     */
    public static String join(String a, String b) {
        String result;
        boolean fs;
        int length = a.length();
        if (length > 0 && a.charAt(length - 1) == File.separatorChar) fs = true;
        else fs = false;
        if (!fs) {
            length = b.length();
            if (length > 0 && b.charAt(0) == File.separatorChar) fs = true;
            else fs = false;
        }
        if (fs) result = a + b;
        else result = a + File.separatorChar + b;
        return result;
    }

    /**
     * Returns the directory part with its trailing separator, so "a/b/c.txt" gives "a/b/". A path
     * with no separator gives "".
     */
    public static String getPath(String filePath) {
        int i = filePath.lastIndexOf(File.separatorChar);
        String path;
        if (i < 0) path = "";
        else path = filePath.substring(0, i + 1);
        return path;
    }

    /**
     * Returns everything after the last separator, so "a/b/c.txt" gives "c.txt". A path without a
     * separator is returned whole, and one ending in a separator gives "".
     */
    public static String getFilePart(String filePath) {
        String file;
        int i = filePath.lastIndexOf(File.separatorChar);
        if (i >= 0) file = filePath.substring(i + 1);
        else file = filePath;
        return file;
    }

    /**
     * Indexed by digit value, so persianNumbers[c - '0'] maps each ASCII digit to its Persian
     * counterpart.
     */
    private final static char[] persianNumbers = {
            '۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    public static String persianNumber(int num) {
        return persianNumber(String.valueOf(num));
    }

    /**
     * Copies the characters only when the first digit is found, so input without digits is
     * returned as the same instance. Non-digit characters are kept in place, and null gives null.
     */
    public static String persianNumber(String latinNum) {
        String result = null;
        if (latinNum != null) {
            boolean replaced = false;
            char[] chars = null;
            for (int i = 0, n = latinNum.length(); i < n; i++) {
                char c = latinNum.charAt(i);
                if (c >= '0' && c <= '9') {
                    if (!replaced) {
                        chars = latinNum.toCharArray();
                        replaced = true;
                    }
                    chars[i] = persianNumbers[c - '0'];
                }
            }
            result = replaced ? new String(chars) : latinNum;
        }
        return result;
    }

    public static boolean unboxBoolean(Boolean b, boolean def) {
        return b != null ? b : def;
    }

    public static Integer unboxInteger(Integer n, int def) {
        return n != null ? n : def;
    }

    public static String unboxString(String s, String def) {
        return s != null ? s : def;
    }

    public static String noNull(String s) {
        return s != null ? s : "";
    }

    public static class Math {
        /**
         * Tracks the largest non-null value, and a null current maximum is replaced by the next
         * element, so (null, 3, 5) gives 5. At least one argument is required because ints[0] is
         * read unconditionally.
         */
        public static int max(Integer... ints) {
            int length = ints.length;
            Integer m = ints[0];
            for (int i = 1; i < length; i++) {
                if (m == null || (ints[i] != null && ints[i] > m)) m = ints[i];
            }
            return m;
        }
    }

    public static class Files {
        /**
         * Appends File.separator unless f already ends with it. f must be non-null.
         */
        public static String trailWithSeparator(String f) {
            return !f.endsWith(File.separator) ? f + File.separator : f;
        }
    }

    public static class Urls {
        /**
         * Null is returned as null.
         */
        public static String trailWithSlash(String url) {
            if (url != null) {
                if (!url.endsWith("/")) url = url + "/";
            }
            return url;
        }

        public static String replaceFileToUrl(String s) {
            return s != null ? s.replace(File.separatorChar, '/') : null;
        }
    }

    public static class Arrays {
        /**
         * True when both are the same reference, including both null. Otherwise true only when
         * they have the same length and pairwise equal elements, with a null element equal only to
         * null.
         */
        public static boolean equals(String[] a1, String[] a2) {
            boolean result = true;
            if (a1 != a2) {
                if (a1 == null || a2 == null || a1.length != a2.length) result = false;
                else {
                    for (int i = 0; i < a1.length; i++) {
                        String i1 = a1[i];
                        String i2 = a2[i];
                        if (i1 == null ? i2 != null : !i1.equals(i2)) {
                            result = false;
                            break;
                        }
                    }
                }
            }
            return result;
        }

        public static boolean notEquals(String[] a1, String[] a2) {
            return !equals(a1, a2);
        }
    }
    /**
     * Scales dpVal by the context's display density and truncates toward zero, so 10dp at density
     * 2.75 gives 27.
     */
    public static int dpToPx(float dpVal, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }


    /**
     * Divides by the system display density rather than an app context's, truncating the result,
     * so 27px at density 2.75 gives 9.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }
}
