// Stand-in for the Globus Toolkit 3 OGSA type of this name (not served by any registry).
package org.globus.ogsa;

/** The context of a call into a grid service instance. */
public class GridContext {
}
