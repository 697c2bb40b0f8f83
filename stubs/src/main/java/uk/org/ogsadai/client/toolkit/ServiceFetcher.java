// Stands in for the OGSA-DAI GT3 client toolkit's ServiceFetcher. A Grid Data Service Factory
// handle is served by the JDBC URL that the system property "ogsadai.handle.<handle>" names;
// a registry lists every handle so set.
package uk.org.ogsadai.client.toolkit;

public class ServiceFetcher {
    public static final String HANDLE_PREFIX = "ogsadai.handle.";

    public static ServiceGroupRegistry getRegistry(String handle) {
        return new ServiceGroupRegistry();
    }

    public static GridDataServiceFactory getFactory(String handle) throws MalformedHandleException {
        String url = System.getProperty(HANDLE_PREFIX + handle);
        if (url == null)
            throw new MalformedHandleException("No JDBC URL set for " + HANDLE_PREFIX + handle, null);
        return new GridDataServiceFactory(handle, url);
    }
}
