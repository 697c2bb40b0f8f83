// Stands in for the OGSA-DAI GT3 client toolkit's ServiceCommsException.
package uk.org.ogsadai.client.toolkit;

public class ServiceCommsException extends Exception {
    public ServiceCommsException(String message, Throwable cause) {
        super(message, cause);
    }
}
