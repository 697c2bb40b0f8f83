// Stands in for OGSA-DAI 3.x's client toolkit DataSourceUsageException.
package uk.org.ogsadai.client.toolkit.exception;

public class DataSourceUsageException extends Exception {
    public DataSourceUsageException(String message) {
        super(message);
    }
}
