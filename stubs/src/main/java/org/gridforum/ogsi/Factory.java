// Stand-in for the Globus Toolkit 3 OGSI client type of this name (not served by any registry).
package org.gridforum.ogsi;

import java.rmi.Remote;

import org.globus.ogsa.GridServiceException;

/** The port of a grid service factory: each call creates a new service instance. */
public interface Factory extends Remote {
    LocatorType createService() throws GridServiceException;
}
