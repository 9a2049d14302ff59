/*
 * Checks the two steps of Cp1251Filter: filter keeps Cyrillic, common punctuation, some Latin
 * letters and the Kazakh letters, and replaces, skips or drops other characters, while
 * substituteKz replaces Kazakh letters. Each step lists an error for every character it changes or
 * removes.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

class Cp1251FilterTest {

    @Test
    void kazakhTextBecomesCp1251() {
        String kz = "ҚқҒғҢңҮүҰұҺһӉӊӘәӨөІі";
        // filter runs first, so "…" becomes "..." before the Kazakh letters are replaced.
        Cp1251Filter.Result r = Cp1251Filter.substituteKzWithResult(Cp1251Filter.filter(kz + " Алма-Ата №1…"));
        // escapes tell Cyrillic К, к, Н, н, у, Э, э, О, о from Latin
        String out = "\u041a\u043aFf\u041d\u043dY\u0443Yyhh\u041d\u043d\u042d\u044d\u041e\u043eIi";
        assertEquals(out + " Алма-Ата №1...", r.getString());
        assertTrue(Charset.forName("windows-1251").newEncoder().canEncode(r.getString()));
        // One error per Kazakh letter, in text order, each holding the original letter and its
        // replacement.
        assertEquals(20, r.getErrors().size());
        for (int i = 0; i < 20; i++) {
            assertEquals(kz.charAt(i), r.getErrors().get(i).badChar);
            assertEquals(out.charAt(i), r.getErrors().get(i).substitutedChar);
        }
        assertTrue(Cp1251Filter.substituteKzWithResult("Ok, мир").isOk());
        assertNull(Cp1251Filter.substituteKzWithResult(null).getString());
    }

    @Test
    void filterKeepsSubstitutesAndDrops() {
        String kept = "A~ \t\r\nЁёАя\u00a0№®©™–—§«»•“”’‘€éèöÖ£ІіҒғҰұҚқҢңҮүҺһӘәӨөӉӊ";
        Cp1251Filter.Result k = Cp1251Filter.filterWithResult(kept);
        // Kazakh letters pass filter unchanged; only substituteKz replaces them.
        assertEquals(kept, k.getString());
        assertTrue(k.isOk());

        // 20 substituted, 2 silently skipped, then 6 dropped (range edges and a surrogate pair)
        String bad = "\u2212\u0130\u2026şŞğĞǵǴáÁüÜýÝıĀāĪī\u0098\u02dc\u007f\u0400\u0450ä\uD83D\uDE00";
        Cp1251Filter.Result r = Cp1251Filter.filterWithResult("a" + bad + "z");
        assertEquals("a-I...sSgGgGaAuUyYiAaIiz", r.getString());
        assertFalse(r.isOk());
        StringBuilder bads = new StringBuilder(), subs = new StringBuilder(), kinds = new StringBuilder();
        for (Cp1251Filter.Error e : r.getErrors()) {
            bads.append(e.badChar);
            subs.append(e.substitutedChar);
            kinds.append(e.isSilentlySkipped() ? 'k' : e.isSubstituted() ? 's' : 'd');
        }
        assertEquals(bad, bads.toString());
        // A substituted error holds the first replacement character ('.' for the ellipsis that
        // yields "..."), a silently skipped one holds '\0' and a dropped one holds the character
        // itself.
        assertEquals("-I.sSgGgGaAuUyYiAaIi\0\0" + bad.substring(22), subs.toString());
        assertEquals("s".repeat(20) + "kk" + "d".repeat(6), kinds.toString());

        assertNull(Cp1251Filter.filter(null));
        // Null gives null text yet an ok result.
        assertTrue(Cp1251Filter.filterWithResult(null).isOk());
        assertEquals("", Cp1251Filter.filter(""));
    }
}
