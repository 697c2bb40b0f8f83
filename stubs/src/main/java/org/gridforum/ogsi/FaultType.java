// Stand-in for the Globus Toolkit 3 OGSI client type of this name (not served by any registry).
package org.gridforum.ogsi;

/** An OGSI fault, as a remote exception. */
public class FaultType extends java.rmi.RemoteException {
}
