// Stand-in for the Globus Toolkit 3 OGSA type of this name (not served by any registry).
package org.globus.ogsa.impl.core.service;

public class ServiceDataAnnotation {
    /** The stand-in container publishes no service data, so there is nothing to set up. */
    public static void setupServiceData(Object provider, Object serviceDataSet) {
    }
}
