// Stand-in for the Globus Toolkit 3 OGSI client type of this name (not served by any registry).
package org.gridforum.ogsi;

import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.globus.ogsa.GridServiceException;

/** Binds the factory port of a grid service: createService is a SOAP call to the factory's handle. */
public class OGSIServiceGridLocator {
    private static final String OGSI_NAMESPACE = "http://www.gridforum.org/namespaces/2003/03/OGSI";

    public Factory getFactoryPort(final URL handle) throws GridServiceException {
        return new Factory() {
            public LocatorType createService() throws GridServiceException {
                try {
                    Call call = (Call) new Service().createCall();
                    call.setTargetEndpointAddress(handle);
                    call.setOperationName(new QName(OGSI_NAMESPACE, "createService"));
                    call.setReturnType(XMLType.XSD_STRING);
                    return new LocatorType(new HandleType((String) call.invoke(new Object[0])));
                } catch (Exception x) {
                    throw new GridServiceException("createService failed at " + handle, x);
                }
            }
        };
    }
}
