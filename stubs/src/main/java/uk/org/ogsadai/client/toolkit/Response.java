// Stands in for the OGSA-DAI GT3 client toolkit's Response: the output of a request's last activity.
package uk.org.ogsadai.client.toolkit;

public class Response {
    private final String text;

    Response(String text) {
        this.text = text;
    }

    public String getAsString() {
        return text;
    }
}
