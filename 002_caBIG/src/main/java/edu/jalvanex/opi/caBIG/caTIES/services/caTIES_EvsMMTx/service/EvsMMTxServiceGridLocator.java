/*
 * Resolves EvsMMTx port proxies for the grid from a handle, a locator or a plain endpoint URL.
 * Each overload first makes sure the SOAP binding stub class is loaded and cached, then registers
 * it with the inherited ServiceLocator through setStubClass. Only then does it ask the superclass
 * for the service port and cast the result to EvsMMTxPortType. The stub class must be set before
 * getServicePort, because that call builds the proxy from it.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.service;

import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.EvsMMTxPortType;

import java.net.URL;

import org.globus.ogsa.GridLocator;
import org.globus.ogsa.GridServiceException;
import org.globus.ogsa.impl.core.service.ServiceLocator;
import org.gridforum.ogsi.FaultType;
import org.gridforum.ogsi.HandleType;
import org.gridforum.ogsi.LocatorType;

public class EvsMMTxServiceGridLocator extends ServiceLocator implements GridLocator {
    /**
     * Static cache of the loaded stub class, shared by all instances. The first overload to run
     * fills it, and later calls reuse it instead of loading by name again.
     */
    static Class evsMMTxStubClass;

    public EvsMMTxServiceGridLocator() {
    }

    public EvsMMTxPortType getEvsMMTxPort(HandleType handle) throws FaultType, GridServiceException {
        // Read into a local so the null check and the later use see the same value.
        Class localStubClass = evsMMTxStubClass;
        if (localStubClass == null) {
            try {
                localStubClass = Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.bindings.EvsMMTxSOAPBindingStub");
            } catch (java.lang.ClassNotFoundException ex) {
                // The stub class is needed to build any proxy, so a missing class ends in an
                // unchecked Error rather than a declared fault.
                throw new NoClassDefFoundError(ex.getMessage());
            }
            evsMMTxStubClass = localStubClass;
        }

        setStubClass(localStubClass);
        return (EvsMMTxPortType) getServicePort(handle);
    }

    /**
     * Same steps as the handle overload, but the port is resolved from an OGSI locator.
     */
    public EvsMMTxPortType getEvsMMTxPort(LocatorType locator) throws FaultType, GridServiceException {
        Class localStubClass = evsMMTxStubClass;
        if (localStubClass == null) {
            try {
                localStubClass = Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.bindings.EvsMMTxSOAPBindingStub");
            } catch (java.lang.ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
            evsMMTxStubClass = localStubClass;
        }
        setStubClass(localStubClass);
        return (EvsMMTxPortType) getServicePort(locator);
    }

    /**
     * Same steps again for a plain URL, and only GridServiceException is declared.
     */
    public EvsMMTxPortType getEvsMMTxPort(URL endpointURL) throws GridServiceException {
        Class localStubClass = evsMMTxStubClass;
        if (localStubClass == null) {
            try {
                localStubClass = Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.bindings.EvsMMTxSOAPBindingStub");
            } catch (java.lang.ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
            evsMMTxStubClass = localStubClass;
        }
        setStubClass(localStubClass);
        return (EvsMMTxPortType) getServicePort(endpointURL);
    }
}
