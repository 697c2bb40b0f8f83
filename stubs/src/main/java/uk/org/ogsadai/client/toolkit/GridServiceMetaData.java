// Stands in for the OGSA-DAI GT3 client toolkit's GridServiceMetaData: a registry entry.
package uk.org.ogsadai.client.toolkit;

public class GridServiceMetaData {
    private final String handle;

    public GridServiceMetaData(String handle) {
        this.handle = handle;
    }

    public String getHandle() {
        return handle;
    }
}
