/*
 * Checks that ShortGUIDGenerator keys are 16 uppercase base-32 symbols: the host's IPv4 address,
 * the seconds since START, then a random tail. It also checks that repeated calls give distinct
 * keys. The expected parts are rebuilt here with the same encoding and compared slice by slice.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ShortGUIDGeneratorTest {

    /**
     * Millisecond start point the key's seconds are counted from, needed to check symbols 7 to 13.
     */
    private static final long START = 1149012000000L;

    /**
     * Long.toString in radix 32 uses 0-9 and a-v; the result is uppercased and left-padded with
     * zeros to 7 symbols, and 32^7 is 2^35, so 7 symbols hold 35 bits.
     */
    private static String symbols(long value) {
        String s = Long.toString(value, 32).toUpperCase();
        return "0".repeat(7 - s.length()) + s;
    }

    @Test
    void keysAreSixteenSymbolsThatDiffer() {
        byte[] a;
        try {
            a = InetAddress.getLocalHost().getAddress();
        } catch (UnknownHostException e) {
            a = new byte[4];
        }
        // Each byte is masked with 0xFF so negative bytes don't sign-extend, e.g. byte -64 becomes
        // 192; the first mask is 0xFFL so the shift by 24 stays a positive long.
        long ip = (a[0] & 0xFFL) << 24 | (a[1] & 0xFF) << 16 | (a[2] & 0xFF) << 8 | (a[3] & 0xFF);
        // 3 padding zeros and the 32 address bits make 7 symbols, the 35 bits of seconds 7 more,
        // the 10 random bits the last 2
        String host = symbols(ip);
        ShortGUIDGenerator generator = new ShortGUIDGenerator();
        Set<String> keys = new HashSet<>();
        // from is taken before the first key and the upper bound after each key, so the key's
        // seconds must fall between them.
        long from = (System.currentTimeMillis() - START) / 1000;
        // more keys than one second's 1024 random values
        for (int i = 0; i < 1100; i++) {
            String key = generator.generateKey();
            assertTrue(key.matches("[0-9A-V]{16}"), key);
            assertEquals(host, key.substring(0, 7), key);
            long secs = Long.parseLong(key.substring(7, 14), 32);
            assertTrue(secs >= from && secs <= (System.currentTimeMillis() - START) / 1000, key);
            keys.add(key);
        }
        // All 1100 keys landing in the set proves that none repeated.
        assertEquals(1100, keys.size());
    }
}
