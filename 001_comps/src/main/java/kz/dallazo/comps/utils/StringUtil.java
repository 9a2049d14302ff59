/*
 * Static, stateless helpers for filtering, trimming, padding, splitting and converting strings. No
 * fields are shared, so the methods can be called in any order. The character filters build a new
 * string in a StringBuilder and turn null input into an empty result. charInListPos is the common
 * lookup behind filterChars, isOnlyListedChars and replaceCharsByStrings. The trim methods take a
 * TrimType to choose which ends are stripped, and convertToHex and convertFromHex form a cp1251
 * round trip when both use the same delimiter and no null bytes are added. The split helpers parse
 * delimiter-separated text into lists, arrays or maps.
 */
package kz.dallazo.comps.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StringUtil {

    /**
     * Keeps only characters for which Character.isDigit is true, which includes non-ASCII Unicode
     * digits as well as 0–9. Null yields "", and the builder is sized to the input length so it
     * never has to grow.
     */
    public static String filterDigits(String str) {
        StringBuilder sb = new StringBuilder(str != null ? str.length() : 1);

        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);

                if (Character.isDigit(ch)) {
                    sb.append(ch);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Same as filterDigits but also keeps '.', so "12.5 kg" becomes "12.5"; nothing limits the
     * result to a single point.
     */
    public static String filterDigitsAndPoint(String str) {
        StringBuilder sb = new StringBuilder(str != null ? str.length() : 1);

        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);

                if (Character.isDigit(ch) || ch == '.') {
                    sb.append(ch);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Null and empty both give false; otherwise the loop stops at the first non-digit, so "123" is
     * true and "12a" is false.
     */
    public static boolean isOnlyDigits(String str) {
        boolean ret = false;

        if (str != null && str.length() > 0) {
            ret = true;

            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    ret = false;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Drops every character found in stopChars via isCharInList. stopChars must be non-null
     * because charInListPos reads its length, while a null str yields "".
     */
    public static String filterChars(String str, char[] stopChars) {
        StringBuilder sb = new StringBuilder(str != null ? str.length() : 1);

        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);

                if (!isCharInList(ch, stopChars)) {
                    sb.append(ch);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Unlike isOnlyDigits, an empty string returns true because the loop finds nothing to reject;
     * only null returns false.
     */
    public static boolean isOnlyListedChars(String str, char[] allowedChars) {
        boolean ret = true;

        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                if (!isCharInList(str.charAt(i), allowedChars)) {
                    ret = false;
                    break;
                }
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Collapses each run of ch into one occurrence. flag is set after the first ch of a run is
     * written and cleared by any other character, so "a,,b,,,c" with ',' gives "a,b,c".
     */
    public static String filterRepeatedChar(String str, char ch) {
        StringBuilder sb = new StringBuilder(str != null ? str.length() : 1);

        if (str != null) {
            boolean flag = false;

            for (int i = 0; i < str.length(); i++) {
                char cch = str.charAt(i);

                if (cch == ch) {
                    if (!flag) {
                        sb.append(cch);
                        flag = true;
                    }
                } else {
                    sb.append(cch);

                    if (flag) {
                        flag = false;
                    }
                }
            }
        }

        return sb.toString();
    }

    public static boolean isCharInList(char ch, char[] list) {
        return charInListPos(ch, list) >= 0;
    }

    /**
     * Returns the index of the first match in list, or -1, by a linear scan; replaceCharsByStrings
     * relies on this index to pick the matching replacement string.
     */
    public static int charInListPos(char ch, char[] list) {
        int pos = -1;

        for (int i = 0; i < list.length; i++) {
            if (ch == list[i]) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * A null str counts as zero occurrences.
     */
    public static int countCharInString(String str, char ch) {
        int cnt = 0;

        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) == ch) {
                    cnt++;
                }
            }
        }

        return cnt;
    }

    /**
     * Returns the index in s of the first character that appears anywhere in list. Position in s,
     * not in list, decides the result; a null s or no match gives -1.
     */
    public static int charInStringPos(String s, char[] list) {
        if (s == null) {
            return -1;
        }

        int pos = -1;

        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);

            for (int j = 0; j < list.length; j++) {
                if (ch == list[j]) {
                    pos = i;
                    return pos;
                }
            }
        }

        return pos;
    }

    /**
     * String-list variant with the same rule: for "a=b;c" and list ";=" the result is 1.
     */
    public static int charInStringPos(String s, String list) {
        if (s == null) {
            return -1;
        }

        int pos = -1;

        for (int i = 0; i < s.length(); i++) {
            for (int j = 0; j < list.length(); j++) {
                if (s.charAt(i) == list.charAt(j)) {
                    pos = i;
                    return pos;
                }
            }
        }

        return pos;
    }

    /**
     * Drops count characters from the end; a count larger than the length makes substring throw.
     */
    public static String trimLastChars(String source, int count) {
        return source.substring(0, source.length() - count);
    }

    public static String trimLastChars(String s, char ch) {
        return trimLastChars(s, ch, 0);
    }

    /**
     * Strips a trailing run of ch but keeps leaveCnt of them. The loop walks left from the
     * second-to-last character to the first non-ch at i, then cuts after i + leaveCnt. For "12000"
     * with '0', leaveCnt 0 gives "12" and leaveCnt 1 gives "120". The cut happens only when it
     * shortens the string, so a large leaveCnt leaves s unchanged.
     */
    public static String trimLastChars(String s, char ch, int leaveCnt) {
        if (s != null && !s.isEmpty() && s.charAt(s.length() - 1) == ch) {
            // A single-character s equal to ch becomes "" when leaveCnt is 0; with leaveCnt of 1
            // or more the loop starts at -1 and s is returned unchanged.
            if (s.length() >= 2 || leaveCnt >= 1) {
                for (int i = s.length() - 2; i >= 0; i--) {
                    if (ch != s.charAt(i)) {
                        int last = leaveCnt > 0 ? i + leaveCnt : i;
                        if (last < s.length() - 1) {
                            s = s.substring(0, last + 1);
                        }
                        break;
                    }

                    // Reached only when every character is ch, so the result is "" whatever
                    // leaveCnt is.
                    if (i == 0) {
                        s = "";
                        break;
                    }
                }
            } else {
                s = "";
            }
        }

        return s;
    }

    public static String trim(String s, char ch) {
        return trim(s, ch, TrimType.BOTH, 0);
    }

    public static String trim(String s, char ch, int leave) {
        return trim(s, ch, TrimType.BOTH, leave);
    }

    /**
     * Finds f, the first, and l, the last index of a character other than ch, then returns
     * s.substring(f, l + 1) after widening both ends by leave and clamping them to the string. For
     * "xxabxxx", 'x', BOTH, leave 1: f=2 and l=3 are widened to 1 and 4, giving "xabx".
     */
    public static String trim(String s, char ch, TrimType type, int leave) {
        if (s != null && !s.isEmpty()) {
            // f starts past the end and l at 0, so l >= f holds only when at least one non-ch
            // character exists.
            int f = s.length();
            int l = 0;

            for (int i = 0; i < s.length(); i++) {
                if (ch != s.charAt(i)) {
                    if (i < f) {
                        f = i;
                    }

                    if (i > l) {
                        l = i;
                    }
                }
            }

            if (l >= f) {
                // FIRST keeps everything after the leading run and LAST keeps everything before
                // the trailing run; BOTH leaves f and l as found.
                if (type == TrimType.FIRST) {
                    l = s.length() - 1;
                } else if (type == TrimType.LAST) {
                    f = 0;
                }

                if (leave > 0) {
                    f -= leave;
                    l += leave;

                    if (f < 0) {
                        f = 0;
                    }

                    if (l >= s.length()) {
                        l = s.length() - 1;
                    }
                }

                return s.substring(f, l + 1);
            } else {
                // When every character equals ch and leave > 0, the result is 2 * leave copies of
                // ch, or s itself when s is shorter than that. For example, "xxxxx" with leave 1
                // gives "xx".
                if (leave > 0) {
                    int cnt = leave * 2;

                    if (s.length() < cnt) {
                        return s;
                    } else {
                        char[] chars = new char[cnt];
                        Arrays.fill(chars, ch);
                        return new String(chars);
                    }
                } else {
                    return "";
                }
            }
        }

        return s;
    }

    public static String trimLastChar(String source) {
        return trimLastChars(source, 1);
    }

    /**
     * Pads with leading zeros via leftPadedString and never truncates: (7, 3) gives "007" and
     * (1234, 3) gives "1234".
     */
    public static String zeroPadedNumber(int i, int length) {
        return leftPadedString(Integer.toString(i), "0", length);
    }

    public static String zeroPadedNumber(long i, int length) {
        return leftPadedString(Long.toString(i), "0", length);
    }

    /**
     * Only the first character of ch is used, and a null or empty ch falls back to a space. When s
     * is already length characters or longer, nothing is added or cut.
     */
    public static String leftPadedString(String s, String ch, int length) {
        int diff = length - s.length();

        if (diff > 0) {
            if (ch == null || ch.length() == 0) {
                ch = " ";
            } else if (ch.length() > 1) {
                ch = ch.substring(0, 1);
            }

            StringBuilder stringBuilder = new StringBuilder(diff);

            for (int i = 0; i < diff; i++) {
                stringBuilder.append(ch);
            }

            stringBuilder.append(s);
            s = stringBuilder.toString();
        }

        return s;
    }

    /**
     * Null is passed through, and the indexOf check returns the same instance when oldChar does
     * not occur.
     */
    public static String replaceCharNvl(String s, char oldChar, char newChar) {
        if (s != null && s.indexOf(oldChar) != -1) {
            s = s.replace(oldChar, newChar);
        }

        return s;
    }

    /**
     * Each character of s found in chars is replaced by the entry of strings at the same index;
     * other characters are copied. strings must be at least as long as chars, or an
     * IllegalStateException is thrown before any work. For example, chars {'<','>'} with strings
     * {"&lt;","&gt;"} turns "<a>" into "&lt;a&gt;".
     */
    public static String replaceCharsByStrings(String s, char[] chars, String[] strings) {
        if (chars.length > strings.length) {
            throw new IllegalStateException("Char array length less than count of strings");
        }

        StringBuilder sb = new StringBuilder(s != null ? s.length() : 1);

        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                int pos = charInListPos(ch, chars);

                if (pos >= 0) {
                    sb.append(strings[pos]);
                } else {
                    sb.append(ch);
                }
            }
        }

        return sb.toString();
    }

    public static String convertToHex(String source) {
        return convertToHex(source, ",", false);
    }

    /**
     * Encodes to cp1251 and writes each byte as "0x%02x" separated by delim.
     * With addNulls, a "0x00" entry follows each byte.
     */
    public static String convertToHex(String source, String delim, boolean addNulls) {
        // Null or empty source gives "". The first byte is written before the loop so that delim
        // appears only between entries: "AB" becomes "0x41,0x42", or "0x41,0x00,0x42,0x00" with
        // addNulls.
        StringBuilder sb = new StringBuilder(source != null ? source.length() : 1);

        if (source != null && !source.isEmpty()) {
            try {
                byte[] bb = source.getBytes("cp1251");

                formatHexExt(sb, bb, 0, delim, addNulls);

                for (int i = 1; i < bb.length; i++) {
                    sb.append(delim);
                    formatHexExt(sb, bb, i, delim, addNulls);
                }
            } catch (UnsupportedEncodingException e) {
                // If cp1251 is unavailable, the exception message is returned in place of hex text
                // instead of being thrown.
                sb.append(e.getMessage());
            }
        }

        return sb.toString();
    }

    private static void formatHexExt(StringBuilder sb, byte[] bytes, int ind, String delim, boolean addNull) {
        sb.append(formatHex(bytes, ind));
        if (addNull) {
            sb.append(delim).append("0x00");
        }
    }


    /**
     * Formatter renders a negative byte as its unsigned value, so every entry has exactly two
     * lowercase hex digits; for example, byte -1 gives "0xff".
     */
    private static String formatHex(byte[] bytes, int ind) {
        return String.format("0x%02x", bytes[ind]);
    }

    public static String convertFromHex(String hexValues) {
        return convertFromHex(hexValues, ",", "cp1251");
    }

    /**
     * Reverses convertToHex. delim is a regular expression passed to split; each token has its
     * first two characters (the "0x" prefix) dropped and the rest is parsed as hex. Parsing
     * through Short lets values 80–ff through, and byteValue folds them into the signed range, so
     * "0xff" becomes byte -1.
     */
    public static String convertFromHex(String hexValues, String delim, String charset) {
        if (hexValues == null) {
            return null;
        }

        if (hexValues.isEmpty()) {
            return "";
        }

        String[] chars = hexValues.split(delim);
        byte[] bytes = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            // A token shorter than two characters, or one with a leading space as in "0x41, 0x42"
            // split on ",", makes substring or the parse throw, so delim must absorb any spacing.
            bytes[i] = Short.valueOf(chars[i].substring(2), 16).byteValue();
        }

        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("Unsupported encoding", e);
        }
    }

    /**
     * s must be non-empty: "hELLO" becomes "Hello", with case conversion in the default locale.
     */
    public static String capitalize(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    /**
     * Like capitalize but leaves the rest as it is, so "hELLO" becomes "HELLO"; s must be
     * non-empty.
     */
    public static String firstToUpper(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Lengths below 3 are raised to 3. The first three characters are letters a–z (97 plus 0–25).
     * Each later one is, on a coin flip, such a letter or a digit from 1 to 9 (49 plus 0–8), so
     * '0' never appears.
     */
    public static String generatePassword(int length) {
        //Генерация пароля. Первые 3 буквы из списка букв, остальная комбинация из букв и цифр
        Random rnd = new SecureRandom();
        if (length < 3) {
            length = 3;
        }

        byte[] b = new byte[length];

        //Первые 3 буквы
        for (int i = 0; i < 3; i++) {
            b[i] = (byte) (97 + rnd.nextInt(26));
        }

        for (int i = 3; i < length; i++) {
            if (rnd.nextBoolean()) {
                //буквы
                b[i] = (byte) (97 + rnd.nextInt(26));
            } else {
                //цифры
                b[i] = (byte) (49 + rnd.nextInt(9));
            }
        }

        return new String(b);
    }

    /**
     * Returns the first name in charsets whose strict decoder accepts all of data, or null if none
     * does. Order matters because bytes valid in several charsets are credited to the earliest one
     * listed. An unknown charset name makes Charset.forName throw.
     */
    public static String guessStringCharset(byte[] data, String... charsets) {
        String result = null;

        for (String charsetName : charsets) {
            // A fresh buffer is wrapped for each attempt because decoding advances the buffer's
            // position.
            ByteBuffer uniBuf = ByteBuffer.wrap(data);
            Charset charset = Charset.forName(charsetName);
            CharsetDecoder decoder = charset.newDecoder();
            // REPORT turns malformed or unmappable input into a CharacterCodingException instead
            // of silent replacement, and that exception is what makes a charset fail the test.
            decoder.onMalformedInput(CodingErrorAction.REPORT);
            decoder.onUnmappableCharacter(CodingErrorAction.REPORT);

            try {
                decoder.decode(uniBuf);
                result = charsetName;
            } catch (CharacterCodingException e) {
            }

            if (result != null) {
                break;
            }
        }

        return result;
    }

    /**
     * Counts Cyrillic letters in U+0410–U+044F and ASCII letters a–z and A–Z; anything else,
     * including ё, is ignored. The result defaults to "ru" and switches to "en" only when the
     * Cyrillic count is less than a fifth of the Latin count; a null s gives "ru".
     */
    public static String guessStringLang(String s) {
        String lang = "ru";

        if (s != null) {
            int ruCnt = 0;
            int enCnt = 0;

            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);

                if (ch > 'Џ' && ch < 'ѐ') {
                    ruCnt++;
                } else if ((ch > '`' && ch < '{') || (ch > '@' && ch < '[')) {
                    enCnt++;
                }
            }

            // Float division avoids an exception on zero: with no Latin letters the ratio is
            // Infinity or NaN, both of which fail the test, so the result stays "ru". 1 Cyrillic
            // to 10 Latin (0.1) gives "en"; 2 to 10 (0.2) does not.
            if ((float)ruCnt / (float)enCnt < 0.2f) {
                lang = "en";
            }
        }

        return lang;
    }

    /**
     * Cuts s into consecutive pieces of size characters, the last one possibly shorter: "abcdefg"
     * with 3 gives ["abc", "def", "g"]. A string no longer than size, including "", is returned as
     * a single element, and null gives an empty list. size must be positive for the loop to
     * advance.
     */
    public static List<String> splitBySize(String s, int size) {
        List<String> chunks = new ArrayList<>();

        if (s != null) {
            if (s.length() <= size) {
                chunks.add(s);
            } else {
                for (int pos = 0; pos < s.length(); pos += size) {
                    int ind2 = pos + size;
                    ind2 = ind2 < s.length() ? ind2 : s.length();
                    chunks.add(s.substring(pos, ind2));
                }
            }
        }

        return chunks;
    }

    /**
     * Splits on delim1, then each non-empty piece on delim2, both as regular expressions, and
     * stores the first two parts, trimmed, as key and value. Pieces with fewer than two parts,
     * such as "z" or "a=", are skipped, and later duplicates overwrite earlier ones, so "x=1; y =
     * 2;z;x=3" gives {x=3, y=2}.
     */
    public static Map<String, String> splitStringToMap(String attrString, String delim1, String delim2) {
        Map<String, String> params = new HashMap<>();

        if (attrString != null && !attrString.isEmpty() && delim1 != null && delim2 != null) {
            String[] ps = attrString.split(delim1);

            for (String p : ps) {
                if (!p.isEmpty()) {
                    String[] vals = p.split(delim2);

                    if (vals.length > 1) {
                        params.put(vals[0].trim(), vals[1].trim());
                    }
                }
            }
        }

        return params;
    }

    public static Map<String, String> splitStringToMap(String attrString) {
        return splitStringToMap(attrString, ";", "=");
    }

    /**
     * Splits on the regular expression delim and parses each non-empty token after trimming.
     * Tokens that are not integers are silently dropped, so "1, 2,x,,3" gives [1, 2, 3]. Null or
     * empty str, or a null delim, returns an immutable empty list; other results are mutable
     * ArrayLists.
     */
    public static List<Integer> splitStringToIntList(String str, String delim) {
        if (str == null || str.isEmpty() || delim == null) {
            return Collections.emptyList();
        }

        String[] ps = str.split(delim);

        if (ps.length > 0) {
            List<Integer> ints = new ArrayList<>(ps.length);

            for (String p : ps) {
                if (!p.isEmpty()) {
                    try {
                        ints.add(Integer.parseInt(p.trim()));
                    } catch (NumberFormatException e) {
                    }
                }
            }

            return ints;
        } else {
            // split drops trailing empty tokens, so input made only of delimiters, such as ",,",
            // yields no tokens and ends here.
            return Collections.emptyList();
        }
    }

    public static List<Integer> splitStringToIntList(String str) {
        return splitStringToIntList(str, ",");
    }

    /**
     * Array form of splitStringToIntList, with the same skipping and empty-input rules.
     */
    public static Integer[] splitStringToIntArray(String str, String delim) {
        List<Integer> ints = splitStringToIntList(str, delim);
        return ints.toArray(new Integer[ints.size()]);
    }

    public static Integer[] splitStringToIntArray(String str) {
        return splitStringToIntArray(str, ",");
    }
}
