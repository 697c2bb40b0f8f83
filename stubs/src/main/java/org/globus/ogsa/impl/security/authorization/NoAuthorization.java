// Stand-in for the Globus Toolkit 3 OGSA type of this name (not served by any registry).
package org.globus.ogsa.impl.security.authorization;

/** The authorization policy that accepts any server. */
public class NoAuthorization {
    private static final NoAuthorization instance = new NoAuthorization();

    public static NoAuthorization getInstance() {
        return instance;
    }
}
