// Stands in for the OGSA-DAI GT3 client toolkit's ActivityException.
package uk.org.ogsadai.client.toolkit;

public class ActivityException extends Exception {
    public ActivityException(String message, Throwable cause) {
        super(message, cause);
    }
}
