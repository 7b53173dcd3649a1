/*
 * String helpers. join turns a list into one separated string. isValidDomain accepts a string only
 * if every character is a lowercase letter, digit, dot, hyphen or underscore and the string
 * contains a dot; containsChar is the character lookup it uses.
 */
package app.netcache.asset;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {

    public static <T> String join(List<T> values, String separator) {
        // A null separator defaults to a comma. Each value goes through string concatenation, so
        // null elements appear as "null". Example: [a, b, c] with a null separator gives "a,b,c";
        // an empty or null list gives "".
        separator = separator == null ? "," : separator;
        StringBuffer sb = new StringBuffer();
        if (values != null) {
            for (int idx = 0; idx <= values.size() - 1; idx++) {
                if (idx < values.size() - 1) {
                    sb.append(values.get(idx) + separator);
                } else {
                    sb.append(values.get(idx));
                }
            }
        }
        return sb.toString();
    }

    static DecimalFormat df = new DecimalFormat("$#.###");
    public static boolean isValidDomain(String domain) {
        if(domain!=null && domain.length()!=0) {
            // Strings starting with | or # are rejected before the character scan; neither
            // character is in radixChars either.
            if(domain.charAt(0) == '|') {
                return false;
            } else if(domain.charAt(0) == '#') {
                return false;
            } else {
                char[] chars = domain.toCharArray();
                int length = chars.length;

                for(int i = 0; i < length; ++i) {
                    char c = chars[i];
                    if(!containsChar(radixChars, c)) {
                        return false;
                    }
                }

                // Uppercase letters are not in radixChars, so "Example.com" fails while
                // "example.com" passes. "localhost" passes the scan but has no dot and returns
                // false.
                return domain.lastIndexOf(".") != -1;
            }
        } else {
            return false;
        }
    }
    /**
     * 判断字符数组中是否包含指定字符（从两端向中间查找）
     */
    public static boolean containsChar(char[] array, char c) {
        // Compares one element from each end per step until they meet, so an odd-length array
        // checks its middle element twice; an empty array returns false.
        int min = 0;
        int max = array.length - 1;

        while(min <= max) {
            if(array[min] == c) {
                return true;
            }

            if(array[max] == c) {
                return true;
            }

            ++min;
            --max;
        }

        return false;
    }


    public static char[] radixChars = "0123456789abcdefghijklmnopqrstuvwxyz.-_".toCharArray();

    static Pattern pattern = Pattern.compile("[\u4e00-\u9fa5a-zA-Z0-9\\.\\-]{1,}\\.[a-zA-Z0-9]{1,}(/.*?|)");
}
