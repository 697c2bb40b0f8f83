// Stands in for OGSA-DAI 3.x's GTServer: an OGSA-DAI server on Globus GT4, known by its base services URL.
package uk.org.ogsadai.client.toolkit.presentation.gt;

import java.net.MalformedURLException;
import java.net.URL;

import uk.org.ogsadai.client.toolkit.DataRequestExecutionResource;
import uk.org.ogsadai.resource.ResourceID;

public class GTServer {
    private URL baseServicesURL;
    private String dataRequestExecutionServiceName;

    public void setDefaultBaseServicesURL(URL baseServicesURL) {
        this.baseServicesURL = baseServicesURL;
    }

    public void setDefaultDataRequestExecutionServiceName(String name) {
        this.dataRequestExecutionServiceName = name;
    }

    public DataRequestExecutionResource getDataRequestExecutionResource(ResourceID resourceID) throws MalformedURLException {
        return new DataRequestExecutionResource(new URL(baseServicesURL, dataRequestExecutionServiceName), resourceID);
    }
}
