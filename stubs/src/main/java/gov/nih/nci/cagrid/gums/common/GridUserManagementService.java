// Stand-in for the caGrid GUMS (Grid User Management Service) client type of this name: a sign-in service that
// can't be had here.
package gov.nih.nci.cagrid.gums.common;

import org.globus.gsi.GlobusCredential;

/** A user's grid proxy credential, as the GUMS server keeps it. */
public interface GridUserManagementService {
    /** The proxy the server holds for the user. */
    GlobusCredential getProxy() throws GumsException;

    /** A new proxy for the user, good for the given hours. */
    GlobusCredential createProxy(int hours) throws GumsException;
}
