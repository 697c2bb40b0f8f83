// Stands in for the OGSA-DAI GT3 client toolkit's ActivityOutputException.
package uk.org.ogsadai.client.toolkit;

public class ActivityOutputException extends Exception {
    public ActivityOutputException(String message, Throwable cause) {
        super(message, cause);
    }
}
