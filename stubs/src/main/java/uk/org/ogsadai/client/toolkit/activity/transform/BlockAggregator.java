// Stands in for the OGSA-DAI GT3 client toolkit's BlockAggregator. The blocks were the transport's;
// here the rows of its input pass on whole.
package uk.org.ogsadai.client.toolkit.activity.transform;

import java.sql.Connection;

import uk.org.ogsadai.client.toolkit.ActivityOutput;
import uk.org.ogsadai.client.toolkit.GDSActivity;

public class BlockAggregator extends GDSActivity {
    private final ActivityOutput input;

    public BlockAggregator(ActivityOutput input, int blockSize) {
        this.input = input;
    }

    public void perform(Connection connection) {
        output.resultSet = ((Output) input).resultSet;
    }
}
