// Stand-in for the Globus Toolkit 3 OGSA type of this name (not served by any registry).
package org.globus.ogsa;

import javax.xml.namespace.QName;

/** Supplies operations to a grid service; the container initializes it before the first call. */
public interface OperationProvider {
    QName[] getOperations();

    void initialize(GridServiceBase base) throws GridServiceException;
}
