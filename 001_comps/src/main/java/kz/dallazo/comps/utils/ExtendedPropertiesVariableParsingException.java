/*
 * Unchecked exception, so callers need not declare it; created with or without a message.
 */
package kz.dallazo.comps.utils;

public class ExtendedPropertiesVariableParsingException extends RuntimeException
{

    public ExtendedPropertiesVariableParsingException()
    {
    }

    public ExtendedPropertiesVariableParsingException(String message)
    {
        super(message);
    }

}
