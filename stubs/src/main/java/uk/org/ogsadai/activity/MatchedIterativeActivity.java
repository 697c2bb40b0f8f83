// Stands in for the server side of OGSA-DAI 3.x: the base of an activity that the stand-in server
// (uk.org.ogsadai.server.DataRequestExecutionServer) creates for each request naming it. It is handed the
// request's input values one at a time, and what it writes goes back to the client as its output.
package uk.org.ogsadai.activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class MatchedIterativeActivity {
    private ActivityName activityName;
    private File settingsFile;
    private final List<String> output = new ArrayList<String>();

    public final List<String> process(ActivityName activityName, File settingsFile, List<String> inputs) throws Exception {
        this.activityName = activityName;
        this.settingsFile = settingsFile;
        for (String input : inputs)
            processIteration(new Object[] { input });
        return output;
    }

    protected abstract void processIteration(Object[] iterationData) throws Exception;

    protected void writeOutput(String value) {
        output.add(value);
    }

    public ActivityName getActivityName() {
        return activityName;
    }

    /** The activity's settings as the server deploys it, <settings folder>/<activity name>.properties; null if absent. */
    public File getSettingsFile() {
        return settingsFile;
    }
}
