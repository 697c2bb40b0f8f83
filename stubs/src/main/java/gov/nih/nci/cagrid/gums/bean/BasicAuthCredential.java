// Stand-in for the caGrid GUMS (Grid User Management Service) client type of this name: a sign-in service that
// can't be had here.
package gov.nih.nci.cagrid.gums.bean;

/** The user name and password a GUMS client signs in with. */
public class BasicAuthCredential {
    private String username, password;

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }
}
