package kz.dallazo.comps.utils;

/**
 * Turns the binary string of ShortGUIDGenerator into symbols: five bits a symbol, the digits then
 * the letters A-V, so 77 bits give 16 symbols.
 */
public class ShortGUIDSymbols {

	private static final String SYMBOLS = "0123456789ABCDEFGHIJKLMNOPQRSTUV";

	/**
	 * The string is left-padded with zeros to a multiple of five, so distinct bits give distinct
	 * symbols.
	 */
	public static String translate(String binaryString) {
		String bits = "0".repeat((5 - binaryString.length() % 5) % 5) + binaryString;
		StringBuilder result = new StringBuilder(bits.length() / 5);
		for (int i = 0; i < bits.length(); i += 5) {
			result.append(SYMBOLS.charAt(Integer.parseInt(bits.substring(i, i + 5), 2)));
		}
		return result.toString();
	}
}
