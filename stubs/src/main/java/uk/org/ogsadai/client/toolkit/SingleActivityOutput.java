// Stands in for OGSA-DAI 3.x's SingleActivityOutput: one stream of an activity's output, filled with the
// values the server sent back for it.
package uk.org.ogsadai.client.toolkit;

import java.util.ArrayList;
import java.util.List;

public class SingleActivityOutput {
    private final List<String> values = new ArrayList<String>();

    public List<String> getValues() {
        return values;
    }
}
