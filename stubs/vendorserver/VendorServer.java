/* Stand-in for the vendor's web servers (info/active/loginfo reports, version update, disable-version,
   slider list, update download): answers every path with the bytes of the file of that path in a data
   folder (404 when missing) and keeps each request for tests. Listens on the loopback address only,
   over HTTP and, with the key store the build makes (target/vendor.p12), over HTTPS. */
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class VendorServer implements HttpHandler {

	/** The password of the PKCS12 key store the build makes with keytool (see pom.xml). */
	private static final String KEY_STORE_PASSWORD = "changeit";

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

	/** Serves the same data over HTTPS on the port, with the key and certificate of the PKCS12 key store. */
	public void listenHttps(int port, File keyStore) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, KEY_STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, KEY_STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(factory.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this);
		server.start();
	}

	public void setDataDir(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Requests so far, each "METHOD path\nbody"; an HTTPS one's path is "https://host/path". */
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
			String shown = exchange instanceof HttpsExchange ? "https://" + exchange.getRequestHeaders().getFirst("Host") + path : path;
			requests.add(exchange.getRequestMethod() + " " + shown + "\n" + body);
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

	/**
	 * Args: dataDir [port] (default 80); HTTPS on 443 too when target/vendor.p12 exists. Serves until
	 * the process is stopped.
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		VendorServer vendor = start(port, new File(args[0]));
		File keyStore = new File("target/vendor.p12");
		if (keyStore.isFile()) {
			vendor.listenHttps(443, keyStore);
		}
		System.err.println("VendorServer serving " + args[0] + " on port " + port);
		Thread.currentThread().join();
	}
}
