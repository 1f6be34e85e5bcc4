/*
 * Stand-in for the reader's content server (the host the presenters' XML requests go to): it
 * answers each request Action with the XML reply the app's parsers read, computed from the
 * request and from catalog.xml beside this file, and keeps what users change while it runs.
 * Test code: started on 127.0.0.1 by the tests and the start command.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * The server: each request's "Action" header names its op, the class contentserver.ops.&lt;Action&gt;
 * (an {@link Op}); the reply carries the op's result code in the "result-code" header and the
 * XML &lt;Response&gt;&lt;ActionRsp&gt;...&lt;/ActionRsp&gt;&lt;/Response&gt; as body. An unknown
 * Action gets HTTP 404. Paths under /files/ are downloads (see serveFile).
 */
public class ContentServer {

    private final HttpServer http;

    private final Store store;

    private ContentServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts a server on 127.0.0.1 on a free port, with a fresh copy of the catalog. */
    public static ContentServer start() throws IOException {
        final Store store = Store.load();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        final ContentServer server = new ContentServer(http, store);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        http.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serveFile(exchange);
            }
        });
        http.start();
        return server;
    }

    /** The address requests go to, e.g. "http://127.0.0.1:40123/". */
    public String getAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The data this server answers from (tests may read it or mark things paid). */
    public Store getStore() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("Action");
        Op op = Op.find(action);
        if (op == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Call call = new Call(action, exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
        Reply reply;
        synchronized (store) {
            reply = op.handle(call, store);
        }
        byte[] body = reply.toXml(action).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.getResponseHeaders().set("result-code", reply.getResultCode());
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * A download: GET /files/&lt;path&gt; gives the bytes of the catalog element whose file attribute
     * is &lt;path&gt; (see Store.file), whatever its Action; a "Range: bytes=a-" or "bytes=a-b"
     * header gets that part (206). An unknown path gets 404.
     */
    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = store.file(exchange.getRequestURI().getPath().substring("/files/".length()));
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = bytes.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = Math.min(Integer.parseInt(parts[0].trim()), bytes.length);
            if (parts.length > 1 && parts[1].trim().length() > 0) {
                to = Math.min(Integer.parseInt(parts[1].trim()), bytes.length - 1);
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        int length = Math.max(0, to - from + 1);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("result-code", "0");
        exchange.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : length);
        if (length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes, from, length);
            out.close();
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
