// Stands in for OGSA-DAI 3.x's ResourceID: the name of a resource on a server.
package uk.org.ogsadai.resource;

public class ResourceID {
    private final String name;

    public ResourceID(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
