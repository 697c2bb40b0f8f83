// Stand-in for the caGrid GUMS (Grid User Management Service) client type of this name: a sign-in service that
// can't be had here.
package gov.nih.nci.cagrid.gums.common;

public class GumsException extends Exception {
    public GumsException(String message) {
        super(message);
    }
}
