/*
 * Cleans text one character at a time against a fixed whitelist and reports each character it had
 * to change or drop. filterWithResult copies allowed characters unchanged: ASCII, Cyrillic, listed
 * Kazakh and Latin letters and some typographic signs. It rewrites a set of extended and
 * typographic characters to ASCII, drops the rest, and logs each rewrite or drop as an Error in a
 * Result; filter returns only the cleaned string. substituteKzWithResult is a separate pass that
 * keeps everything but replaces Kazakh-specific letters with lookalikes, logging them the same
 * way.
 */
package kz.dallazo.comps.utils;

import java.util.ArrayList;
import java.util.List;

public class Cp1251Filter {
    /**
     * An Error whose substitute is NIL means the character was dropped from the output;
     * isSilentlySkipped tests for it.
     */
    private static final char NIL = 0; // silently skip symbol

    // some turkish and unicode chars
    private static final char MINUS_SIGN = 0x2212;
    private static final char HYPHEN_MINUS = 0x002D;
    private static final char CAPITAL_I_WITH_DOT = 0x0130;
    private static final char CAPITAL_I = 0x0049;
    private static final char POINT_3 = 0x2026;
    private static final char POINT = 0x002E;
    private static final char START_OF_STRING = 0x0098;
    private static final char SMALL_TILDE = 0x02DC;
    private static final char TURKISH_A = 0x00E1;
    private static final char TURKISH_A_CAP = 0x00C1;
    private static final char TURKISH_S = 0x015F;
    private static final char TURKISH_S_CAP = 0x015E;
    private static final char TURKISH_G = 0x011F;
    private static final char TURKISH_G_CAP = 0x011E;
    private static final char TURKISH_G2 = 0x01F5;
    private static final char TURKISH_G2_CAP = 0x01F4;
    private static final char TURKISH_U = 0x00FC;
    private static final char TURKISH_U_CAP = 0x00DC;
    private static final char TURKISH_Y = 0x00FD;
    private static final char TURKISH_Y_CAP = 0x00DD;
    private static final char DOTLESS_I = 0x0131;
    private static final char MACRON_A = 0x0100;
    private static final char MACRON_A_SMALL = 0x0101;
    private static final char MACRON_I = 0x012A;
    private static final char MACRON_I_SMALL = 0x012B;

    /**
     * Records one input character that was not copied as is: badChar is the input and
     * substitutedChar is what was logged in its place, equal to badChar when the character was
     * dropped without a mapping.
     */
    public static class Error {
        public char badChar;
        public char substitutedChar;

        public Error(char badChar, char substitutedChar) {
            this.badChar = badChar;
            this.substitutedChar = substitutedChar;
        }

        /**
         * Used for characters dropped without a mapping; since both fields match, isSubstituted
         * returns false for such an Error.
         */
        public Error(char badChar) {
            this.badChar = badChar;
            this.substitutedChar = badChar;
        }

        /**
         * True both for real replacements and for NIL skips, so telling those two apart needs
         * isSilentlySkipped as well.
         */
        public boolean isSubstituted() {
            return badChar != substitutedChar;
        }

        public boolean isSilentlySkipped() {
            return substitutedChar == NIL;
        }
    }

    /**
     * Carries the output string and the log of changed characters; string starts as the input and
     * is replaced by the cleaned text only after the loop finishes.
     */
    public static class Result {
        public String string;
        /**
         * Created lazily on the first addError or getErrors call, so a Result with no changes
         * keeps this null.
         */
        private List<Error> errors;

        public Result(String string) {
            this.string = string;
        }

        /**
         * Calling this on a clean Result allocates an empty list; isOk treats null and empty
         * alike, so its answer does not change.
         */
        public List<Error> getErrors() {
            if (this.errors == null) {
                this.errors = new ArrayList<>();
            }
            return this.errors;
        }

        public void addError(char bad) {
            this.getErrors().add(new Error(bad));
        }

        public void addError(char bad, char substituted) {
            this.getErrors().add(new Error(bad, substituted));
        }

        public String getString() {
            return string;
        }

        /**
         * Reads the field directly rather than through getErrors, so checking a clean Result
         * allocates nothing.
         */
        public boolean isOk() {
            return errors == null || errors.isEmpty();
        }
    }

    /**
     * Discards the error log, so the caller cannot tell from the return value whether anything was
     * changed or dropped.
     */
    public static String filter(String str) {
        return filterWithResult(str).string;
    }

    public static Result filterWithResult(String str) {
        Result result = new Result(str);
        // Null input returns a Result whose string is null and whose isOk is true, with no list
        // allocated.
        if (str == null) {
            return result;
        }

        // The input length is only a starting capacity; the ellipsis branch writes three
        // characters for one, so the output can be longer than the input.
        StringBuilder sb = new StringBuilder(str.length());

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            // Branches are tested in order and each character takes the first match. The first
            // eight branches copy the character and log nothing, the named-constant branches write
            // a replacement or nothing and log it, and the final else drops the character.
            if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
                sb.append(c);
            } else if (c >= '!' && c <= '~') { // printable ascii chars
                sb.append(c);
            } else if ((c >= 'А' && c <= 'я') || c == 'ё' || c == 'Ё') { // cyrillic chars
                sb.append(c);
            } else if (c == 160) { // no-break space
                sb.append(c);
            } else if (c == 8470 // numero
                    || c == '®' || c == '©' || c == '™' || c == '–' || c == '—'
                    || c == '§' || c == '«' || c == '»' || c == '•' || c == '“'
                    || c == '”' || c == '’' || c == '‘' || c == '€' || c == 'é') {
                sb.append(c);
            } else if (
                    c == 'І' || c == 'і' || c == 'Ғ' || c == 'ғ' || c == 'Ұ' || c == 'ұ'
                            || c == 'Қ' || c == 'қ' || c == 'Ң' || c == 'ң' || c == 'Ү' || c == 'ү'
                            || c == 'Һ' || c == 'һ' || c == 'Ә' || c == 'ә' || c == 'Ө' || c == 'ө'
                            || c == 'Ӊ' || c == 'ӊ'
            ) {
                // Kazakh letters are kept unchanged here; only substituteKzWithResult replaces
                // them.
                sb.append(c);
            } else if (c == '£' || c == 'è' || c == 'ö' || c == 'Ö') { // pound sign and some latin letters
                sb.append(c);
            } else if (c == MINUS_SIGN) {
                // From here on, each mapped character writes its ASCII replacement and logs the
                // pair, so the Result shows both what came in and what went out.
                sb.append(HYPHEN_MINUS);
                result.addError(MINUS_SIGN, HYPHEN_MINUS);
            } else if (c == CAPITAL_I_WITH_DOT) {
                sb.append(CAPITAL_I);
                result.addError(CAPITAL_I_WITH_DOT, CAPITAL_I);
            } else if (c == POINT_3) {
                // One input character becomes three dots, yet the Error records a single POINT.
                // For example, "a…b" gives "a...b" with one Error, so error counts do not track
                // length changes.
                sb.append(POINT).append(POINT).append(POINT);
                result.addError(POINT_3, POINT);
            } else if (c == START_OF_STRING) {
                // START_OF_STRING and SMALL_TILDE write nothing; logging NIL as their substitute
                // marks them as skipped on purpose, unlike unknown characters.
                result.addError(START_OF_STRING, NIL);
            } else if (c == SMALL_TILDE) {
                result.addError(SMALL_TILDE, NIL);
            } else if (c == TURKISH_S) {
                sb.append('s');
                result.addError(TURKISH_S, 's');
            } else if (c == TURKISH_S_CAP) {
                sb.append('S');
                result.addError(TURKISH_S_CAP, 'S');
            } else if (c == TURKISH_G) {
                sb.append('g');
                result.addError(TURKISH_G, 'g');
            } else if (c == TURKISH_G_CAP) {
                sb.append('G');
                result.addError(TURKISH_G_CAP, 'G');
            } else if (c == TURKISH_G2) {
                sb.append('g');
                result.addError(TURKISH_G2, 'g');
            } else if (c == TURKISH_G2_CAP) {
                sb.append('G');
                result.addError(TURKISH_G2_CAP, 'G');
            } else if (c == TURKISH_A) {
                sb.append('a');
                result.addError(TURKISH_A, 'a');
            } else if (c == TURKISH_A_CAP) {
                sb.append('A');
                result.addError(TURKISH_A_CAP, 'A');
            } else if (c == TURKISH_U) {
                sb.append('u');
                result.addError(TURKISH_U, 'u');
            } else if (c == TURKISH_Y) {
                sb.append('y');
                result.addError(TURKISH_Y, 'y');
            } else if (c == TURKISH_Y_CAP) {
                sb.append('Y');
                result.addError(TURKISH_Y_CAP, 'Y');
            } else if (c == TURKISH_U_CAP) {
                sb.append('U');
                result.addError(TURKISH_U_CAP, 'U');
            } else if (c == DOTLESS_I) {
                sb.append('i');
                result.addError(DOTLESS_I, 'i');
            } else if (c == MACRON_A) {
                sb.append('A');
                result.addError(MACRON_A, 'A');
            } else if (c == MACRON_A_SMALL) {
                sb.append('a');
                result.addError(MACRON_A_SMALL, 'a');
            } else if (c == MACRON_I) {
                sb.append('I');
                result.addError(MACRON_I, 'I');
            } else if (c == MACRON_I_SMALL) {
                sb.append('i');
                result.addError(MACRON_I_SMALL, 'i');
            } else {
                // Anything unmatched is dropped and logged with itself as substitute, so
                // isSubstituted is false for it. This includes each half of a surrogate pair, so a
                // character beyond the Basic Multilingual Plane yields two Errors.
                result.addError(c);
            }
        }

        // Only now is the input held in string overwritten; empty input yields an empty string and
        // a Result whose isOk is true.
        result.string = sb.toString();

        return result;
    }

    /**
     * Unlike filterWithResult, this drops nothing: characters without a case pass through
     * unchanged and unlogged, and each case writes exactly one character, so the output has the
     * input's length.
     */
    public static Result substituteKzWithResult(String str) {
        Result result = new Result(str);

        if (str == null) {
            return result;
        }

        StringBuilder sb = new StringBuilder(str.length());

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            // Each case writes one lookalike letter and logs the pair; for example "қаз" becomes
            // "каз" with one Error. Distinct inputs can share an output, since Ү and Ұ both become
            // 'Y' and Һ and һ both become 'h'.
            switch (c) {
                case 'І':
                    sb.append('I');
                    result.addError('І', 'I');
                    break;
                case 'і':
                    sb.append('i');
                    result.addError('і', 'i');
                    break;
                case 'Ғ':
                    sb.append('F');
                    result.addError('Ғ', 'F');
                    break;
                case 'ғ':
                    sb.append('f');
                    result.addError('ғ', 'f');
                    break;
                case 'Қ':
                    sb.append('К');
                    result.addError('Қ', 'К');
                    break;
                case 'қ':
                    sb.append('к');
                    result.addError('қ', 'к');
                    break;
                case 'Ң':
                    sb.append('Н');
                    result.addError('Ң', 'Н');
                    break;
                case 'ң':
                    sb.append('н');
                    result.addError('ң', 'н');
                    break;
                case 'Ү':
                    sb.append('Y');
                    result.addError('Ү', 'Y');
                    break;
                case 'ү':
                    sb.append('у');
                    result.addError('ү', 'у');
                    break;
                case 'Ұ':
                    sb.append('Y');
                    result.addError('Ұ', 'Y');
                    break;
                case 'ұ':
                    sb.append('y');
                    result.addError('ұ', 'y');
                    break;
                case 'Һ':
                    sb.append('h');
                    result.addError('Һ', 'h');
                    break;
                case 'һ':
                    sb.append('h');
                    result.addError('һ', 'h');
                    break;
                case 'Ӊ':
                    sb.append('Н');
                    result.addError('Ӊ', 'Н');
                    break;
                case 'ӊ':
                    sb.append('н');
                    result.addError('ӊ', 'н');
                    break;
                case 'Ә':
                    sb.append('Э');
                    result.addError('Ә', 'Э');
                    break;
                case 'ә':
                    sb.append('э');
                    result.addError('ә', 'э');
                    break;
                case 'Ө':
                    sb.append('О');
                    result.addError('Ө', 'О');
                    break;
                case 'ө':
                    sb.append('о');
                    result.addError('ө', 'о');
                    break;
                // Keeps every other character, including ones filterWithResult would drop, so this
                // method does no cleaning of its own.
                default:
                    sb.append(c);
                    break;
            }
        }

        result.string = sb.toString();
        return result;
    }
}
