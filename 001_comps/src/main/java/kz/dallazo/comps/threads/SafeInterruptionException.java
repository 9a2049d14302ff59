/*
 * A checked exception type for safe interruption, built only through the four standard Exception
 * constructors with optional message and cause.
 */
package kz.dallazo.comps.threads;

@SuppressWarnings("unused")
public class SafeInterruptionException extends Exception {

	private static final long serialVersionUID = 6280258131136663951L;

	public SafeInterruptionException() {
		super();
	}

	public SafeInterruptionException(String message, Throwable cause) {
		super(message, cause);
	}

	public SafeInterruptionException(String message) {
		super(message);
	}

	public SafeInterruptionException(Throwable cause) {
		super(cause);
	}

}
