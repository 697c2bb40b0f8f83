// Stands in for the OGSA-DAI GT3 client toolkit's MalformedHandleException.
package uk.org.ogsadai.client.toolkit;

public class MalformedHandleException extends Exception {
    public MalformedHandleException(String message, Throwable cause) {
        super(message, cause);
    }
}
