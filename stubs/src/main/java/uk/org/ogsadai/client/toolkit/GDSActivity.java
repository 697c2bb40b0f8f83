// Stands in for an activity of the OGSA-DAI GT3 client toolkit: a step a GridDataService performs
// over its JDBC connection, leaving text or rows in its output.
package uk.org.ogsadai.client.toolkit;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class GDSActivity {
    protected final Output output = new Output();

    public ActivityOutput getOutput() {
        return output;
    }

    public abstract void perform(Connection connection) throws SQLException;

    public static class Output implements ActivityOutput {
        public String data;
        public ResultSet resultSet;

        public String getData() {
            return data;
        }
    }
}
