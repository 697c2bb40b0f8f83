// Stands in for OGSA-DAI 3.x's SimpleActivityInput: a named input holding the values added to it, or
// those of the output it is joined to.
package uk.org.ogsadai.client.toolkit.activity;

import java.util.ArrayList;
import java.util.List;

import uk.org.ogsadai.client.toolkit.SingleActivityOutput;
import uk.org.ogsadai.data.StringData;

public class SimpleActivityInput implements ActivityInput {
    private final String name;
    private final List<String> values = new ArrayList<String>();
    private SingleActivityOutput source;

    public SimpleActivityInput(String name) {
        this.name = name;
    }

    public void add(StringData data) {
        values.add(data.getString());
    }

    public void connect(SingleActivityOutput output) {
        source = output;
    }

    public List<String> getValues() {
        return source == null ? values : source.getValues();
    }

    public String toString() {
        return name;
    }
}
