// Stand-in for the Globus Toolkit 3 OGSA type of this name (not served by any registry).
package org.globus.ogsa.utils;

import org.globus.ogsa.GridServiceException;
import org.gridforum.ogsi.Factory;
import org.gridforum.ogsi.LocatorType;

public class GridServiceFactory {
    private final Factory factory;

    public GridServiceFactory(Factory factory) {
        this.factory = factory;
    }

    /** Asks the factory for a new service instance. */
    public LocatorType createService() throws GridServiceException {
        return factory.createService();
    }
}
