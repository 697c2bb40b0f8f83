// Stands in for the OGSA-DAI GT3 client toolkit's RequestException.
package uk.org.ogsadai.client.toolkit;

public class RequestException extends Exception {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
