// Stands in for the SQL side of the OGSA-DAI GT3 client toolkit's activities: the statement with its
// parameters, run as a JDBC PreparedStatement. As the stand-in of the MySQL host the toolkit then
// reached, it takes the MySQL of that day's "TYPE =" for a table's engine, which MariaDB refuses.
package uk.org.ogsadai.client.toolkit.activity.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

import uk.org.ogsadai.client.toolkit.GDSActivity;

public abstract class SQLActivity extends GDSActivity {
    private final String sql;
    private final Map<Integer, String> parameters = new TreeMap<Integer, String>();

    protected SQLActivity(String sql) {
        this.sql = sql;
    }

    public void setParameter(int index, String value) {
        parameters.put(index, value);
    }

    protected PreparedStatement prepare(Connection connection) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql.replaceAll("\\)\\s*TYPE\\s*=", ") ENGINE ="));
        for (Map.Entry<Integer, String> parameter : parameters.entrySet())
            statement.setString(parameter.getKey(), parameter.getValue());
        return statement;
    }
}
