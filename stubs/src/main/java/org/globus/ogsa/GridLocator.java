// Stand-in for the Globus Toolkit 3 OGSA type of this name (not served by any registry).
package org.globus.ogsa;

/** Marks the locators that bind service ports to grid service handles. */
public interface GridLocator {
}
