/*
 * Checks the 32-digit uppercase hex keys from GUIDGenerator. A key holds 8 digits of the clock's
 * low 32 bits, 8 of the host IPv4 address, 8 of the generator's identity hash code and then digits
 * that differ per key. The second test shows that the int constructor argument removes that many
 * digits, first from the identity part and then from the host part.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GUIDGeneratorTest {

    private static String host() throws Exception {
        int ip = 0;
        for (byte b : InetAddress.getLocalHost().getAddress()) ip = ip << 8 | (b & 0xFF);
        return String.format("%08X", ip);
    }

    @Test
    void keysAreTimeHostIdentityAndRandomHex() throws Exception {
        String host = host();
        GUIDGenerator g = new GUIDGenerator();
        String id = String.format("%08X", System.identityHashCode(g));
        long from = System.currentTimeMillis();
        Set<String> keys = new HashSet<>();
        for (int i = 0; i < 5000; i++) {
            String key = g.generateKey();
            assertTrue(key.matches("[0-9A-F]{32}"), key);
            assertEquals(host + id, key.substring(8, 24), key);
            // the time part is the low 32 bits of the clock, so compare modulo 2^32
            long t = Long.parseLong(key.substring(0, 8), 16);
            // The time part may trail the start only by the elapsed milliseconds, once wrap-around
            // is allowed for.
            assertTrue(((t - from) & 0xFFFFFFFFL) <= System.currentTimeMillis() - from, key);
            keys.add(key);
        }
        // All 5000 keys are distinct even though they share the time, host and identity parts.
        assertEquals(5000, keys.size());
    }

    @Test
    void decreaserDropsIdentityThenHostDigits() throws Exception {
        String host = host();
        // Five removed digits give a length of 27. The identity part keeps its last 3 digits, so
        // positions 8 to 19 hold the 8 host digits plus those 3.
        GUIDGenerator g = new GUIDGenerator(5);
        String key = g.generateKey();
        assertEquals(27, key.length());
        String id = String.format("%08X", System.identityHashCode(g));
        assertEquals(host + id.substring(5), key.substring(8, 19));
        // Twelve removed digits take all 8 identity digits and the first 4 host digits, which
        // leaves length 20 with the last 4 host digits at positions 8 to 12.
        key = new GUIDGenerator(12).generateKey();
        assertEquals(20, key.length());
        assertEquals(host.substring(4), key.substring(8, 12));
        // more than 16 counts as 16: only time and random remain
        assertTrue(new GUIDGenerator(40).generateKey().matches("[0-9A-F]{16}"));
    }
}
