// Stand-in for the Globus Toolkit 3 OGSA type of this name (not served by any registry).
package org.globus.ogsa.impl.core.service;

import java.net.URL;

import javax.xml.rpc.Service;

import org.globus.ogsa.GridServiceException;
import org.gridforum.ogsi.HandleType;
import org.gridforum.ogsi.LocatorType;

/** Binds a service port: a new instance of the stub class, pointed at the instance's handle. */
public class ServiceLocator {
    private Class stubClass;

    public void setStubClass(Class stubClass) {
        this.stubClass = stubClass;
    }

    public Object getServicePort(LocatorType locator) throws GridServiceException {
        return getServicePort(locator.getHandle());
    }

    public Object getServicePort(HandleType handle) throws GridServiceException {
        try {
            return getServicePort(new URL(handle.toString()));
        } catch (java.net.MalformedURLException x) {
            throw new GridServiceException("Bad handle " + handle, x);
        }
    }

    public Object getServicePort(URL endpoint) throws GridServiceException {
        try {
            return stubClass.getConstructor(URL.class, Service.class).newInstance(endpoint, null);
        } catch (Exception x) {
            throw new GridServiceException("Cannot bind " + stubClass + " to " + endpoint, x);
        }
    }
}
