package kz.dallazo.comps.utils;

/**
 * <p>The StringKeyResolver is designed to replace keys in string values. By default keys stored between "${" and "}" substrings.</p>
 * 
 *
 */
public class StringKeyResolver {
	/**
	 * Shared scratch buffer reused by every resolve call, so one resolver must not be used from
	 * several threads at once.
	 */
	private StringBuilder sb = new StringBuilder();
	private String begOfKey;
	private String endOfKey;
	/**
	 * Cached lengths of the begin and end markers, kept in step by the setters; index arithmetic
	 * in resolve depends on them.
	 */
	private int blen;
	private int elen;
	private StringValueProducer producer;

	/**
	 * Default constructor designed to use "${" and "}" patterns by default and to return all keys by producer without replacement.
	 */
	public StringKeyResolver() {
		setDefaultBNKeys();
		producer = new DefaultValueProducer();
	}

	/**
	 * Constructor designed to use custom pattern substrings and to return all keys by producer without replacement.
	 * @param begOfKey beginning of pattern substring
	 * @param endOfKey ending of pattern substring
	 */
	public StringKeyResolver(String begOfKey, String endOfKey) {
		setBegOfKey(begOfKey);
		setEndOfKey(endOfKey);
		producer = new DefaultValueProducer();
	}

	/**
	 * Constructor designed to use custom pattern substrings and custom producer.
	 * @param begOfKey beginning of pattern substring
	 * @param endOfKey ending of pattern substring
	 * @param producer substrings producer 
	 */
	public StringKeyResolver(String begOfKey, String endOfKey, StringValueProducer producer) {
		setBegOfKey(begOfKey);
		setEndOfKey(endOfKey);
		this.producer = producer;
	}

	/**
	 * Constructor designed to use "${" and "}" patterns by default and custom producer.
	 * @param producer substrings producer
	 */
	public StringKeyResolver(StringValueProducer producer) {
		setDefaultBNKeys();
		this.producer = producer;
	}

	/**
	 * Set beginning and ending of pattern substrings to "${" and "}" respectively. 
	 */
	private void setDefaultBNKeys() {
		setBegOfKey("${");
		setEndOfKey("}");
	}

	/**
	 * Returns beginning of pattern substring
	 * @return beginning of pattern substring
	 */
	public String getBegOfKey() {
		return begOfKey;
	}

	/**
	 * Returns ending of pattern substring
	 * @return ending of pattern substring
	 */
	public String getEndOfKey() {
		return endOfKey;
	}

	/**
	 * Set beginning of pattern substring
	 * @param begOfKey new value of beginning of pattern substring
	 */
	public void setBegOfKey(String begOfKey) {
		this.begOfKey = begOfKey;
		// Throws NullPointerException on a null marker, so a resolver never holds a null begin
		// marker.
		blen = begOfKey.length();
	}

	/**
	 * Set ending of pattern substring
	 * @param endOfKey new value of ending of pattern substring
	 */
	public void setEndOfKey(String endOfKey) {
		this.endOfKey = endOfKey;
		elen = endOfKey.length();
	}

	/**
	 * Replace keys in input string.
	 * @param value input string which keys should be replaced
	 * @return string with keys replaced by values
	 */
	public String resolve( String value ) {
		if ( value != null ) {
			int bpos = value.indexOf( begOfKey ); 
			if ( bpos > -1 ) {
				// The end marker is searched only after the begin marker, so in "${a}" with begin
				// "{" and end "}$" the markers cannot overlap.
				int epos = value.indexOf( endOfKey, bpos + blen ); 
				// A value with a begin marker but no end marker is returned unchanged, without
				// touching the buffer.
				if ( epos > -1 ) {
					sb.setLength( 0 );
					String subVal = value.substring( 0, bpos ); 
					sb.append( subVal ); 
					String subKey = value.substring( bpos + blen , epos ); 
					subVal = producer.getKeyValue( subKey );
					if ( subVal == null ) {
						// A null from the producer keeps the whole key with its markers, e.g.
						// "${X}" stays "${X}".
						subVal = value.substring( bpos, epos + elen );
						sb.append( subVal );
					} else
						sb.append( subVal );
					// Each pass copies the text between the previous end marker and the next begin
					// marker, then the resolved key; the loop stops when no begin marker remains.
					do {
						bpos = value.indexOf( begOfKey, epos + elen );
						if ( bpos > -1 ) {
							subVal = value.substring( epos + elen, bpos );
							sb.append( subVal );
							// Keys do not nest: a second begin marker inside a key becomes part of
							// the key text, e.g. "${a${b}" yields key "a${b".
							epos = value.indexOf( endOfKey, bpos + blen );
							if ( epos > -1 ) {
								subKey = value.substring( bpos + blen, epos ); 
								subVal = producer.getKeyValue( subKey );
								if ( subVal == null ) {
									subVal = value.substring( bpos, epos + elen );
									sb.append( subVal );
								} else
									sb.append( subVal );
							} else {
								// unterminated key: keep the rest as is and stop
								subVal = value.substring( bpos );
								sb.append( subVal );
								bpos = -1;
							}	
						} else {
							// No further begin marker: append the tail after the last end marker;
							// bpos is -1 here, which ends the loop.
							subVal = value.substring( epos + elen );
							sb.append( subVal );
						}
					} while ( bpos > -1 );
					value = sb.toString();
				}
			}
		}
		return value;
	}
	
	/**
	 * The default string value producer for string key resolver.
	 * This produces unmodified substrings in replace mode.
	 * 
	 *
	 */
	private class DefaultValueProducer implements StringValueProducer {
		/**
		 * <p>Returns value associated with a key. 
		 * If method find replacement value for given key it should return that value. 
		 * In other case it should return given key.</p>
		 * 
		 * <p> Note that in these two cases method should return strings with different content.</p>
		 * 
		 * If method returns <code>null</code> key replacement don't performed.
		 * 
		 * @param key key to find associated value
		 * @returns replacement value for given key or the key itself or <b>null</b>
		 */
		@Override
		public String getKeyValue( String key ) {
			// Returning the key itself replaces "${KEY}" with "KEY", so the markers are stripped.
			return key;
		}
		
	}

	/**
	 * Simple test for StringKeyResolver
	 * @param args application arguments
	 */
	public static void main( String[] args ) {
		StringKeyResolver kr = new StringKeyResolver();
		System.out.println( kr.resolve( "This is ${KEY}. And this is ${KEY}. This is ${KEY} and this is ${ANOTHER KEY}." ) );
		System.out.println( kr.resolve( "Просто ${КОД}. И это ${КЛЮЧ}. Это ${КОД} и это ${ДРУГОЙ КЛЮЧ}." ) );
		kr = new StringKeyResolver( "${", "}$" );
		System.out.println( kr.resolve( "This is ${KEY}$. And this is ${KEY}$. This is ${KEY}$ and this is ${ANOTHER KEY}$." ) );
		System.out.println( kr.resolve( "Просто ${КОД}$. И это ${КЛЮЧ}$. Это ${КОД}$ и это ${ДРУГОЙ КЛЮЧ}$." ) );
		kr = new StringKeyResolver( "{", "}$" );
		System.out.println( kr.resolve( "This is {KEY}$. And this is {KEY}$. This is {KEY}$ and this is {ANOTHER KEY}$." ) );
		System.out.println( kr.resolve( "Просто {КОД}$. И это {КЛЮЧ}$. Это {КОД}$ и это {ДРУГОЙ КЛЮЧ}$." ) );
	}

}
