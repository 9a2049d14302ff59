/*
 * Builds hexadecimal keys from three parts: the low 32 bits of the current millisecond time, a
 * middle part fixed once per instance from the local host address and the instance's identity
 * hash, and a SecureRandom int. Only the middle part can be shortened, so default keys have 8+16+8
 * = 32 digits.
 */
package kz.dallazo.comps.utils;

import java.net.InetAddress;
import java.security.SecureRandom;

public class GUIDGenerator
{
    private SecureRandom seeder;

    private int addrLen = 8;
    private int identityLen = 8;
    private String midValue;
    private StringBuilder buf1 = new StringBuilder(32);
    private StringBuilder buf2 = new StringBuilder(8);

    public GUIDGenerator() throws Exception
    {
        this(0);
    }

    /**
     * @param decreaser number of hex digits dropped from the middle part
     *                  (identity hash first, then host address), at most 16
     */
    public GUIDGenerator(final int decreaser) throws Exception
    {
        // Example: 3 gives identityLen 5 and 29-digit keys; 10 gives identityLen 0, addrLen 6 and
        // 22 digits. Values above 16 act as 16, and values below 1 change nothing.
        int decr = decreaser > 16 ? 16 : decreaser;

        if (decr > 0)
        {
            if (decr <= 8)
                identityLen -= decr;
            else
            {
                identityLen = 0;
                addrLen -= decr - 8;
            }
        }

        buf1.setLength(0);
        byte[] addr = InetAddress.getLocalHost().getAddress();

        if (addrLen > 0)
            buf1.append(toHex(toInt(addr), addrLen));

        if (identityLen > 0)
            buf1.append(toHex(System.identityHashCode(this), identityLen));

        midValue = buf1.toString();
        seeder = new SecureRandom();
    }

    public String generateKey()
    {
        // buf1 and buf2 are reused by each call, so calls on one instance must not overlap across
        // threads.
        buf1.setLength(0);
        buf1.append(toHex((int)(System.currentTimeMillis() & 0xffffffffL), 8));
        buf1.append(midValue);
        buf1.append(toHex(seeder.nextInt(), 8));
        return buf1.toString();
    }

    private String toHex(int value, final int length)
    {
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        buf2.setLength(0);
        // Emits the low length hex digits, most significant first: toHex(0x12345678, 4) gives
        // "5678".
        int shift = (length - 1) << 2;
        int i = -1;

        while (++i < length)
        {
            buf2.append(hexDigits[(value >> shift) & 0x0f]);
            value = value << 4;
        }

        return buf2.toString();
    }

    private static int toInt(final byte[] bytes)
    {
        int value = 0;
        int i = -1;

        while (++i < bytes.length)
        {
            // Bytes are packed big-endian, so a 4-byte IPv4 address fills the int exactly, while
            // for a 16-byte address only the last four bytes remain.
            value <<= 8;
            int b = bytes[i] & 0xff;
            value |= b;
        }
        return value;
    }

    public static void main(final String[] args) 
    {
        try 
        {
			GUIDGenerator gg = new GUIDGenerator();

			for (int i = 0; i < 100; i++) 
			{
				System.out.println(gg.generateKey());
			}
        }
        catch (Exception e) 
        {
			e.printStackTrace();
		}
    }
}
