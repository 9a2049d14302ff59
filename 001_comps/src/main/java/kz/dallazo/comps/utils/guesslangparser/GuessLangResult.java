/*
 * Guesses Russian or English by counting Cyrillic and Latin letters over all processToken calls;
 * other characters and null text change nothing.
 */
package kz.dallazo.comps.utils.guesslangparser;

public class GuessLangResult {

	private float	ruCnt = 0;
	private float	enCnt = 0;

	public void processToken(String text) {
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				// Cyrillic letters U+0410..U+044F, Latin letters a-z and A-Z
				if (ch > '\u040f' && ch < 'ѐ') {
					ruCnt++;
				} else if ((ch > '`' && ch < '{') ||
						   (ch > '@' && ch < '[')) {
					enCnt++;
				}
			}
		}
	}

	public String getLang() {
		// A tie, including no letters at all, gives "ru"; 3 Cyrillic and 1 Latin letters give
		// 0.75, also "ru".
		return (getProbabilityOfRu() >= 0.5f)? "ru" : "en";
	}

	public float getProbabilityOfRu() {
		return (ruCnt == 0 && enCnt == 0)? 0.5f : ruCnt / (ruCnt + enCnt);
	}

	public float getProbabilityOfEn() {
		return (ruCnt == 0 && enCnt == 0)? 0.5f : enCnt / (ruCnt + enCnt);
	}

}
