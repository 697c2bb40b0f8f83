// Stands in for OGSA-DAI 3.x's DataValueIterator: reads the values of an activity's output in turn.
package uk.org.ogsadai.client.toolkit;

import java.util.Iterator;

import uk.org.ogsadai.client.toolkit.exception.DataSourceUsageException;
import uk.org.ogsadai.client.toolkit.exception.DataStreamErrorException;
import uk.org.ogsadai.client.toolkit.exception.UnexpectedDataValueException;

public class DataValueIterator {
    private final Iterator<String> values;

    public DataValueIterator(Iterator<String> values) {
        this.values = values;
    }

    public boolean hasNext() throws DataStreamErrorException, UnexpectedDataValueException, DataSourceUsageException {
        return values.hasNext();
    }

    /**
     * Never throws UnexpectedDataValueException, which OGSA-DAI raises when the next value is not
     * a string.
     */
    public String nextAsString() throws DataStreamErrorException, UnexpectedDataValueException, DataSourceUsageException {
        if (!values.hasNext())
            throw new DataSourceUsageException("No more values in the output");
        return values.next();
    }
}
