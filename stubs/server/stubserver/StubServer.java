// Stand-in for the app's servers: the shop API (api.shop.example, HTTP and HTTPS), its web host
// (www.shop.example) and the node and comment server of the framework, all on 127.0.0.1.
// It runs in the test JVM, once per JVM; its data is seeded from stubs/data and kept in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	/** Answers one call: a JSONObject is sent as JSON, a String as HTML, a byte[] as a file. */
	public interface Api {
		Object call(Map<String, String> params) throws Exception;
	}

	public static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));
	public static final File DATA = new File(STUBS, "data");

	/** Every statistics call the app made, newest last. */
	public static final List<Map<String, String>> actions = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());

	private static final Map<String, Api> routes = new HashMap<String, Api>();
	private static boolean started;

	private StubServer() {
	}

	/** Starts the servers once; later calls do nothing. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			Store.load();
			HomeApi.register();
			UserApi.register();
			CatalogApi.register();
			CouponApi.register();
			PayApi.register();
			CartApi.register();
			CheckoutApi.register();
			AccountApi.register();
			NodeApi.register();
			ShockApi.register();
			PushApi.register();
			OrderApi.register();
			ReturnApi.register();

			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", StubServer::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			}
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	/** Routes "method&func" of /api.php, or a path such as /app/interface/get_node.php. */
	public static void route(String name, Api api) {
		routes.put(name, api);
	}

	/** The server's key and certificate, from stubs/server.p12; its password is also its keys'. */
	static final char[] KEY_PASSWORD = "stubserver".toCharArray();
	static KeyStore keys;

	private static SSLContext sslContext() throws Exception {
		keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(STUBS, "server.p12"))) {
			keys.load(in, KEY_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, KEY_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			params.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			Object result;
			if (path.equals("/api.php")) {
				result = call(params.get("method") + "&" + params.get("func"), params);
			} else if (routes.containsKey(path)) {
				result = call(path, params);
			} else {
				File file = new File(new File(DATA, "www"), path);
				result = file.isFile() && file.getCanonicalPath().startsWith(DATA.getCanonicalPath())
						? Files.readAllBytes(file.toPath()) : null;
			}
			if (result == null) {
				reply(ex, 404, "text/plain", new byte[0]);
			} else if (result instanceof byte[]) {
				reply(ex, 200, "application/octet-stream", (byte[]) result);
			} else if (result instanceof String) {
				reply(ex, 200, "text/html; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(ex, 200, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Object call(String name, Map<String, String> params) throws Exception {
		Api api = routes.get(name);
		if (api == null) {
			return null;
		}
		synchronized (Store.class) {
			return api.call(params);
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		int len;
		while ((len = in.read(buff)) != -1) {
			out.write(buff, 0, len);
		}
		return out.toByteArray();
	}

	/** A zip holding the given files at its root. */
	public static byte[] zip(Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getValue());
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** {"ResultCode": code} */
	public static JSONObject result(int code) throws Exception {
		return new JSONObject().put("ResultCode", code);
	}

	/** The JSON text of stubs/data/name. */
	public static String text(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	public static JSONObject object(String name) throws Exception {
		return new JSONObject(text(name));
	}

	public static JSONArray array(String name) throws Exception {
		return new JSONArray(text(name));
	}
}
