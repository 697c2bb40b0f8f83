// Stands in for the OGSA-DAI GT3 client toolkit's SQLQuery: its rows come back detached.
package uk.org.ogsadai.client.toolkit.activity.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import uk.org.ogsadai.client.toolkit.ActivityOutputException;
import uk.org.ogsadai.client.toolkit.DataFormatException;

public class SQLQuery extends SQLActivity {
    public SQLQuery(String sql) {
        super(sql);
    }

    public void perform(Connection connection) throws SQLException {
        try (PreparedStatement statement = prepare(connection)) {
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            rows.populate(statement.executeQuery());
            output.resultSet = rows;
        }
    }

    /**
     * Never throws DataFormatException here; the toolkit parses these rows from the reply's
     * WebRowSet XML.
     */
    public ResultSet getResultSet() throws ActivityOutputException, DataFormatException {
        return output.resultSet;
    }
}
