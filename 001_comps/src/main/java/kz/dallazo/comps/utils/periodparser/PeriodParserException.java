/*
 * Unchecked exception for invalid or incomplete periods, so callers need no throws clause; the
 * helper's messages pass through translation first.
 */
package kz.dallazo.comps.utils.periodparser;

public class PeriodParserException extends RuntimeException {

    public PeriodParserException() {
    }

    public PeriodParserException(String message) {
        super(message);
    }

    public PeriodParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public PeriodParserException(Throwable cause) {
        super(cause);
    }
       
    
}
