package com.elmerex.video.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the server the "Util" feature's appUpdate downloads a new version from, on
 * 127.0.0.1: it serves the files put on it, with their length, and 404 for any other path.
 */
public class UpdateServer {
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final HttpServer server;

	public UpdateServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body;
				synchronized (files) {
					body = files.get(exchange.getRequestURI().getPath());
				}
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	/** Serves content at path; returns its address. */
	public String put(String path, byte[] content) {
		synchronized (files) {
			files.put(path, content);
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}
}
