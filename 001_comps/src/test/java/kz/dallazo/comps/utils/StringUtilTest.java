/*
 * Tests the static helpers of StringUtil: character filters, trimming, padding, char replacement,
 * hex conversion, splitting, charset and language guessing, and password generation. It also
 * covers GuessLangResult, the counter behind language guessing. Each test pins edge cases such as
 * null and empty input, counts larger than the string, and malformed parts inside lists.
 */
package kz.dallazo.comps.utils;

import static kz.dallazo.comps.utils.StringUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kz.dallazo.comps.utils.guesslangparser.GuessLangResult;

class StringUtilTest {

    @Test
    void filters() {
        // Character.isDigit also takes the Arabic-Indic three
        assertEquals("12\u0663", filterDigits("a1-2 \u0663"));
        // Null gives an empty string, not null.
        assertEquals("", filterDigits(null));
        assertEquals("1.2.3", filterDigitsAndPoint("v1.2.3-rc"));
        assertTrue(isOnlyDigits("0123"));
        assertFalse(isOnlyDigits("12a"));
        // An empty string is not all digits, though isOnlyListedChars accepts an empty string.
        assertFalse(isOnlyDigits(""));
        assertFalse(isOnlyDigits(null));
        assertEquals("ac", filterChars("a-b c", new char[] {'-', 'b', ' '}));
        assertTrue(isOnlyListedChars("abba", new char[] {'a', 'b'}));
        assertFalse(isOnlyListedChars("abc", new char[] {'a', 'b'}));
        assertTrue(isOnlyListedChars("", new char[] {'a'}));
        assertFalse(isOnlyListedChars(null, new char[] {'a'}));
        // Each run of ',' collapses to one, including the leading and trailing runs.
        assertEquals(",a,b,", filterRepeatedChar(",,a,,,b,,", ','));
        assertEquals(3, countCharInString("a,b,c,", ','));
        // Returns the index of the first char found from the set: ';' at 2 comes before ',' at 4;
        // the char array and String forms agree.
        assertEquals(2, charInStringPos("ab;c,d", new char[] {',', ';'}));
        assertEquals(2, charInStringPos("ab;c,d", ",;"));
        assertEquals(-1, charInStringPos("abc", ",;"));
        assertEquals(-1, charInStringPos(null, ",;"));
    }

    @Test
    void trimLastCharsLeavesCount() {
        assertEquals("ab", trimLastChars("ab///", '/'));
        // leaveCnt keeps that many trailing ch, so "ab///" with 1 keeps one '/'.
        assertEquals("ab/", trimLastChars("ab///", '/', 1));
        assertEquals("ab//", trimLastChars("ab///", '/', 2));
        // leaveCnt never lengthens the string
        assertEquals("ab///", trimLastChars("ab///", '/', 5));
        // A string made only of ch is emptied even with a leave count.
        assertEquals("", trimLastChars("///", '/', 1));
        assertEquals("", trimLastChars("/", '/'));
        assertEquals("a/b", trimLastChars("a/b", '/'));
        assertNull(trimLastChars(null, '/'));
        // The int overload drops the last n chars, whatever they are.
        assertEquals("ab", trimLastChars("abcd", 2));
        assertEquals("ab", trimLastChar("abc"));
    }

    @Test
    void trimBySideWithLeave() {
        assertEquals("ab", StringUtil.trim("//ab//", '/'));
        // The leave count applies to each side separately.
        assertEquals("/ab/", StringUtil.trim("//ab//", '/', 1));
        assertEquals("//ab//", StringUtil.trim("//ab//", '/', 5));
        // FIRST trims only the start and LAST only the end, each honouring the leave count.
        assertEquals("ab//", StringUtil.trim("//ab//", '/', TrimType.FIRST, 0));
        assertEquals("//ab", StringUtil.trim("//ab//", '/', TrimType.LAST, 0));
        assertEquals("/ab//", StringUtil.trim("//ab//", '/', TrimType.FIRST, 1));
        assertEquals("a/b", StringUtil.trim("a/b", '/'));
        // a string of only ch becomes 2*leave copies, or stays whole when shorter
        assertEquals("", StringUtil.trim("////", '/'));
        assertEquals("//", StringUtil.trim("////", '/', 1));
        assertEquals("/", StringUtil.trim("/", '/', 1));
        assertEquals("", StringUtil.trim("", '/'));
        assertNull(StringUtil.trim(null, '/'));
    }

    @Test
    void padding() {
        // Only the first char of the pad string is repeated; a null or empty pad means spaces, and
        // a string already at or over the width comes back unchanged.
        assertEquals("**7", leftPadedString("7", "*#", 3));
        assertEquals("  7", leftPadedString("7", null, 3));
        assertEquals("  7", leftPadedString("7", "", 3));
        assertEquals("1234", leftPadedString("1234", "0", 3));
        assertEquals("005", zeroPadedNumber(5, 3));
        // The sign is not special: -5 is padded as the text "-5", so zeros go before the minus.
        assertEquals("00-5", zeroPadedNumber(-5, 4));
        assertEquals("0012345678901", zeroPadedNumber(12345678901L, 13));
    }

    @Test
    void replaceCharsByStringsMapsByIndex() {
        char[] chars = {'<', '>', '&'};
        // strings[i] replaces chars[i]; an extra string is ignored, while a shorter strings array
        // throws IllegalStateException.
        String[] strings = {"&lt;", "&gt;", "&amp;", "unused"};
        assertEquals("a&lt;b&gt;&amp;", replaceCharsByStrings("a<b>&", chars, strings));
        assertEquals("", replaceCharsByStrings(null, chars, strings));
        assertThrows(IllegalStateException.class,
                () -> replaceCharsByStrings("a", chars, new String[] {"x", "y"}));
        assertEquals("a_b", replaceCharNvl("a b", ' ', '_'));
        // Unlike replaceCharsByStrings, null stays null here.
        assertNull(replaceCharNvl(null, ' ', '_'));
    }

    @Test
    void hexToAndFromCp1251() {
        String text = "Aя 1";
        String hex = convertToHex(text);
        // Each byte becomes "0x" plus two lowercase hex digits, joined by commas; the four chars
        // give four bytes.
        assertEquals("0x41,0xff,0x20,0x31", hex);
        assertEquals(text, convertFromHex(hex));
        assertEquals("", convertToHex(""));
        assertEquals("", convertToHex(null));
        // with nulls each byte becomes a UTF-16LE unit; delim is a regex in the reverse direction
        String wide = convertToHex("AB", "|", true);
        assertEquals("0x41|0x00|0x42|0x00", wide);
        // The reverse direction needs "\\|" because a bare '|' is regex alternation, plus the
        // charset to decode with.
        assertEquals("AB", convertFromHex(wide, "\\|", "UTF-16LE"));
        assertNull(convertFromHex(null));
        assertEquals("", convertFromHex(""));
        // An unknown charset name surfaces as IllegalStateException.
        assertThrows(IllegalStateException.class, () -> convertFromHex("0x41", ",", "no-such-charset"));
    }

    @Test
    void hexOfCharOutsideBmp() {
        // cp1251 writes one '?' for the surrogate pair, so there are fewer bytes than chars
        assertEquals("0x61,0x3f,0x62", convertToHex("a\uD83D\uDE00b"));
    }

    @Test
    void splitting() {
        // The last piece holds the remainder, a string shorter than the size stays one piece, and
        // null gives an empty list.
        assertEquals(List.of("ab", "cd", "e"), splitBySize("abcde", 2));
        assertEquals(List.of("ab"), splitBySize("ab", 5));
        assertEquals(List.of(), splitBySize(null, 2));

        // pairs without '=' are skipped, text after a second '=' dropped, the last repeat wins
        assertEquals(Map.of("a", "5", "b", "2", "d", "3"),
                splitStringToMap(" a = 1 ; b=2;c;;d=3=4;a=5"));
        // In the three-argument form both separators are regexes, so '|' is escaped.
        assertEquals(Map.of("k", "v", "x", "y"), splitStringToMap("k:v|x:y", "\\|", ":"));
        assertEquals(Map.of(), splitStringToMap(""));
        // A null pair separator yields an empty map.
        assertEquals(Map.of(), splitStringToMap("a=1", null, "="));

        // Tokens are trimmed and parsed; non-numbers and empty tokens are skipped, and negatives
        // are kept.
        assertEquals(List.of(1, 2, -3), splitStringToIntList("1, 2,x,,-3"));
        assertEquals(List.of(4, 5), splitStringToIntList("4;5", ";"));
        assertEquals(List.of(), splitStringToIntList(null));
        assertArrayEquals(new Integer[] {7, 8}, splitStringToIntArray("7,y,8"));
        assertArrayEquals(new Integer[0], splitStringToIntArray(""));
    }

    @Test
    void guessStringCharsetNamesFirstStrictFit() {
        String text = "Привет";
        // the name of the first charset that decodes the data, as the caller gave it
        assertEquals("UTF-8", guessStringCharset(text.getBytes(StandardCharsets.UTF_8), "US-ASCII", "UTF-8", "cp1251"));
        assertEquals("windows-1251",
                guessStringCharset(text.getBytes(Charset.forName("cp1251")), "US-ASCII", "UTF-8", "windows-1251"));
        // cp1251 also decodes UTF-8 bytes, so the less specific charset first wins
        assertEquals("cp1251", guessStringCharset(text.getBytes(StandardCharsets.UTF_8), "cp1251", "UTF-8"));
        // 0x98 is malformed in UTF-8 and unmapped in cp1251
        assertNull(guessStringCharset(new byte[] {(byte) 0x98}, "UTF-8", "cp1251"));
    }

    @Test
    void guessStringLang() {
        // One Cyrillic letter to ten Latin letters is 0.1, below 0.2, so the result is en.
        assertEquals("en", StringUtil.guessStringLang("д abcdefghij"));
        // 2 to 10 is exactly 0.2, which is not below it
        assertEquals("ru", StringUtil.guessStringLang("дд abcdefghij"));
        assertEquals("en", StringUtil.guessStringLang("Hello, world"));
        assertEquals("ru", StringUtil.guessStringLang("Привет"));
        // Text with no letters, and null, both give ru.
        assertEquals("ru", StringUtil.guessStringLang("123 !"));
        assertEquals("ru", StringUtil.guessStringLang(null));
    }

    @Test
    void guessLangResultCountsAcrossTokens() {
        GuessLangResult r = new GuessLangResult();
        // Before any token both probabilities are 0.5, and a tie gives ru.
        assertEquals(0.5f, r.getProbabilityOfRu());
        assertEquals(0.5f, r.getProbabilityOfEn());
        assertEquals("ru", r.getLang());
        r.processToken("abc 1!");
        r.processToken(null);
        r.processToken("Яд");
        // Counts add up across tokens: "abc" gives 3 Latin, digits and '!' count for neither, null
        // adds nothing, and "Яд" gives 2 Cyrillic, so ru is 2/5 and en 3/5.
        assertEquals(0.4f, r.getProbabilityOfRu(), 1e-6);
        assertEquals(0.6f, r.getProbabilityOfEn(), 1e-6);
        assertEquals("en", r.getLang());
        r.processToken("Ж");
        assertEquals("ru", r.getLang(), "a tie gives ru");
    }

    @Test
    void generatePasswordShape() {
        // A length below 3 still gives three lowercase letters.
        assertTrue(generatePassword(1).matches("[a-z]{3}"));
        String tails = "";
        for (int i = 0; i < 100; i++) {
            String p = generatePassword(12);
            // Expected shape: three letters, then letters or digits 1-9, never 0.
            assertTrue(p.matches("[a-z]{3}[a-z1-9]{9}"), p);
            tails += p.substring(3);
        }
        // Across 100 passwords the tails must contain both letters and digits, so neither kind is
        // left out.
        assertTrue(tails.matches(".*[a-z].*") && tails.matches(".*[1-9].*"), tails);
    }
}
