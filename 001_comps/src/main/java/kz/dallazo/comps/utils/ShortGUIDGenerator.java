/*
 * Builds short unique keys from a 77-character binary string and passes that string to
 * ShortGUIDSymbols.translate. The string joins 32 bits of the host IPv4 address, 35 bits of whole
 * seconds since START and 10 random bits. The address part is worked out once in the constructor.
 * generateKey remembers which random values it has already used in the current second, so one
 * instance never repeats a key within that second. getInstance hands out one shared instance.
 */
package kz.dallazo.comps.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Генератор коротких гуидов.
 * 
 * Структура двоичной строки:
 * - ip хоста - 32 бита
 * - секунды с момента START - 35 бит
 * - случайное число - 10 бит
 * 
 * Двоичная строка переводится в символы через ShortGUIDSymbols.
 */

public class ShortGUIDGenerator {

	// нули для дополнения двоичных строк слева
	private final static char[] ZERO_CHARS = new char[] {'0', '0', '0', '0', '0', '0', '0', '0'
			, '0', '0', '0', '0', '0', '0', '0', '0'
			, '0', '0', '0', '0', '0', '0', '0', '0'
			, '0', '0', '0', '0', '0', '0', '0', '0'
			, '0', '0', '0' 
		
	};
	
	/**
	 * дата для отсчета
	 */
	private final static long START = 1149012000000l;
	
	/**
	 * The host address as 32 '0'/'1' characters, with each octet padded to 8 characters.
	 */
	private String ipBin;
	private SecureRandom seeder;
	/**
	 * текущая секунда и ключи, которые пришли за время этой секунды
	 */
	private long curSecs = 0;
	/**
	 * Only the keys matter here: they are the random values already used during curSecs, and the
	 * map is cleared whenever the second changes.
	 */
	private Map<Integer, Boolean> lastGuids = new HashMap<>();

	private static ShortGUIDGenerator generator = null;

	/**
	 * Synchronized so that two threads calling first at the same moment cannot create two
	 * instances; the constructor is also public, and any other instance keeps its own lastGuids.
	 */
	public synchronized static ShortGUIDGenerator getInstance() {
		if (generator == null) {
			generator = new ShortGUIDGenerator();
		}
		return generator;
	}
	
	public ShortGUIDGenerator() {
		byte[] addr = null;
		try {
			// Only the first four bytes are read below; the assert is checked only when assertions
			// are enabled.
			addr = InetAddress.getLocalHost().getAddress();
			assert (addr.length == 4);
		} catch (UnknownHostException e) {
			// ошибка, значит не осилим получить адрес хоста
			// используем нулевой
			addr = new byte[]{0,0,0,0};
		}
		this.ipBin = 
				leftZero(Integer.toBinaryString(byteToInt(addr[0])),8) +
				leftZero(Integer.toBinaryString(byteToInt(addr[1])),8) +
				leftZero(Integer.toBinaryString(byteToInt(addr[2])),8) +
				leftZero(Integer.toBinaryString(byteToInt(addr[3])),8);
		
		seeder = new SecureRandom();
	}
	
	/**
	 * Pads str on the left with zeros up to len; len may be at most 35, the size of ZERO_CHARS.
	 * For example, ("101", 8) gives "00000101".
	 */
	private String leftZero(String str, int len) {
		assert (len<=ZERO_CHARS.length);
		assert (str.length()<=len);
		
		String result;
		if (str.length() < len) {
			result = new String(ZERO_CHARS, 0, len-str.length())+str;
		} else
			result = str;
		
		return result;
	}

	/**
	 * Maps a signed byte from -128..127 to 0..255; for example, -64 becomes 192.
	 */
	private int byteToInt(byte j) {
		int p;
		if (j >= 0)
			p = j;
		else
			p = j+256;
		return p;
	}

	/**
	 * Picks a random value from 0..1023 and accepts it if a new second has started or the value is
	 * unused in this second. Once more than 800 values are used and a repeat comes up, it waits
	 * until the next second boundary before retrying.
	 */
	public synchronized String generateKey() {
		int next;
		long secs;
		while(true) {
			next = seeder.nextInt(1024);
			secs = (System.currentTimeMillis() - START) / 1000;
			if (secs != curSecs) {
				// сменилась секунда
				curSecs = secs;
				lastGuids.clear();
				lastGuids.put(next, true);
				break;
			} else {
	            if (lastGuids.get(next) == null) {
	            	lastGuids.put(next, true);
	            	break;
	            } else {
	            	if (lastGuids.size() > 800) {
	            		// ключи кончаются, придется ждать, да
	        			long curMills = System.currentTimeMillis();
	        			// The start of the next second on this scale; for example, secs=10 gives
	        			// START+11000.
	        			long nextMills = START + (secs+1)*1000;
	        			if (nextMills > curMills) {
		        			synchronized (this) {
								try {
									long waitMills = nextMills - curMills;
						            // wait releases this object's monitor for at most waitMills
						            // milliseconds, so the loop resumes once the second has rolled
						            // over.
						            wait(waitMills);
							    } catch (InterruptedException ignored) {
								}
		        			}
	        			}
	            	}
	            }
			}
		} 
		
		// next is below 1024 and so fits in 10 bits; secs is padded to 35 bits, giving the order
		// ip, seconds, random.
		String nextStr = leftZero(Integer.toBinaryString(next), 10);
		String secsStr = leftZero(Long.toBinaryString(secs), 35);
		
		String binaryString = ipBin+secsStr+nextStr;
		
		return ShortGUIDSymbols.translate(binaryString);

	}
	
	
	
	
	/**
	 * Prints 2048 keys; with only 1024 random values per second, the run must cross into later
	 * seconds and exercises the waiting branch.
	 */
	public static void main(String[] args) {
		try {
			ShortGUIDGenerator gg = ShortGUIDGenerator.getInstance();
			for(int i=0; i<2048; i++) {
				System.out.println(gg.generateKey());
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
