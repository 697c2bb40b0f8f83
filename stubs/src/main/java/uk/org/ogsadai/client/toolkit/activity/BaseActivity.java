// Stands in for OGSA-DAI 3.x's BaseActivity: a client-side activity of a workflow. The data request
// execution resource sends its name and input values to the server, and puts what comes back into its
// first output.
package uk.org.ogsadai.client.toolkit.activity;

import java.util.ArrayList;
import java.util.List;

import uk.org.ogsadai.activity.ActivityName;
import uk.org.ogsadai.client.toolkit.ActivityOutput;
import uk.org.ogsadai.client.toolkit.exception.ActivityIOIllegalStateException;

public abstract class BaseActivity {
    private final ActivityName activityName;

    public BaseActivity(ActivityName activityName) {
        this.activityName = activityName;
    }

    public ActivityName getActivityName() {
        return activityName;
    }

    protected abstract ActivityInput[] getInputs();

    protected abstract ActivityOutput[] getOutputs();

    protected abstract void validateIOState() throws ActivityIOIllegalStateException;

    public final List<String> getInputValues() throws ActivityIOIllegalStateException {
        validateIOState();
        List<String> values = new ArrayList<String>();
        for (ActivityInput input : getInputs())
            values.addAll(input.getValues());
        return values;
    }

    public final void putOutputValues(List<String> values) {
        List<String> stream = getOutputs()[0].getSingleActivityOutputs()[0].getValues();
        stream.clear();
        stream.addAll(values);
    }
}
