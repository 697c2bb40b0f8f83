// Stands in for OGSA-DAI 3.x's ActivityInput: an activity's input, given values by the client or joined
// to another activity's output.
package uk.org.ogsadai.client.toolkit.activity;

import java.util.List;

import uk.org.ogsadai.client.toolkit.SingleActivityOutput;
import uk.org.ogsadai.data.StringData;

public interface ActivityInput {
    void add(StringData data);

    void connect(SingleActivityOutput output);

    List<String> getValues();
}
