/*
 * Tests StringKeyResolver, which replaces keys between a start and an end marker with values from
 * a producer function; "${" and "}" are the defaults. Without a producer, the markers are dropped
 * and the key text is kept. A producer returning null leaves the whole marked key in place.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class StringKeyResolverTest {

	/**
	 * The "a${b" key shows that a second start marker inside a key is read as plain key text.
	 */
	private static final Map<String, String> VALUES = Map.of("a", "1", "b", "22", "a${b", "nest");

	@Test
	void defaultMarkers() {
		StringKeyResolver stripping = new StringKeyResolver();
		assertEquals("K and L.", stripping.resolve("${K} and ${L}."));
		StringKeyResolver r = new StringKeyResolver(VALUES::get);
		assertEquals("x 1 y 22 z 1", r.resolve("x ${a} y ${b} z ${a}"));
		// the shared buffer is reset between calls
		assertEquals("1", r.resolve("${a}"));
		assertEquals("no keys", r.resolve("no keys"));
		assertNull(r.resolve(null));
		// keys do not nest, and an unterminated key is kept as it is
		assertEquals("nest}", r.resolve("${a${b}}"));
		assertEquals("open ${a", r.resolve("open ${a"));
		assertEquals("1 and ${b", r.resolve("${a} and ${b"));
	}

	@Test
	void customMarkers() {
		StringKeyResolver r = new StringKeyResolver("{", "}$", VALUES::get);
		// With end marker "}$", "${a}$" keeps its leading "$" and resolves a to 1, while "{a}"
		// lacks a following "$" and is kept unchanged.
		assertEquals("$1-22 {a}", r.resolve("${a}$-{b}$ {a}"));
		assertEquals("KEY!", new StringKeyResolver("<<", ">>").resolve("<<KEY>>!"));
	}

	@Test
	void producerReturningNullKeepsKeys() {
		StringKeyResolver r = new StringKeyResolver(VALUES::get);
		assertEquals("${n} 1 ${n}.", r.resolve("${n} ${a} ${n}."));
		assertEquals("<<n>>", new StringKeyResolver("<<", ">>", k -> null).resolve("<<n>>"));
	}
}
