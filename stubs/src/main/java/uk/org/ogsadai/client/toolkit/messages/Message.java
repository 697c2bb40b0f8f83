// Stands in for the OGSA-DAI GT3 client toolkit's Message: the text of a message an activity reports.
package uk.org.ogsadai.client.toolkit.messages;

public class Message {
    private final String text;

    public Message(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
