/*
 * Tests RangeCache, a store of item lists keyed by inclusive integer ranges, through add, find,
 * size and clean. Each item string names its own index, so a find result can be compared with a
 * freshly built list. found asserts a complete hit and returns its list, and gaps asserts a miss
 * and renders the absent ranges as text. size counts stored ranges, so it shows when adds join or
 * stay apart.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RangeCacheTest {

    /**
     * Appends each index from beg to end inclusive to p, so items("a", 0, 2) gives a0, a1, a2; the
     * inclusive end matches the cache's inclusive ranges.
     */
    private static List<String> items(String p, int beg, int end) {
        List<String> l = new ArrayList<>();
        for (int i = beg; i <= end; i++) l.add(p + i);
        return l;
    }

    /**
     * Fails unless the cache covers all of beg..end, then returns the served list.
     */
    private static List<String> found(RangeCache<String> c, int beg, int end) {
        RangeCache.FindResult<String> r = c.find(beg, end);
        assertTrue(r.isComplete());
        return r.getList();
    }

    /**
     * On a miss the list is null and the absent parts come as ranges; each is written as
     * "beg..end" plus a space, and trim drops only the last space.
     */
    private static String gaps(RangeCache<String> c, int beg, int end) {
        RangeCache.FindResult<String> r = c.find(beg, end);
        assertFalse(r.isComplete());
        assertNull(r.getList());
        StringBuilder sb = new StringBuilder();
        for (RangeCache.Range<String> g : r.getAbsentParts()) sb.append(g.getBeg()).append("..").append(g.getEnd()).append(' ');
        return sb.toString().trim();
    }

    @Test
    void adjacentAddsJoinAndFindServesParts() {
        RangeCache<String> c = new RangeCache<>();
        c.add(0, 4, items("a", 0, 4));
        c.add(6, 9, items("a", 6, 9));
        // 0..4 and 6..9 leave index 5 uncovered, so they stay two ranges.
        assertEquals(2, c.size());
        // fills the one-item gap, so both neighbours join it
        c.add(5, 5, items("a", 5, 5));
        assertEquals(1, c.size());
        assertEquals(items("a", 0, 9), found(c, 0, 9));
        assertEquals(items("a", 0, 3), found(c, 0, 3));
        assertEquals(items("a", 6, 9), found(c, 6, 9));
        // 2..7 crosses both former seams, at 4/5 and 5/6, so it passes only if the joined range
        // serves one contiguous list.
        assertEquals(items("a", 2, 7), found(c, 2, 7));
    }

    @Test
    void gapsAreKeptInOrderAndReportedAsAbsentParts() {
        RangeCache<String> c = new RangeCache<>();
        c.add(3, 9, items("a", 3, 9));
        c.add(20, 24, items("a", 20, 24));
        c.add(12, 14, items("a", 12, 14));
        c.add(30, 31, items("a", 30, 31));
        // Added out of order, the four ranges stay separate because each pair leaves a hole:
        // 10..11, 15..19 and 25..29.
        assertEquals(4, c.size());
        assertEquals(items("a", 12, 14), found(c, 12, 14));
        assertEquals(items("a", 30, 31), found(c, 30, 31));
        // 4..22 starts inside 3..9 and ends inside 20..24, so only holes between stored ranges are
        // reported; querying before the first range gives 0..2, and past the last gives 32..40.
        assertEquals("10..11 15..19", gaps(c, 4, 22));
        assertEquals("0..2 10..11", gaps(c, 0, 12));
        assertEquals("15..19 25..29 32..40", gaps(c, 13, 40));
        assertEquals("25..29", gaps(c, 25, 29));
        c.clean();
        assertEquals(0, c.size());
        assertEquals("0..4", gaps(c, 0, 4));
    }

    @Test
    void overlappingAddsReplaceTheirItems() {
        RangeCache<String> c = new RangeCache<>();
        c.add(10, 19, items("a", 10, 19));
        c.add(22, 24, items("a", 22, 24));
        c.add(30, 34, items("a", 30, 34));
        // spans all three: keeps the head of the first and the tail of the last
        c.add(18, 31, items("b", 18, 31));
        // Later adds overwrite inside the joined range: c replaces a13..a15, d stretches the start
        // below 10, e joins because 7 is next to 8, and a12 survives between d and c.
        c.add(13, 15, items("c", 13, 15));
        c.add(8, 11, items("d", 8, 11));
        c.add(5, 7, items("e", 5, 7));
        List<String> want = items("e", 5, 7);
        want.addAll(items("d", 8, 11));
        want.add("a12");
        want.addAll(items("c", 13, 15));
        want.addAll(items("a", 16, 17));
        want.addAll(items("b", 18, 31));
        want.addAll(items("a", 32, 34));
        assertEquals(1, c.size());
        assertEquals(want, found(c, 5, 34));
        // An add covering every stored index replaces all items in one range.
        c.add(0, 40, items("f", 0, 40));
        assertEquals(1, c.size());
        assertEquals(items("f", 0, 40), found(c, 0, 40));
    }
}
