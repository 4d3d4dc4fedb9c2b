/* Stand-in for the vendor's web servers (info/active/loginfo reports, version update, disable-version,
   slider list, update download): answers every path with the bytes of the file of that path in a data
   folder (404 when missing) and keeps each request for tests. Listens on the loopback address only. */
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class VendorServer implements HttpHandler {

	private final List<String> requests = new ArrayList<String>();
	private volatile File dataDir;

	private VendorServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public static VendorServer start(int port, File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		VendorServer vendor = new VendorServer(dataDir);
		server.createContext("/", vendor);
		server.start();
		return vendor;
	}

	public void setDataDir(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Requests so far, each "METHOD path\nbody". */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		synchronized (requests) {
			requests.add(exchange.getRequestMethod() + " " + path + "\n" + body);
		}
		File file = new File(dataDir, path);
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] answer = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		}
		exchange.close();
	}

	/** Args: dataDir [port] (default 80). Serves until the process is stopped. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		start(port, new File(args[0]));
		System.err.println("VendorServer serving " + args[0] + " on port " + port);
		Thread.currentThread().join();
	}
}
