// Stands in for OGSA-DAI 3.x's DataRequestExecutionResource on Globus GT4. It posts each activity of a
// workflow, by name with its input values, to the stand-in server (uk.org.ogsadai.server) over plain HTTP,
// and puts the values of the reply into the activity's output; DeliverToRequestStatus itself runs on the
// client. There is no GSI here: the server comms properties (the credential, anonymity, encryption and
// host authorization a GT4 transport would use) are kept and not applied.
package uk.org.ogsadai.client.toolkit;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import uk.org.ogsadai.client.toolkit.activities.delivery.DeliverToRequestStatus;
import uk.org.ogsadai.client.toolkit.activity.BaseActivity;
import uk.org.ogsadai.client.toolkit.exception.ActivityIOIllegalStateException;
import uk.org.ogsadai.data.StringData;
import uk.org.ogsadai.resource.ResourceID;

public class DataRequestExecutionResource {
    private final URL serviceURL;
    private final ResourceID resourceID;
    private final Map<String, Object> serverCommsProperties = new HashMap<String, Object>();

    public DataRequestExecutionResource(URL serviceURL, ResourceID resourceID) {
        this.serviceURL = serviceURL;
        this.resourceID = resourceID;
    }

    public void addServerCommsProperty(String name, Object value) {
        serverCommsProperties.put(name, value);
    }

    public void execute(PipelineWorkflow workflow, RequestExecutionType type) throws IOException, ActivityIOIllegalStateException {
        for (BaseActivity activity : workflow.getActivities()) {
            if (activity instanceof DeliverToRequestStatus)
                continue;
            HttpURLConnection connection = (HttpURLConnection) serviceURL.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("OGSADAI-Resource", resourceID.toString());
            connection.setRequestProperty("OGSADAI-Activity", activity.getActivityName().toString());
            StringData.writeAll(new DataOutputStream(connection.getOutputStream()), activity.getInputValues());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("Request to " + serviceURL + " failed: " + readAll(connection.getErrorStream()));
            activity.putOutputValues(StringData.readAll(new DataInputStream(connection.getInputStream())));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0;)
            bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }
}
