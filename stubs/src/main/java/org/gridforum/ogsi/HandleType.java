// Stand-in for the Globus Toolkit 3 OGSI client type of this name (not served by any registry).
package org.gridforum.ogsi;

/** The grid service handle: the address of one service instance. */
public class HandleType {
    private final String value;

    public HandleType(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
