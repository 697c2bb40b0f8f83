// Stand-in for the Globus Toolkit 3 service container (a host that can't be had here): a small HTTP host
// that serves the grid services named in a deployment file to SOAP clients such as the Axis binding stubs.
package org.globus.ogsa.server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.globus.ogsa.GridContext;
import org.globus.ogsa.GridServiceBase;
import org.globus.ogsa.GridServiceCallback;
import org.globus.ogsa.OperationProvider;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Each service of the deployment file is a factory at its path: <code>&lt;path&gt;.provider</code> names the
 * operation provider class, and every other <code>&lt;path&gt;.&lt;name&gt;</code> is a deployment parameter.
 * createService on the factory makes a new provider instance, initialized with those parameters, and answers
 * its handle, &lt;factory&gt;/hash-N. Calls on a handle go to the instance's operations; destroy ends it.
 */
public class ServiceContainer implements HttpHandler {
    private static final String PROVIDER = ".provider";

    private final Properties deployment;
    private final Map<String, Object> instances = new HashMap<String, Object>();
    private int created = 0;

    public ServiceContainer(Properties deployment) {
        this.deployment = deployment;
    }

    /** Arguments: the deployment file, then the port (8080 if left out). */
    public static void main(String[] args) throws Exception {
        Properties deployment = new Properties();
        InputStream in = new FileInputStream(args[0]);
        deployment.load(in);
        in.close();
        HttpServer server = start(deployment, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Grid service container listening on port " + server.getAddress().getPort());
    }

    public static HttpServer start(Properties deployment, int port) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new ServiceContainer(deployment));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String response;
        int status = 200;
        try {
            Element operation = firstChild(firstChild(
                parse(exchange.getRequestBody()).getDocumentElement()));
            String name = operation.getLocalName();
            List<String> arguments = new ArrayList<String>();
            for (Element e = firstChild(operation); e != null; e = nextSibling(e)) {
                arguments.add("true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent());
            }
            Object result;
            if (deployment.containsKey(path + PROVIDER)) {
                if (!name.equals("createService")) {
                    throw new IllegalArgumentException(path + " is a factory: it serves createService only");
                }
                result = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + createService(path);
            } else {
                result = call(path, name, arguments);
            }
            response = envelope("<ns1:" + name + "Response xmlns:ns1=\"" + operation.getNamespaceURI() + "\">"
                + (name.equals("destroy") ? "" : "<" + name + "Return" + (result == null ? " xsi:nil=\"true\"/>"
                    : " xsi:type=\"xsd:string\">" + escape(result.toString()) + "</" + name + "Return>"))
                + "</ns1:" + name + "Response>");
        } catch (Throwable x) {
            if (x instanceof InvocationTargetException) {
                x = x.getCause();
            }
            x.printStackTrace();
            status = 500;
            response = envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
                + escape(String.valueOf(x)) + "</faultstring></soapenv:Fault>");
        }
        byte[] bytes = response.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Makes, initializes and registers a new instance of the factory's provider; answers its path. */
    private String createService(final String factory) throws Exception {
        Object provider = Class.forName(deployment.getProperty(factory + PROVIDER)).newInstance();
        GridServiceBase base = new GridServiceBase() {
            public Object getProperty(String name) {
                return deployment.getProperty(factory + "." + name);
            }

            // The service data set is always null in this stub, whereas a Globus Toolkit 3
            // container gives each grid service instance its own service data set.
            public Object getServiceDataSet() {
                return null;
            }
        };
        if (provider instanceof GridServiceCallback) {
            ((GridServiceCallback) provider).preCreate(base);
        }
        ((OperationProvider) provider).initialize(base);
        if (provider instanceof GridServiceCallback) {
            ((GridServiceCallback) provider).postCreate(new GridContext());
            ((GridServiceCallback) provider).activate(new GridContext());
        }
        synchronized (instances) {
            String instance = factory + "/hash-" + (++created);
            instances.put(instance, provider);
            return instance;
        }
    }

    /** Runs an operation of an instance; destroy removes the instance. */
    private Object call(String instance, String name, List<String> arguments) throws Exception {
        Object provider;
        synchronized (instances) {
            provider = name.equals("destroy") ? instances.remove(instance) : instances.get(instance);
        }
        if (provider == null) {
            throw new IllegalArgumentException("No grid service instance at " + instance);
        }
        if (name.equals("destroy")) {
            if (provider instanceof GridServiceCallback) {
                ((GridServiceCallback) provider).deactivate(new GridContext());
                ((GridServiceCallback) provider).preDestroy(new GridContext());
            }
            return null;
        }
        for (QName offered : ((OperationProvider) provider).getOperations()) {
            if (offered.getLocalPart().equals(name)) {
                for (Method method : provider.getClass().getMethods()) {
                    if (method.getName().equals(name) && method.getParameterTypes().length == arguments.size()) {
                        return method.invoke(provider, arguments.toArray());
                    }
                }
            }
        }
        throw new IllegalArgumentException(instance + " has no operation " + name);
    }

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"" + XSI + "\">"
            + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
    }

    /** The first child element, skipping a SOAP Header when there is one. */
    private static Element firstChild(Element parent) {
        Node n = parent.getFirstChild();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        Element e = (Element) n;
        return e != null && "Header".equals(e.getLocalName()) ? nextSibling(e) : e;
    }

    private static Element nextSibling(Element e) {
        Node n = e.getNextSibling();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static org.w3c.dom.Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(in);
    }
}
