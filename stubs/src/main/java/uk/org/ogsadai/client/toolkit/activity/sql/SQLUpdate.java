// Stands in for the OGSA-DAI GT3 client toolkit's SQLUpdate: its output is the update count.
package uk.org.ogsadai.client.toolkit.activity.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLUpdate extends SQLActivity {
    public SQLUpdate(String sql) {
        super(sql);
    }

    public void perform(Connection connection) throws SQLException {
        try (PreparedStatement statement = prepare(connection)) {
            output.data = String.valueOf(statement.executeUpdate());
        }
    }
}
