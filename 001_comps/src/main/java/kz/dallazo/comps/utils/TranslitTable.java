/*
 * Converts Cyrillic text to Latin letters and remaps text typed in the wrong keyboard layout,
 * using two static maps that are filled once in the static initializer and only read afterwards.
 * transliterateString spells е, ё and the soft sign according to their position in the word. It
 * sends every other non-ASCII character through transliterateChar, which looks it up in
 * TRANSLIT_TABLE. correctKbdLayout swaps characters through KBD_TABLE, and isAscii is a standalone
 * check.
 */
package kz.dallazo.comps.utils;

import java.util.HashMap;
import java.util.Map;

public class TranslitTable {

    /**
     * Maps each Cyrillic letter to its Latin spelling. Е, е, Ё and ё have no entry because
     * transliterateString spells them by position, so transliterateChar on them returns "?". Ъ
     * maps to an empty string and so disappears from the output.
     */
    private final static Map<Character, String> TRANSLIT_TABLE = new HashMap<Character, String>();
    /**
     * Keyed by the character a key produces in the Latin QWERTY layout, with the Cyrillic letter
     * the same key produces in the Russian layout as the value. Lowercase and shifted keys are
     * separate entries, and unlisted characters such as digits have no mapping.
     */
    private final static Map<Character, Character> KBD_TABLE;

    static {
        //Russian letters, upper and lower case
        TRANSLIT_TABLE.put('А', "A"); // U+0410
        TRANSLIT_TABLE.put('а', "a"); // U+0430
        TRANSLIT_TABLE.put('Б', "B"); // U+0411
        TRANSLIT_TABLE.put('б', "b"); // U+0431
        TRANSLIT_TABLE.put('В', "V"); // U+0412
        TRANSLIT_TABLE.put('в', "v"); // U+0432
        TRANSLIT_TABLE.put('Г', "G"); // U+0413
        TRANSLIT_TABLE.put('г', "g"); // U+0433
        TRANSLIT_TABLE.put('Д', "D"); // U+0414
        TRANSLIT_TABLE.put('д', "d"); // U+0434
        TRANSLIT_TABLE.put('Ж', "Zh"); // U+0416
        TRANSLIT_TABLE.put('ж', "zh"); // U+0436
        TRANSLIT_TABLE.put('З', "Z"); // U+0417
        TRANSLIT_TABLE.put('з', "z"); // U+0437
        TRANSLIT_TABLE.put('И', "I"); // U+0418
        TRANSLIT_TABLE.put('и', "i"); // U+0438
        TRANSLIT_TABLE.put('Й', "Y"); // U+0419
        TRANSLIT_TABLE.put('й', "y"); // U+0439
        TRANSLIT_TABLE.put('К', "K"); // U+041A
        TRANSLIT_TABLE.put('к', "k"); // U+043A
        TRANSLIT_TABLE.put('Л', "L"); // U+041B
        TRANSLIT_TABLE.put('л', "l"); // U+043B
        TRANSLIT_TABLE.put('М', "M"); // U+041C
        TRANSLIT_TABLE.put('м', "m"); // U+043C
        TRANSLIT_TABLE.put('Н', "N"); // U+041D
        TRANSLIT_TABLE.put('н', "n"); // U+043D
        TRANSLIT_TABLE.put('О', "O"); // U+041E
        TRANSLIT_TABLE.put('о', "o"); // U+043E
        TRANSLIT_TABLE.put('П', "P"); // U+041F
        TRANSLIT_TABLE.put('п', "p"); // U+043F
        TRANSLIT_TABLE.put('Р', "R"); // U+0420
        TRANSLIT_TABLE.put('р', "r"); // U+0440
        TRANSLIT_TABLE.put('С', "S"); // U+0421
        TRANSLIT_TABLE.put('с', "s"); // U+0441
        TRANSLIT_TABLE.put('Т', "T"); // U+0422
        TRANSLIT_TABLE.put('т', "t"); // U+0442
        TRANSLIT_TABLE.put('У', "U"); // U+0423
        TRANSLIT_TABLE.put('у', "u"); // U+0443
        TRANSLIT_TABLE.put('Ф', "F"); // U+0424
        TRANSLIT_TABLE.put('ф', "f"); // U+0444
        TRANSLIT_TABLE.put('Х', "Kh"); // U+0425
        TRANSLIT_TABLE.put('х', "kh"); // U+0445
        TRANSLIT_TABLE.put('Ц', "Ts"); // U+0426
        TRANSLIT_TABLE.put('ц', "ts"); // U+0446
        TRANSLIT_TABLE.put('Ч', "Ch"); // U+0427
        TRANSLIT_TABLE.put('ч', "ch"); // U+0447
        TRANSLIT_TABLE.put('Ш', "Sh"); // U+0428
        TRANSLIT_TABLE.put('ш', "sh"); // U+0448
        TRANSLIT_TABLE.put('Щ', "Shch"); // U+0429
        TRANSLIT_TABLE.put('щ', "shch"); // U+0449
        TRANSLIT_TABLE.put('Ъ', ""); // U+042A
        TRANSLIT_TABLE.put('ъ', ""); // U+044A
        TRANSLIT_TABLE.put('Ы', "Y"); // U+042B
        TRANSLIT_TABLE.put('ы', "y"); // U+044B
        TRANSLIT_TABLE.put('Ь', "'"); // U+042C
        TRANSLIT_TABLE.put('ь', "'"); // U+044C
        TRANSLIT_TABLE.put('Э', "E"); // U+042D
        TRANSLIT_TABLE.put('э', "e"); // U+044D
        TRANSLIT_TABLE.put('Ю', "Yu"); // U+042E
        TRANSLIT_TABLE.put('ю', "yu"); // U+044E
        TRANSLIT_TABLE.put('Я', "Ya"); // U+042F
        TRANSLIT_TABLE.put('я', "ya"); // U+044F
        //end of Russian letters

        //english to russian mapping
        KBD_TABLE = new HashMap<Character, Character>();

        KBD_TABLE.put('q','й');
        KBD_TABLE.put('w','ц');
        KBD_TABLE.put('e','у');
        KBD_TABLE.put('r','к');
        KBD_TABLE.put('t','е');
        KBD_TABLE.put('y','н');
        KBD_TABLE.put('u','г');
        KBD_TABLE.put('i','ш');
        KBD_TABLE.put('o','щ');
        KBD_TABLE.put('p','з');
        KBD_TABLE.put('[','х');
        KBD_TABLE.put(']','ъ');

        KBD_TABLE.put('a','ф');
        KBD_TABLE.put('s','ы');
        KBD_TABLE.put('d','в');
        KBD_TABLE.put('f','а');
        KBD_TABLE.put('g','п');
        KBD_TABLE.put('h','р');
        KBD_TABLE.put('j','о');
        KBD_TABLE.put('k','л');
        KBD_TABLE.put('l','д');
        KBD_TABLE.put(';','ж');
        KBD_TABLE.put('\'','э');

        KBD_TABLE.put('z','я');
        KBD_TABLE.put('x','ч');
        KBD_TABLE.put('c','с');
        KBD_TABLE.put('v','м');
        KBD_TABLE.put('b','и');
        KBD_TABLE.put('n','т');
        KBD_TABLE.put('m','ь');
        KBD_TABLE.put(',','б');
        KBD_TABLE.put('.','ю');

        //SHIFT
        KBD_TABLE.put('Q','Й');
        KBD_TABLE.put('W','Ц');
        KBD_TABLE.put('E','У');
        KBD_TABLE.put('R','К');
        KBD_TABLE.put('T','Е');
        KBD_TABLE.put('Y','Н');
        KBD_TABLE.put('U','Г');
        KBD_TABLE.put('I','Ш');
        KBD_TABLE.put('O','Щ');
        KBD_TABLE.put('P','З');
        KBD_TABLE.put('{','Х');
        KBD_TABLE.put('}','Ъ');

        KBD_TABLE.put('A','Ф');
        KBD_TABLE.put('S','Ы');
        KBD_TABLE.put('D','В');
        KBD_TABLE.put('F','А');
        KBD_TABLE.put('G','П');
        KBD_TABLE.put('H','Р');
        KBD_TABLE.put('J','О');
        KBD_TABLE.put('K','Л');
        KBD_TABLE.put('L','Д');
        KBD_TABLE.put(':','Ж');
        KBD_TABLE.put('"','Э');

        KBD_TABLE.put('Z','Я');
        KBD_TABLE.put('X','Ч');
        KBD_TABLE.put('C','С');
        KBD_TABLE.put('V','М');
        KBD_TABLE.put('B','И');
        KBD_TABLE.put('N','Т');
        KBD_TABLE.put('M','Ь');
        KBD_TABLE.put('<','Б');
        KBD_TABLE.put('>','Ю');
    }

    /**
     * Returns "?" for any character without an entry, including Latin or other non-Cyrillic
     * characters passed here directly.
     */
    public static String transliterateChar(Character source){
        String result = TRANSLIT_TABLE.get(source);
        if(result != null){
            return result;
        } else {
            return "?";
        }
    }

    /**
     * Walks source once, copying characters up to U+007F unchanged and spelling the others by the
     * rules below or by the table. source must be non-null. The builder starts at 1.4 times the
     * input length, leaving room for letters that expand to two or four Latin characters.
     */
    public static String transliterateString(String source){
        int sourceLen = source.length();
        StringBuilder sb = new StringBuilder(sourceLen * 14 / 10);
        char c;
        for (int i=0; i < sourceLen; i++) {
            c = source.charAt(i);
            if (c > '\u007F') {
                if (c == 'е' || c == 'Е' || c == 'ё' || c == 'Ё'){
                    // At the start of the text, or after a space, quote, period, comma or hyphen,
                    // е and ё get a leading y, so "Ель" starts with "Ye". Elsewhere both become a
                    // plain e, so "лёд" gives "led".
                    if (i==0 ||
                            source.charAt(i - 1) == ' ' ||
                            source.charAt(i - 1) == '"' ||
                            source.charAt(i - 1) == '.' ||
                            source.charAt(i - 1) == ',' ||
                            source.charAt(i - 1) == '-'
                            ){
                        if (c == 'е' ){
                            sb.append("ye");
                            continue;
                        }
                        if(c == 'Е' ){
                            sb.append("Ye");
                            continue;
                        }
                        if(c == 'ё' ){
                            sb.append("yo");
                            continue;
                        }
                        if(c == 'Ё' ){
                            sb.append("Yo");
                            continue;
                        }
                    } else {
                        if(c == 'е' || c == 'ё' ){
                            sb.append("e");
                            continue;
                        }
                        if(c == 'Е' || c == 'Ё'){
                            sb.append("E");
                            continue;
                        }

                    }
                }
                // soft sign is kept only at the end of a word, otherwise dropped
                if(c == 'ь' || c == 'Ь'){
                    // The end-of-word test checks the next character against the same delimiters
                    // used for е, and it checks the bound first so the last character never reads
                    // past the end; "Ель" thus ends as "Yel'".
                    if( i>=sourceLen - 1 ||
                            source.charAt(i + 1) == ' ' ||
                            source.charAt(i + 1) == '"' ||
                            source.charAt(i + 1) == '.' ||
                            source.charAt(i + 1) == ',' ||
                            source.charAt(i + 1) == '-'
                            ){
                        sb.append("'");
                    }
                    // continue bypasses transliterateChar, so the table's "'" entry for Ь and ь is
                    // never reached from this method.
                    continue;
                }

                // Any other non-ASCII character missing from the table, such as a Cyrillic letter
                // outside the Russian alphabet, becomes "?".
                sb.append(transliterateChar(c));
            }else{
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * True when every char is below U+0080, so an empty string is true; source must be non-null.
     */
    public static boolean isAscii(String source){
        boolean isAscii = true;
        int sourceLen = source.length();
        char c;
        for (int i=0; i < sourceLen; i++) {
            c = source.charAt(i);
            if (c >= '\u0080') {
                isAscii = false;
                break;
            }
        }
        return isAscii;
    }


    //heuristically restore keyboard layout typos by auto-swapping (eng / rus. keyboard layouts)
    //for example, for wrong input "gjrb ddfv" we get "поки ввам"
    public static String correctKbdLayout(String source) {
        // Every character with a KBD_TABLE entry is swapped regardless of context, so genuine
        // Latin words are converted too. For example, "ghbdtn" becomes "привет" and "Ghbdtn"
        // becomes "Привет", while Cyrillic letters, digits and spaces pass through unchanged.
        StringBuilder sb = new StringBuilder();

        int sourceLen = source.length();
        char enCh;

        for (int i=0; i < sourceLen; i++) {
            enCh = source.charAt(i);
            Character ruCh = KBD_TABLE.get(enCh);

            if(ruCh == null){
                sb.append(enCh);
            } else {
                sb.append(ruCh);
            }
        }

        return sb.toString();
    }

}
