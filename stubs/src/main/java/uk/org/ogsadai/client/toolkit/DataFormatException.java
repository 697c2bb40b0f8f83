// Stands in for the OGSA-DAI GT3 client toolkit's DataFormatException.
package uk.org.ogsadai.client.toolkit;

public class DataFormatException extends Exception {
    public DataFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
