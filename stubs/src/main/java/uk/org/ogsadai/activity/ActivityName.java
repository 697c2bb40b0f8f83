// Stands in for OGSA-DAI 3.x's ActivityName: the name by which a request asks a server for an activity.
package uk.org.ogsadai.activity;

public class ActivityName {
    private final String name;

    public ActivityName(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
