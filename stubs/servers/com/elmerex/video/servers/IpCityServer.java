package com.elmerex.video.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IP-to-city location service the "Util" feature asks (getIpAddressCity), on
 * 127.0.0.1. GET /location/ip?ak=KEY[&ip=ADDRESS] looks the address (default: the caller's) up in
 * its table of address prefixes and answers {"status":0,"content":{"address_detail":{"province",
 * "city"}}}; an unknown address answers status 2, a missing key status 101.
 */
public class IpCityServer {
	private final Map<String, String[]> table = new LinkedHashMap<String, String[]>();
	private final HttpServer server;

	public IpCityServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/location/ip", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	/** Addresses starting with prefix are in province, city. */
	public synchronized IpCityServer add(String prefix, String province, String city) {
		table.put(prefix, new String[] { province, city });
		return this;
	}

	/** The service address for the app's setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/location/ip?ak=local";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String ip = query.containsKey("ip") ? query.get("ip") : exchange.getRemoteAddress().getAddress().getHostAddress();
		JSONObject body = new JSONObject();
		try {
			String[] place = lookUp(ip);
			// Any non-empty ak is accepted here, whereas the real keyed service checks the key
			// against the keys it has issued.
			if (!query.containsKey("ak") || query.get("ak").length() == 0) {
				body.put("status", 101).put("message", "AK parameter missing");
			} else if (place == null) {
				body.put("status", 2).put("message", "no location for " + ip);
			} else {
				JSONObject detail = new JSONObject().put("province", place[0]).put("city", place[1]);
				body.put("status", 0).put("address", "CN|" + place[0] + "|" + place[1])
						.put("content", new JSONObject().put("address", place[0] + place[1]).put("address_detail", detail));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized String[] lookUp(String ip) {
		for (Map.Entry<String, String[]> e : table.entrySet()) {
			if (ip.startsWith(e.getKey())) {
				return e.getValue();
			}
		}
		return null;
	}
}
