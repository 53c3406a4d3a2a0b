// Stand-in for the update server that VersionQuerySession asks for the latest version of the app.
// It answers GET /version?package=<name> from its own version data file (properties: package,
// versionCode, version, recentChanges), read again on every request, as properties text.
// Start: java stubs/updateserver/UpdateServer.java [port] [data file]
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class UpdateServer {
	/** Port 0 takes a free port: read it from getAddress().getPort(). */
	public static HttpServer start(int port, File dataFile) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/version", exchange -> answer(exchange, dataFile));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File dataFile) throws java.io.IOException {
		int status = 200;
		String body = "";
		try {
			String packageName = null;
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("package=")) {
					packageName = URLDecoder.decode(pair.substring(8), "UTF-8");
				}
			}
			Properties data = new Properties();
			try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
				data.load(in);
			}
			if (packageName == null) {
				status = 400;
			} else if (!packageName.equals(data.getProperty("package", packageName))) {
				status = 404;
			} else {
				Properties version = new Properties();
				for (String key : new String[] {"versionCode", "version", "recentChanges"}) {
					version.setProperty(key, data.getProperty(key, ""));
				}
				StringWriter out = new StringWriter();
				version.store(out, null);
				body = out.toString();
			}
		} catch (Exception e) {
			status = 500;
			body = e.toString();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8760;
		File file = new File(args.length > 1 ? args[1] : "stubs/updateserver/version.properties");
		HttpServer server = start(port, file);
		System.out.println("Update server on http://127.0.0.1:" + server.getAddress().getPort() + "/version, data " + file);
	}
}
