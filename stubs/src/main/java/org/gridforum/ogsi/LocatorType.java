// Stand-in for the Globus Toolkit 3 OGSI client type of this name (not served by any registry).
package org.gridforum.ogsi;

/** Locates one service instance by its handle. */
public class LocatorType {
    private final HandleType handle;

    public LocatorType(HandleType handle) {
        this.handle = handle;
    }

    public HandleType getHandle() {
        return handle;
    }
}
