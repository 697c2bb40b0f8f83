// Stands in for the OGSA-DAI GT3 client toolkit's GridDataService: it performs each activity over
// one JDBC connection to its factory's URL, opened on first use and closed by destroy.
package uk.org.ogsadai.client.toolkit;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import javax.xml.rpc.Stub;

public class GridDataService {
    private final String handle;
    private final String url;
    private Connection connection;
    private final Map<String, Object> stubProperties = new HashMap<String, Object>();
    /**
     * Properties set on this stub are only stored and no request reads them, unlike a JAX-RPC
     * stub, which applies them to its calls.
     */
    private final Stub portType = new Stub() {
        public void _setProperty(String name, Object value) {
            stubProperties.put(name, value);
        }

        public Object _getProperty(String name) {
            return stubProperties.get(name);
        }

        public Iterator _getPropertyNames() {
            return stubProperties.keySet().iterator();
        }
    };

    GridDataService(String handle, String url) {
        this.handle = handle;
        this.url = url;
    }

    public String getHandle() {
        return handle;
    }

    public Stub getGDSPortType() {
        return portType;
    }

    public Response perform(GDSActivity activity) throws RequestException, ActivityException, ServiceCommsException {
        ActivityRequest request = new ActivityRequest();
        request.addActivity(activity);
        return perform(request);
    }

    public Response perform(ActivityRequest request) throws RequestException, ActivityException, ServiceCommsException {
        try {
            if (connection == null) {
                // the host's own JDBC drivers, not the client's DriverManager, where the program's driver takes any URL
                for (Driver driver : ServiceLoader.load(Driver.class))
                    if (connection == null && driver.acceptsURL(url))
                        connection = driver.connect(url, new Properties());
                if (connection == null)
                    throw new SQLException("No JDBC driver for " + url);
            }
        } catch (SQLException x) {
            throw new ServiceCommsException(handle, x);
        }
        GDSActivity last = null;
        for (GDSActivity activity : request.activities) {
            try {
                activity.perform(connection);
            } catch (SQLException x) {
                throw new ActivityException(x.getMessage(), x);
            }
            last = activity;
        }
        return new Response(last == null ? null : last.getOutput().getData());
    }

    /**
     * A later perform opens a new connection after this, whereas the toolkit's destroy ends the
     * remote service instance.
     */
    public void destroy() throws ServiceTerminationException, ServiceCommsException {
        try {
            if (connection != null)
                connection.close();
        } catch (SQLException x) {
            throw new ServiceTerminationException(handle, x);
        }
        connection = null;
    }
}
