// Stands in for the OGSA-DAI GT3 client toolkit's ActivityRequest: activities performed in order.
package uk.org.ogsadai.client.toolkit;

import java.util.ArrayList;
import java.util.List;

public class ActivityRequest {
    final List<GDSActivity> activities = new ArrayList<GDSActivity>();

    public void addActivity(GDSActivity activity) {
        activities.add(activity);
    }
}
