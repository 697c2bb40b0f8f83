// Stands in for OGSA-DAI 3.x's client toolkit ActivityIOIllegalStateException.
package uk.org.ogsadai.client.toolkit.exception;

public class ActivityIOIllegalStateException extends Exception {
    public ActivityIOIllegalStateException(String message) {
        super(message);
    }
}
