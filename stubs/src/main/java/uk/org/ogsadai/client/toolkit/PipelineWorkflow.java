// Stands in for OGSA-DAI 3.x's PipelineWorkflow: the activities of one request, in the order they run.
package uk.org.ogsadai.client.toolkit;

import java.util.ArrayList;
import java.util.List;

import uk.org.ogsadai.client.toolkit.activity.BaseActivity;

public class PipelineWorkflow {
    private final List<BaseActivity> activities = new ArrayList<BaseActivity>();

    public void add(BaseActivity activity) {
        activities.add(activity);
    }

    public List<BaseActivity> getActivities() {
        return activities;
    }
}
