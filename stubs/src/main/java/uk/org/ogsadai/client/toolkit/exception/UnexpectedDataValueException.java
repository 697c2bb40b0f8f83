// Stands in for OGSA-DAI 3.x's client toolkit UnexpectedDataValueException.
package uk.org.ogsadai.client.toolkit.exception;

public class UnexpectedDataValueException extends Exception {
    public UnexpectedDataValueException(String message) {
        super(message);
    }
}
