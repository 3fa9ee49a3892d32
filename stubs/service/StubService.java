/*
 * Stand-in for the app's service (GET /appVersion) and for WeChat's API server (its two OAuth calls).
 * Run: java -cp target/classes service.StubService [port] [version] [apkName] [type]
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StubService {

	/** Starts the stand-in on this machine's loopback; port 0 takes a free one. */
	public static HttpServer start(int port, final String version,
			final String name, final String type) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/appVersion", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex, "{\"config\":[{\"version\":\"" + version
						+ "\",\"name\":\"" + name + "\",\"type\":\"" + type + "\"}]}");
			}
		});
		// Any code, appid and secret are accepted here; WeChat's endpoint validates them and also
		// returns expires_in, refresh_token and scope.
		server.createContext("/sns/oauth2/access_token", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String code = query(ex).get("code");
				answer(ex, "{\"access_token\":\"token-" + code
						+ "\",\"openid\":\"openid-" + code + "\"}");
			}
		});
		// Token and openid are never checked against each other, unlike WeChat's userinfo
		// endpoint.
		server.createContext("/sns/userinfo", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String openId = query(ex).get("openid");
				answer(ex, "{\"openid\":\"" + openId + "\",\"nickname\":\"user "
						+ openId + "\",\"sex\":1,\"province\":\"\",\"city\":\"\","
						+ "\"country\":\"CN\",\"headimgurl\":\"\"}");
			}
		});
		server.start();
		return server;
	}

	static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(pair.substring(0, i),
							URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "1.0",
				args.length > 2 ? args[2] : "smartcity.apk",
				args.length > 3 ? args[3] : "1");
		System.out.println("stand-in service on http://localhost:"
				+ server.getAddress().getPort());
	}
}
