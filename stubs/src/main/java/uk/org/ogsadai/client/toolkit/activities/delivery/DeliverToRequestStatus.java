// Stands in for OGSA-DAI 3.x's DeliverToRequestStatus: the activity that brings another activity's output
// back to the client in the request status. The data request execution resource runs it by filling that
// output from the server's reply.
package uk.org.ogsadai.client.toolkit.activities.delivery;

import uk.org.ogsadai.activity.ActivityName;
import uk.org.ogsadai.client.toolkit.ActivityOutput;
import uk.org.ogsadai.client.toolkit.SingleActivityOutput;
import uk.org.ogsadai.client.toolkit.activity.ActivityInput;
import uk.org.ogsadai.client.toolkit.activity.BaseActivity;
import uk.org.ogsadai.client.toolkit.activity.SimpleActivityInput;

public class DeliverToRequestStatus extends BaseActivity {
    private final ActivityInput input = new SimpleActivityInput("input");

    public DeliverToRequestStatus() {
        super(new ActivityName("uk.org.ogsadai.DeliverToRequestStatus"));
    }

    public void connectInput(SingleActivityOutput output) {
        input.connect(output);
    }

    protected ActivityInput[] getInputs() {
        return new ActivityInput[] { input };
    }

    protected ActivityOutput[] getOutputs() {
        return new ActivityOutput[0];
    }

    protected void validateIOState() {
    }
}
