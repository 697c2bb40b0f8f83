/*
 * Builds DeIDPortType proxies from an OGSI handle, a locator or a plain URL. Each of the three
 * overloads first makes sure the stub class DeIDSOAPBindingStub is loaded and cached in the static
 * stubClass field. It then hands that class to the inherited setStubClass and casts what
 * getServicePort returns to DeIDPortType. Because the stub class is always set just before
 * getServicePort, calls in any order on one locator use the same binding.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.service;

import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.DeIDPortType;

import java.net.URL;

import org.globus.ogsa.GridLocator;
import org.globus.ogsa.GridServiceException;
import org.globus.ogsa.impl.core.service.ServiceLocator;
import org.gridforum.ogsi.FaultType;
import org.gridforum.ogsi.HandleType;
import org.gridforum.ogsi.LocatorType;

@SuppressWarnings({"all"})
public class DeIDServiceGridLocator extends ServiceLocator implements GridLocator {

// External Constructor

    /**
     * Create the <code>DeIDServiceGridLocator</code> instance.
     *
     */
    public DeIDServiceGridLocator() {
        super();
    }

// Get proxy instances for interfaces

    public DeIDPortType getDeIDPort(HandleType handleType) throws FaultType, GridServiceException {

        // The stub class is resolved by name only on the first call; later calls, from any
        // overload or any instance, reuse the cached static value.
        Class theClass = DeIDServiceGridLocator.stubClass;
        if (theClass == null) {
            try {
                theClass = Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.bindings.DeIDSOAPBindingStub");
            } catch(ClassNotFoundException e) {
                // A missing binding class is a broken deployment, not a caller error, so it is
                // rethrown as an Error rather than a GridServiceException.
                throw new NoClassDefFoundError(e.getMessage());
            }
            DeIDServiceGridLocator.stubClass = theClass;
        }
        // The stub class must be set before getServicePort runs, because that call builds the
        // proxy from it.
        setStubClass(theClass);
        return (DeIDPortType)this.getServicePort(handleType);
    }

    public DeIDPortType getDeIDPort(LocatorType locatorType) throws FaultType, GridServiceException {

        Class theClass = DeIDServiceGridLocator.stubClass;
        if (theClass == null) {
            try {
                theClass = Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.bindings.DeIDSOAPBindingStub");
            } catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            DeIDServiceGridLocator.stubClass = theClass;
        }
        setStubClass(theClass);
        return (DeIDPortType)this.getServicePort(locatorType);
    }

    public DeIDPortType getDeIDPort(URL url) throws GridServiceException {

        Class theClass = DeIDServiceGridLocator.stubClass;
        if (theClass == null) {
            try {
                theClass = Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.bindings.DeIDSOAPBindingStub");
            } catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            DeIDServiceGridLocator.stubClass = theClass;
        }
        setStubClass(theClass);
        return (DeIDPortType)this.getServicePort(url);
    }

// Cache Class objects for performance

    static Class stubClass;

}
