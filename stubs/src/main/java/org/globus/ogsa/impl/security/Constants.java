// Stand-in for the Globus Toolkit 3 OGSA type of this name (not served by any registry).
package org.globus.ogsa.impl.security;

/** Values of the message security property of a stub. */
public class Constants {
    public static final String SIGNATURE = "signature";
    public static final String ENCRYPTION = "encryption";
}
