// Stands in for the MMTx servlet of the IPViewer web application (/IPViewer/servlet/MMTxService): a
// small HTTP server that reads a phrase sent as a serialized String and answers with the MMTx
// stand-in's serialized Phrase for it (MMTxAPI.processPhrase).
package gov.nih.nlm.nls.mmtx;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MMTxServer {

    /** Serves on the port (0: any free one). */
    public static HttpServer start(int port) throws Exception {
        final MMTxAPI mmtx = new MMTxAPI();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/IPViewer/servlet/MMTxService", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    String phrase = (String) new ObjectInputStream(exchange.getRequestBody()) {
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
                            throw new InvalidClassException(desc.getName(), "a phrase is a String");
                        }
                    }.readObject();
                    exchange.sendResponseHeaders(200, 0);
                    ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody());
                    out.writeObject(mmtx.processPhrase(phrase));
                    out.close();
                } catch (Exception x) {
                    x.printStackTrace();
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    /** Usage: MMTxServer [port], 82 if left out. */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 82);
    }
}
