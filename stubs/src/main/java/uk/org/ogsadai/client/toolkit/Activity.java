// Stands in for the OGSA-DAI GT3 client toolkit's Activity as the program reports on one: its name,
// status and error messages.
package uk.org.ogsadai.client.toolkit;

import uk.org.ogsadai.client.toolkit.messages.Message;

public interface Activity {
    String getActivityName();

    String getStatus();

    boolean hasErrorMessages();

    Message[] getErrorMessages();
}
