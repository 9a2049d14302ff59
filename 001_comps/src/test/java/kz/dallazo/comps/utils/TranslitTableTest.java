/*
 * Tests TranslitTable's Russian-to-Latin transliteration, its ASCII check and its keyboard-layout
 * correction. It also tests HTTPHeaderUtils.formatContentDisposition, which puts a transliterated
 * file name and its percent-encoded UTF-8 form in one header.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TranslitTableTest {

    @Test
    void contentDispositionCarriesTranslitAndEncodedName() throws Exception {
        // Spaces become '_' in both names, and the original name is percent-encoded byte by byte
        // after "utf-8''".
        assertEquals("attachment; filename=\"Otchet_za_may.pdf\"; filename*=utf-8''"
                + "%D0%9E%D1%82%D1%87%D1%91%D1%82_%D0%B7%D0%B0_%D0%BC%D0%B0%D0%B9.pdf",
                HTTPHeaderUtils.formatContentDisposition("attachment", "Отчёт за май.pdf"));
    }

    @Test
    void transliterationFollowsWordRules() {
        // Е/Ё give ye/yo only after a word start, Ь an apostrophe only before a word end
        assertEquals("Yolka i yel',yozh.Yel'\"yozh-yel' Med",
                TranslitTable.transliterateString("Ёлка и ель,ёж.Ель\"ёж-ель Мёд"));
        // Ъ is dropped and Й gives y; Ь gives an apostrophe before a word end in either case, but
        // none inside a word, as "bolshoy" shows.
        assertEquals("podezd bolshoy Kon'. SOL'-sol'", TranslitTable.transliterateString("подъезд большой Конь. СОЛЬ-соль"));
        // Multi-letter results capitalise only their first letter, even inside an all-capitals
        // word.
        assertEquals("Shchi ZhKhTsCh Yu Ya", TranslitTable.transliterateString("Щи ЖХЦЧ Ю Я"));
        // ASCII passes, other non-ASCII becomes ?
        assertEquals("No.1 ?azan ?", TranslitTable.transliterateString("No.1 Қazan ü"));
    }

    @Test
    void isAsciiStopsAt0x80() {
        assertTrue(TranslitTable.isAscii(""));
        // U+007F still counts as ASCII; U+0080 is the first char that does not.
        assertTrue(TranslitTable.isAscii("a ~\u007f"));
        assertFalse(TranslitTable.isAscii("abc\u0080"));
        assertFalse(TranslitTable.isAscii("ok й"));
    }

    @Test
    void correctKbdLayoutSwapsBothCases() {
        // Each Latin key maps to the Cyrillic letter on the same key of the other layout, in both
        // cases.
        assertEquals("Привет поки ввам", TranslitTable.correctKbdLayout("Ghbdtn gjrb ddfv"));
        // Punctuation keys map too, while digits, spaces and chars already Cyrillic pass through
        // unchanged.
        assertEquals("ХЪЖЭБЮхъжэбю 123 Й/", TranslitTable.correctKbdLayout("{}:\"<>[];',. 123 Й/"));
    }
}
