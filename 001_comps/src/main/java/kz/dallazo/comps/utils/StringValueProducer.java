package kz.dallazo.comps.utils;

/**
 * Supplies replacement text for keys found by StringKeyResolver; a null result leaves the key with
 * its markers in place.
 */
public interface StringValueProducer {
	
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
	public String getKeyValue( String key );
	

}
