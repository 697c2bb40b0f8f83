// Stand-in for the Globus Toolkit 3 OGSI client type of this name (not served by any registry).
package org.gridforum.ogsi;

/** The OGSI grid service port: the services' own port types extend it. */
public interface GridService extends java.rmi.Remote {
}
