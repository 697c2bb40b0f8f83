// Stands in for the OGSA-DAI GT3 client toolkit's GridDataServiceFactory: its services run SQL
// over JDBC at the URL its handle maps to (see ServiceFetcher).
package uk.org.ogsadai.client.toolkit;

public class GridDataServiceFactory {
    private final String handle;
    private final String url;

    GridDataServiceFactory(String handle, String url) {
        this.handle = handle;
        this.url = url;
    }

    public String getHandle() {
        return handle;
    }

    public GridDataService createGridDataService() throws ServiceCommsException {
        return new GridDataService(handle, url);
    }
}
