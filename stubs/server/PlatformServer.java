/*
 * Stand-in for the SDK's account, order and push server (outside code, not shipped here), on this
 * machine's loopback. It logs Downjoy members in with a user id per member id and a fresh ticket,
 * creates orders for known tickets, records the collection post, hands out push lines queued for a
 * device id (GET /push?macadd=ID; queued with POST /push?macadd=ID&line=...) and serves the files of
 * a folder under /files/.
 * Start: PlatformServer [port] [folder]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

public class PlatformServer implements HttpHandler {
	private final HttpServer http;
	private final File folder;
	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, Long> users = new HashMap<String, Long>();
	private final Map<String, Long> tickets = new HashMap<String, Long>();
	private final Map<Long, String> collections = new HashMap<Long, String>();
	private final Map<String, Queue<String>> pushes = new HashMap<String, Queue<String>>();
	private long orders;

	public PlatformServer(int port, File folder) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		PlatformServer server = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "."));
		System.out.println("Platform server stand-in at " + server.url());
	}

	public String url() {
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void queue(String id, String line) {
		Queue<String> lines = pushes.get(id);
		if (lines == null) {
			lines = new LinkedList<String>();
			pushes.put(id, lines);
		}
		lines.add(line);
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
		byte[] body;
		int status = 200;
		if (path.equals("/thirduser/downjoylogin.html")) {
			body = login(params.get("mid"), params.get("token"));
		} else if (path.equals("/order/createotherorder.html")) {
			body = createOrder(params);
		} else if (path.equals("/app/updatecollection.html")) {
			Long userId = tickets.get(params.get("ticket"));
			if (userId != null) {
				collections.put(userId, params.get("name"));
			}
			body = answer(userId != null, null, null, userId == null ? "Not logged in" : null);
		} else if (path.equals("/push") && exchange.getRequestMethod().equals("POST")) {
			queue(params.get("macadd"), params.get("line"));
			body = new byte[0];
		} else if (path.equals("/push")) {
			Queue<String> lines = pushes.get(params.get("macadd"));
			String line = lines == null ? null : lines.poll();
			body = line == null ? new byte[0] : line.getBytes("UTF-8");
		} else if (path.startsWith("/files/") && new File(folder, path.substring(7)).isFile()) {
			body = Files.readAllBytes(new File(folder, path.substring(7)).toPath());
		} else {
			status = 404;
			body = "Not found".getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private byte[] login(String mid, String token) throws IOException {
		if (mid == null || token == null || token.length() == 0) {
			return answer(false, null, null, "No Downjoy token given");
		}
		Long userId = users.get(mid);
		if (userId == null) {
			userId = 10000L + users.size();
			users.put(mid, userId);
		}
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, userId);
		return answer(true, userId, ticket, null);
	}

	private byte[] createOrder(Map<String, String> params) throws IOException {
		if (!tickets.containsKey(params.get("ticket"))) {
			return answer(false, null, null, "Please log in before paying");
		}
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("orderId", String.format("OD%08d", ++orders));
		order.put("gameServerId", Long.valueOf(params.get("gameServerId")));
		order.put("spId", Long.valueOf(params.get("spId")));
		order.put("extInfo", params.get("extInfo"));
		return answer(true, order, params.get("ticket"), null);
	}

	private byte[] answer(boolean success, Object result, String ticket, String error) throws IOException {
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("success", success);
		response.put("businessResult", result);
		response.put("ticket", ticket);
		if (error != null) {
			Map<String, Object> errorCode = new LinkedHashMap<String, Object>();
			errorCode.put("msg", error);
			response.put("errorCode", errorCode);
		}
		return mapper.writeValueAsBytes(response);
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
