// Stands in for OGSA-DAI 3.x's SimpleActivityOutput: a named output with one stream, read in turn once
// the workflow has run.
package uk.org.ogsadai.client.toolkit.activity;

import uk.org.ogsadai.client.toolkit.ActivityOutput;
import uk.org.ogsadai.client.toolkit.DataValueIterator;
import uk.org.ogsadai.client.toolkit.SingleActivityOutput;

public class SimpleActivityOutput implements ActivityOutput {
    private final String name;
    private final SingleActivityOutput output = new SingleActivityOutput();
    private DataValueIterator iterator;

    public SimpleActivityOutput(String name) {
        this.name = name;
    }

    public SingleActivityOutput[] getSingleActivityOutputs() {
        return new SingleActivityOutput[] { output };
    }

    public DataValueIterator getDataValueIterator() {
        if (iterator == null)
            iterator = new DataValueIterator(output.getValues().iterator());
        return iterator;
    }

    public String toString() {
        return name;
    }
}
