/*
 * Stand-in for the application market server, which cannot be reached from here.
 */
package dravedor.market.stub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The market's web API under /web, served from a JSON data file:
 *
 * <pre>
 * { "accounts": { "user": "password" },
 *   "domains": { "user": [ layer, ... ] },                      GET  /web/doMain/my/doMain
 *   "layerVersions": { "doMain/doMainId": { "objdata": [...], "inydata": [...] } },
 *                                                                GET  /web/doMain/doMainVersions?doMain=&amp;doMainId=
 *   "pluginVersions": { "pluginId": [ version, ... ] } }         GET  /web/plugin/version/history?pluginId=
 * </pre>
 *
 * POST /web/account/login (form: userAccount, password) checks the password and issues a cookie; the other
 * requests are refused with 401 without a cookie it issued. Answers are {"errcode", "errmsg", "content"}.
 */
public class MarketServer {

	private final JSONObject data;

	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	private MarketServer(JSONObject data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("market stand-in at http://localhost:" + server.getAddress().getPort() + "/web");
	}

	public static HttpServer start(int port, File dataFile) throws IOException {
		MarketServer market = new MarketServer(JSONObject.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/web/", market::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		JSONObject answer = new JSONObject();
		answer.put("errcode", 0);
		if ("/web/account/login".equals(path)) {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String user = form.get("userAccount");
			String password = data.getJSONObject("accounts").getString(user == null ? "" : user);
			if (password == null || !password.equals(form.get("password"))) {
				answer.put("errcode", 1);
				answer.put("errmsg", "用户名或密码错误");
			} else {
				String session = UUID.randomUUID().toString();
				sessions.put(session, user);
				exchange.getResponseHeaders().add("Set-Cookie", "MARKETSESSION=" + session + "; Path=/web");
			}
			send(exchange, 200, answer);
			return;
		}
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String user = cookie == null ? null : sessions.get(cookie.replaceAll("^.*MARKETSESSION=([^;]*).*$", "$1"));
		if (user == null) {
			answer.put("errcode", 401);
			answer.put("errmsg", "未登录");
			send(exchange, 401, answer);
			return;
		}
		switch (path) {
		case "/web/doMain/my/doMain":
			answer.put("content", data.getJSONObject("domains").getJSONArray(user));
			break;
		case "/web/doMain/doMainVersions":
			answer.put("content", data.getJSONObject("layerVersions").getJSONObject(query.get("doMain") + "/" + query.get("doMainId")));
			break;
		case "/web/plugin/version/history":
			answer.put("content", data.getJSONObject("pluginVersions").getJSONArray(query.get("pluginId")));
			break;
		default:
			answer.put("errcode", 404);
			send(exchange, 404, answer);
			return;
		}
		send(exchange, 200, answer);
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<>();
		if (form != null) {
			for (String pair : form.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
		byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
