// Stands in for Globus GT3's NoAuthorization: the policy that checks no server identity.
package org.globus.ogsa.impl.security.authorization;

public class NoAuthorization {
    private static final NoAuthorization instance = new NoAuthorization();

    public static NoAuthorization getInstance() {
        return instance;
    }
}
