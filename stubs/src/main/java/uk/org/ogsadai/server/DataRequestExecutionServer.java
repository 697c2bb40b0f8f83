// Stands in for an OGSA-DAI 3.x server on Globus GT4 (the Tomcat of one side of a node, public or
// private): a plain HTTP server, no GSI. Each request names an activity and carries its input values
// (see DataRequestExecutionResource); the server runs the activity of that class name, or, for a name
// deployed under another id, the server's own activity class, and replies with what the activity wrote.
// An activity's settings are <settings folder>/<activity name>.properties, as the installer writes them
// into each Tomcat's WEB-INF/etc/dai. Requests are served one at a time.
// Usage: DataRequestExecutionServer <port> <settings folder> <activity class>
package uk.org.ogsadai.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import uk.org.ogsadai.activity.ActivityName;
import uk.org.ogsadai.activity.MatchedIterativeActivity;
import uk.org.ogsadai.data.StringData;

public class DataRequestExecutionServer implements HttpHandler {
    private final File settingsFolder;
    private final String activityClassName;

    public DataRequestExecutionServer(File settingsFolder, String activityClassName) {
        this.settingsFolder = settingsFolder;
        this.activityClassName = activityClassName;
    }

    public static HttpServer start(int port, File settingsFolder, String activityClassName) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new DataRequestExecutionServer(settingsFolder, activityClassName));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args[2]);
        System.out.println("OGSA-DAI stand-in serving " + args[1] + " on port " + server.getAddress().getPort());
    }

    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int status = 200;
        try {
            String name = exchange.getRequestHeaders().getFirst("OGSADAI-Activity");
            List<String> inputs = StringData.readAll(new DataInputStream(exchange.getRequestBody()));
            File settingsFile = new File(settingsFolder, name + ".properties");
            List<String> outputs = activityClass(name).newInstance()
                .process(new ActivityName(name), settingsFile.isFile() ? settingsFile : null, inputs);
            StringData.writeAll(new DataOutputStream(reply), outputs);
        } catch (Exception e) {
            status = 500;
            reply.reset();
            e.printStackTrace(new PrintStream(reply, true));
        }
        exchange.sendResponseHeaders(status, reply.size());
        exchange.getResponseBody().write(reply.toByteArray());
        exchange.close();
    }

    private Class<? extends MatchedIterativeActivity> activityClass(String name) throws ClassNotFoundException {
        Class<?> cls;
        try {
            cls = Class.forName(name);
        } catch (ClassNotFoundException e) {
            cls = Class.forName(activityClassName);
        }
        return cls.asSubclass(MatchedIterativeActivity.class);
    }
}
