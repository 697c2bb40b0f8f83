// Stands in for the OGSA-DAI GT3 client toolkit's OutputStreamActivity: it delivers the rows of its
// input to the client.
package uk.org.ogsadai.client.toolkit.activity.delivery;

import java.sql.Connection;
import java.sql.ResultSet;

import uk.org.ogsadai.client.toolkit.ActivityOutput;
import uk.org.ogsadai.client.toolkit.ActivityOutputException;
import uk.org.ogsadai.client.toolkit.DataFormatException;
import uk.org.ogsadai.client.toolkit.GDSActivity;

public class OutputStreamActivity extends GDSActivity {
    private final ActivityOutput input;

    public OutputStreamActivity(ActivityOutput input) {
        this.input = input;
    }

    public void perform(Connection connection) {
        output.resultSet = ((Output) input).resultSet;
    }

    public ResultSet getResultSet() throws ActivityOutputException, DataFormatException {
        return output.resultSet;
    }
}
