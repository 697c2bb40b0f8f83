// Stand-in for the web folder of the TCRN hub (the central node), which can't be had: a small
// HTTP server that answers the hub's home page and serves the installer's downloads from a folder:
//   /installer/<name>.zip  the folder <root>/installer/<name>, zipped on each request
//   /installer/<path>      the file <root>/installer/<path> (e.g. certificates/hub-cert.pem)
//   /installer/jars/unsigned/caties.jar  the program's jar, given on the command line
// Usage: HubStandIn <port> <root folder> <caties.jar>
package hub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HubStandIn {

	public static HttpServer start(int port, final File root, final File catiesJar) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body = null;
				if (path.equals("/")) {
					body = "TIES hub\n".getBytes("UTF-8");
				} else if (path.equals("/installer/jars/unsigned/caties.jar")) {
					body = Files.readAllBytes(catiesJar.toPath());
				} else if (path.startsWith("/installer/") && !path.contains("..")) {
					File f = new File(root, path.substring(1));
					File folder = new File(root, path.substring(1).replaceFirst("\\.zip$", ""));
					if (path.endsWith(".zip") && folder.isDirectory())
						body = zip(folder);
					else if (f.isFile())
						body = Files.readAllBytes(f.toPath());
				}
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		add(zip, folder, "");
		zip.close();
		return bytes.toByteArray();
	}

	private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
		for (File f : dir.listFiles()) {
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				zip.putNextEntry(new ZipEntry(name + "/"));
				zip.closeEntry();
				add(zip, f, name + "/");
			} else {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("Hub stand-in on http://127.0.0.1:" + args[0] + "/");
	}
}
