// Stand-in for the Globus Toolkit 3 OGSA type of this name (not served by any registry).
package org.globus.ogsa;

/** The grid service instance as its operation providers see it. */
public interface GridServiceBase {
    /** A deployment parameter of the service. */
    Object getProperty(String name);

    Object getServiceDataSet();
}
