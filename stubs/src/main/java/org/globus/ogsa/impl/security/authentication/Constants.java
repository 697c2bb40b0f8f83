// Stands in for Globus GT3's GSI message-security constants (stub property values).
package org.globus.ogsa.impl.security.authentication;

public class Constants {
    public static final String ENCRYPTION = "encryption";
}
