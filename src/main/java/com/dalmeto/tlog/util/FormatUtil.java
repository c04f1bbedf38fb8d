/*
 * Percent-encodes the separator characters | [ ] , and % as %XX with uppercase hex digits, and
 * decodes such text back. escape deletes CR and LF outright, then counts characters in the ESCAPE
 * set and returns the input unchanged when there are none. unescape checks every % sequence in a
 * first pass, so malformed input throws before any output is built. It accepts hex digits in
 * either case.
 */
package com.dalmeto.tlog.util;

import com.beltador.eki_library.log.PGLog;

import java.security.InvalidParameterException;
import java.util.Arrays;

public class FormatUtil {

    private static final int FALSE = 0;
    private static final int TRUE = 1;
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private static final char[] ESCAPE = "|[],%\r\n".toCharArray();

    /**
     * Returns 0 or 1 rather than a boolean so escape can sum the results into a count.
     */
    private static int shouldEscape(char ch) {
        for (char c : ESCAPE) {
            if (ch == c) {
                return TRUE;
            }
        }
        return FALSE;
    }

    public static String toEscapedString(Object obj){
        return obj == null ? null : escape(obj.toString());
    }

    // Strips line breaks, then percent-encodes the remaining separator characters as %XX.
    public static String escape(String value) {
        if (value == null || value.length()==0)
            return value;
        value = value.replaceAll("[\n\r]","");
        int n = 0;
        char[] chars = value.toCharArray();
        for (char c : chars) {
            n += shouldEscape(c);
        }
        if (n == 0)
            return value;
        StringBuilder eValue = new StringBuilder();
        for (char c : chars) {
            if (shouldEscape(c) == TRUE) {
                eValue.append('%');
                // Two hex digits suffice because every escaped character is below 0x80, e.g. '|'
                // (0x7C) becomes %7C.
                eValue.append(HEX[c >> 4]);
                eValue.append(HEX[c & 0xf]);
            } else {
                eValue.append(c);
            }
        }
        return eValue.toString();
    }

    /**
     * data must be non-null, since toCharArray is called on it directly.
     */
    public static String unescape(String data) {
        char[] chars = data.toCharArray();
        int n = 0;
        for (int i = 0; i < chars.length; ) {
            if (chars[i] == '%') {
                // Throws if a '%' is not followed by two more characters, e.g. "ab%7" with i=2
                // fails because 4 >= 4.
                if (i + 2 >= chars.length) {
                    unescapeException(data, i);
                }
                if (!ishex(chars[i + 1]) || !ishex(chars[i + 2])) {
                    unescapeException(data, i);
                }
                n++;
                i += 3;
            } else {
                i++;
            }
        }
        if (n == 0)
            return data;

        StringBuilder value = new StringBuilder();
        for (int i = 0; i < chars.length; ) {
            if (chars[i] == '%') {
                // Joins the two nibbles: "%7C" gives 7<<4 | 12 = 124, which is '|'.
                value.append((char) (unhex(chars[i + 1]) << 4 | unhex(chars[i + 2])));
                i += 3;
                continue;
            }
            value.append(chars[i++]);
        }
        return value.toString();
    }

    private static void unescapeException(String data, int charAt) {
        String msg = "invalid escape " + data + "  at " + charAt;
        // The 15 matches the length of "invalid escape ", so the three carets sit under the bad
        // sequence in the logged message. The extra 3 leaves room when the sequence runs past the
        // end.
        char[] buffer = new char[data.length() + 15 + 3];
        Arrays.fill(buffer, ' ');
        Arrays.fill(buffer, 15 + charAt, 15 + charAt + 3, '^');
        PGLog.d(msg);
        PGLog.d(new String(buffer));
        throw new InvalidParameterException(msg);
    }

    public static void main(String[] args) {
        // Round trip: escape gives "%7C%5B%5D%2C%25", and unescape restores "|[],%" without the
        // line breaks.
        String in = "|[],%\r\n";
        in = escape(in);
        System.out.println(in);
        System.out.println(unescape(in));
        System.out.println(unescape("%7C"));
        System.out.println(unescape("%7c"));
    }

    private static boolean ishex(char c) {
        if ('0' <= c && c <= '9') return true;
        if ('a' <= c && c <= 'f') return true;
        if ('A' <= c && c <= 'F') return true;
        return false;
    }

    private static int unhex(char c) {
        if ('0' <= c && c <= '9') return c - '0';
        if ('a' <= c && c <= 'f') return c - 'a' + 10;
        if ('A' <= c && c <= 'F') return c - 'A' + 10;
        // Not reached from unescape, because ishex has already checked both digits.
        return 0;
    }
}
