// Stands in for OGSA-DAI 3.x's client toolkit DataStreamErrorException.
package uk.org.ogsadai.client.toolkit.exception;

public class DataStreamErrorException extends Exception {
    public DataStreamErrorException(String message) {
        super(message);
    }
}
