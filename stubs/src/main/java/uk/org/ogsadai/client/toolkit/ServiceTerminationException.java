// Stands in for the OGSA-DAI GT3 client toolkit's ServiceTerminationException.
package uk.org.ogsadai.client.toolkit;

public class ServiceTerminationException extends Exception {
    public ServiceTerminationException(String message, Throwable cause) {
        super(message, cause);
    }
}
