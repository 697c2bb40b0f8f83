// Stand-in for the Globus Toolkit 3 OGSA type of this name (not served by any registry).
package org.globus.ogsa;

import java.rmi.RemoteException;

public class GridServiceException extends RemoteException {
    public GridServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
