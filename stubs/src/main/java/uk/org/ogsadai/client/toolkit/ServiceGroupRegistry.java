// Stands in for the OGSA-DAI GT3 client toolkit's registry: it lists the factory handles that the
// "ogsadai.handle.<handle>" system properties serve (see ServiceFetcher).
package uk.org.ogsadai.client.toolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.xml.namespace.QName;

public class ServiceGroupRegistry {
    public GridServiceMetaData[] listServices(QName portType) {
        List<GridServiceMetaData> services = new ArrayList<GridServiceMetaData>();
        for (String key : new TreeSet<String>(System.getProperties().stringPropertyNames()))
            if (key.startsWith(ServiceFetcher.HANDLE_PREFIX))
                services.add(new GridServiceMetaData(key.substring(ServiceFetcher.HANDLE_PREFIX.length())));
        return services.toArray(new GridServiceMetaData[services.size()]);
    }
}
