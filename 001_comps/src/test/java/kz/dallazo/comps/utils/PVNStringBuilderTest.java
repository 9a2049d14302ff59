/*
 * Checks PVNStringBuilder's chained appenders. j writes JSON fields separated by commas, s appends
 * with a leading space, and i appends only when its flag is true. d appends a value followed by
 * the delimiter, and dr, ddr and wod trim the trailing delimiter. The static concat methods join
 * lists and arrays into one string.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PVNStringBuilderTest {

	@Test
	void buildsJsonObject() {
		// Strings are trimmed and escaped, while a value starting with { goes in raw as an object.
		// A BigDecimal and a large double print as plain digits. A list element of a type j does
		// not handle prints as "Unknown type". dr removes the last comma before the closing brace.
		PVNStringBuilder sb = PVNStringBuilder.sb("{")
				.j("s", " a\"b\\c/d\ne\tf ")
				.j("o", " {\"x\":1} ")
				.j("n", (String) null)
				.j("i", 5).j("l", 7L).j("b", true)
				.j("bd", new BigDecimal("1E+3")).j("bn", (BigDecimal) null)
				.j("dbl", 1e20).j("dec", 0.1)
				.j("list", List.of(1, "x\"\\", new BigDecimal("2.50"), 3L))
				.j("empty", List.of())
				.dr().a("}");
		assertEquals("{\"s\":\"a\\\"b\\\\c\\/d\\ne\\tf\",\"o\":{\"x\":1},\"n\":null,"
				+ "\"i\":5,\"l\":7,\"b\":true,\"bd\":1000,\"bn\":null,"
				+ "\"dbl\":100000000000000000000,\"dec\":0.1,"
				+ "\"list\":[1,\"x\\\"\\\\\",2.50,\"Unknown type\"],\"empty\":[]}", sb.str());
		// NaN has no plain-digit form, so j throws NumberFormatException.
		assertThrows(NumberFormatException.class, () -> PVNStringBuilder.sb().j("x", Double.NaN));
	}

	@Test
	void appendsPlainSpacedAndConditional() {
		PVNStringBuilder inner = PVNStringBuilder.sb("in");
		// s prepends a space and a appends directly. i(false, ...) adds nothing, even with format
		// arguments.
		PVNStringBuilder sb = PVNStringBuilder.sb("%s-%03d", "a", 7)
				.s(1).s('c').s("y%d", 2).s(inner).a(inner)
				.i(true, "+").i(false, "-").i(true, "%d", 3).i(false, "%d", 4);
		assertEquals("a-007 1 c y2 inin+3", sb.str());
	}

	@Test
	void delimitedValuesAndTrims() {
		// Each array element gets its own delimiter, and a null element prints as "null".
		PVNStringBuilder sb = new PVNStringBuilder("; ")
				.d("a").d(1).d(2L).d(new int[] { 3, 4 }).d(new long[] { 5 })
				.ld(List.of("x")).d("%s!", "f").d(new Object[] { null });
		assertEquals("a; 1; 2; 3; 4; 5; x; f!; null", sb.toStringWod());
		assertEquals("a; 1; 2; 3; 4; 5; x; f!; null", sb.wod());
		// wod trims only the result; the buffer keeps the delimiter
		assertEquals("a; 1; 2; 3; 4; 5; x; f!; null; ", sb.str());
		// switchDelimiter returns the delimiter it replaces.
		assertEquals("; ", sb.switchDelimiter("|"));
		// f empties the buffer, and ddr appends the elements and drops the final delimiter, which
		// gives "p|8|9".
		sb.f().d("p").ddr(new int[] { 8, 9 });
		assertEquals("p|8|9", sb.str());
		// a buffer shorter than the delimiter is left as it is
		assertEquals("q", new PVNStringBuilder("--").a("q").dr().str());
		assertEquals("q", new PVNStringBuilder("--").a("q").wod());
		// An empty delimiter leaves dr nothing to remove.
		assertEquals("a", new PVNStringBuilder("").d("a").dr().str());
	}

	@Test
	void concatJoinsValues() {
		// Without a delimiter argument, a comma is used. Nulls print as "null", and empty input
		// gives an empty string.
		assertEquals("a-b", PVNStringBuilder.concat("-", List.of("a", "b")));
		assertEquals("a,null", PVNStringBuilder.concat(Arrays.asList("a", null)));
		assertEquals("x::y", PVNStringBuilder.concat("::", new String[] { "x", "y" }));
		assertEquals("1,2", PVNStringBuilder.concat(new int[] { 1, 2 }));
		assertEquals("3 4", PVNStringBuilder.concat(" ", new long[] { 3, 4 }));
		assertEquals("", PVNStringBuilder.concat("--", new String[0]));
		assertEquals("", PVNStringBuilder.concat(new long[0]));
	}
}
