/*
 * Creates TiesPipePortType stubs for grid clients from an OGSI handle, an OGSI locator or a plain
 * URL. Each overload loads the SOAP binding stub class by name on first use, caches it in a static
 * field shared by all instances, registers it through the inherited setStubClass, and then lets
 * getServicePort build the port for the given address.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.service;

import java.net.URL;

import org.globus.ogsa.GridLocator;
import org.globus.ogsa.GridServiceException;
import org.globus.ogsa.impl.core.service.ServiceLocator;
import org.gridforum.ogsi.FaultType;

public class TiesPipeServiceGridLocator extends ServiceLocator implements GridLocator {

    // The stub class is loaded by name and cached on first use.

    public TiesPipeServiceGridLocator() {
    }

    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.TiesPipePortType getTiesPipePort(org.gridforum.ogsi.HandleType handle) throws FaultType,GridServiceException {
    	Class cls=null;
            if (cachedClass == null) {
    		try {
    			cls = Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.bindings.TiesPipeSOAPBindingStub");
    		} catch (java.lang.ClassNotFoundException e) {
    			// The checked ClassNotFoundException becomes NoClassDefFoundError, so a missing
    			// stub class reaches callers as an Error rather than a declared fault.
    			throw new java.lang.NoClassDefFoundError(
    				e.getMessage());
    		}
    		cachedClass = cls;
    	}
    	// The stub class is registered again on every call, even when it was already cached,
    	// before the port is fetched and cast to TiesPipePortType.
    	setStubClass(cachedClass);
    	return (edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.TiesPipePortType)getServicePort(handle);
    }

    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.TiesPipePortType getTiesPipePort(org.gridforum.ogsi.LocatorType locator) throws FaultType,GridServiceException {
		Class cls=null;
            if (cachedClass == null) {
    			try {
    				cls = Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.bindings.TiesPipeSOAPBindingStub");
    			} catch (java.lang.ClassNotFoundException e) {
    				throw new java.lang.NoClassDefFoundError(
    					e.getMessage());
    			}
    			cachedClass = cls;
    	}
          setStubClass(cachedClass);

		return (edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.TiesPipePortType)getServicePort(locator);
	}
    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.TiesPipePortType getTiesPipePort(URL url) throws GridServiceException {
        Class cls=null;
            if (cachedClass == null) {
            	try {
            		cls = Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.bindings.TiesPipeSOAPBindingStub");
            	} catch (java.lang.ClassNotFoundException e) {
            		throw new java.lang.NoClassDefFoundError(e.getMessage());
            	}
            	cachedClass = cls;
            }

            setStubClass(cachedClass);

            return (edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.TiesPipePortType)getServicePort(url);
	}
    /**
     * Because the field is static, once any instance has loaded the stub class, every later call
     * in the JVM reuses it.
     */
    private static Class cachedClass;
}
