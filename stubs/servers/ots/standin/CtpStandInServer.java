/*
 * Stand-in for the network test library's test platform server (CTP): login, heartbeat,
 * registration info, registration/licence apply, case list and download, report upload apply and
 * upload, task status, server-online poll and external-IP lookup. It runs on 127.0.0.1; the library
 * reaches it through SagaUrl.SERVER_ADDRESS_SETTING. Requests the library sends in the platform's
 * encoding (base64 with the first three characters moved to the end, plus "=", on path and body)
 * are decoded, and their replies encoded the same way. Licence answers always refuse: login reports
 * the licence as not approved (licensestate 104), and registration apply and licence download are
 * refused with HTTP 403.
 */
package ots.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CtpStandInServer {

    /** One request as the server understood it, after decoding. */
    public static class Request {
        public final String path;
        public final String query;
        public final String body;
        public final boolean encoded;

        Request(String path, String query, String body, boolean encoded) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.encoded = encoded;
        }
    }

    /** A report file received by the upload endpoint. */
    public static class Upload {
        public final String uploadCode;
        public final String fileName;
        public final byte[] content;

        Upload(String uploadCode, String fileName, byte[] content) {
            this.uploadCode = uploadCode;
            this.fileName = fileName;
            this.content = content;
        }

        /** The password the library zips the report with: characters 6 to 12 of the upload code. */
        public String zipPassword() {
            return uploadCode.substring(6, 13);
        }
    }

    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private final Map<String, String> uploadCodes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, byte[]> casePacks = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

    public CtpStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public CtpStandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** host:port of this server, the value for SagaUrl.SERVER_ADDRESS_SETTING. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public List<Request> requests(String pathEnd) {
        List<Request> found = new ArrayList<Request>();
        for (Request r : requests()) {
            if (r.path.endsWith(pathEnd)) {
                found.add(r);
            }
        }
        return found;
    }

    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<Upload>(uploads);
        }
    }

    /** Offers a case pack in the case list; its zip is served under /ctp/case/<id>.zip. */
    public void addCasePack(String id, String name, String type, byte[] zip) {
        casePacks.put(id + "\n" + name + "\n" + type, zip);
    }

    // ---- the protocol ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            byte[] bodyBytes = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = contentType != null && contentType.startsWith("multipart/");

            String path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
            String query = rawQuery == null ? "" : rawQuery;
            boolean encoded = false;
            if (!isPlainPath(path)) {
                String decoded = decode(path);
                int q = decoded.indexOf('?');
                path = q < 0 ? decoded : decoded.substring(0, q);
                query = q < 0 ? "" : decoded.substring(q + 1);
                encoded = true;
            }
            if (path.startsWith("v2/")) {
                path = path.substring(3);
            }
            String body = multipart ? "" : new String(bodyBytes, StandardCharsets.UTF_8);
            if (encoded && body.length() > 0 && !body.startsWith("{") && !body.startsWith("<")) {
                body = decode(body);
            }
            requests.add(new Request(path, query, body, encoded));

            if (path.equals("ctp/service/loginCase.do")) {
                reply(exchange, 200, login(body), encoded);
            } else if (path.equals("ctp/service/createLicenseFile.do") || path.equals("ctp/loadLicenseUrl.do")) {
                reply(exchange, 403, "{\"result\":\"refused\"}", encoded);
            } else if (path.equals("ctp/sagav3/device/getLicenceManage.do")) {
                reply(exchange, 200, registrationInfo(query), encoded);
            } else if (path.equals("ctp/device/service/loginCase.do") || path.equals("ctp/device/updateDeviceByJson.do")) {
                reply(exchange, 200, "{}", encoded);
            } else if (path.equals("ctp/device/heartbeat.do")) {
                reply(exchange, 200, "{\"detail\":{\"casecount\":\"0\",\"mbox\":[]}}", encoded);
            } else if (path.equals("ctp/ipauto/getImeiDepartmentFiles.do")) {
                reply(exchange, 200, caseList(), encoded);
            } else if (path.startsWith("ctp/case/")) {
                serveCasePack(exchange, path.substring("ctp/case/".length()));
            } else if (path.equals("uploadapply.action")) {
                reply(exchange, 200, uploadApply(body), encoded);
            } else if (path.endsWith(".upload")) {
                reply(exchange, 200, receiveUpload(path.substring(0, path.length() - ".upload".length()), contentType, bodyBytes), encoded);
            } else if (path.equals("ueaddressdetect.action")) {
                reply(exchange, 200, new JSONObject().put("IP", exchange.getRemoteAddress().getAddress().getHostAddress()).toString(), false);
            } else {
                reply(exchange, 404, "", false);
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e.getMessage()), false);
        }
    }

    private static boolean isPlainPath(String path) {
        return path.startsWith("ctp/") || path.startsWith("v2/") || path.endsWith(".action") || path.endsWith(".upload")
                || path.endsWith(".do");
    }

    /** Login: the user is known, but the licence is never approved (licensestate 104). */
    private String login(String body) throws Exception {
        JSONObject sent = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        String imei = findString(sent, "imei");
        JSONObject config = new JSONObject();
        config.put("interval", 15);
        config.put("server", "http://" + address() + "/ctp/device/heartbeat.do");
        config.put("sync", "http://" + address() + "/ctp/device/service/loginCase.do");
        config.put("upload", "http://" + address() + "/uploadapply.action");
        config.put("privilege", "0");
        JSONObject detail = new JSONObject();
        detail.put("authcookie", UUID.randomUUID().toString());
        detail.put("clientid", md5(imei));
        detail.put("config", config);
        detail.put("loginstatus", "0");
        detail.put("userstate", "0");
        detail.put("licensestate", "104");
        return new JSONObject().put("detail", detail).toString();
    }

    /** Registration info: nothing is ever registered here, so the device shows as a public user. */
    private String registrationInfo(String query) throws Exception {
        JSONObject info = new JSONObject();
        info.put("description", "");
        info.put("distributetime", "");
        info.put("expiretime", "");
        info.put("imsi", "");
        info.put("imei", queryValue(query, "imei"));
        info.put("model", "");
        info.put("remark", "");
        info.put("toolsversion", "");
        info.put("name", "Public");
        info.put("location", "");
        info.put("licensetype", "");
        info.put("licensestatus", "104");
        info.put("licensestate", "104");
        return info.toString();
    }

    private String caseList() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
        synchronized (casePacks) {
            for (String key : casePacks.keySet()) {
                String[] parts = key.split("\n");
                xml.append("<cases name=\"").append(parts[1]).append("\" id=\"").append(parts[0])
                        .append("\" type=\"").append(parts[2]).append("\" url=\"http://").append(address())
                        .append("/ctp/case/").append(parts[0]).append(".zip\"/>");
            }
        }
        return xml.append("</root>").toString();
    }

    private void serveCasePack(HttpExchange exchange, String file) throws IOException {
        String id = file.endsWith(".zip") ? file.substring(0, file.length() - 4) : file;
        byte[] zip = null;
        synchronized (casePacks) {
            for (Map.Entry<String, byte[]> e : casePacks.entrySet()) {
                if (e.getKey().startsWith(id + "\n")) {
                    zip = e.getValue();
                }
            }
        }
        if (zip == null) {
            reply(exchange, 404, "", false);
            return;
        }
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + id + ".zip");
        exchange.sendResponseHeaders(200, zip.length);
        OutputStream os = exchange.getResponseBody();
        os.write(zip);
        os.close();
    }

    /**
     * Upload apply: accepted when AuthMD5 is the MD5 of the other fields joined, in the order
     * TestMode, DevType, DevModel, MAC, IMEI, APPID; otherwise Status 500.
     */
    private String uploadApply(String xml) throws Exception {
        String[] fields = { tag(xml, "TestMode"), tag(xml, "DevType"), tag(xml, "DevModel"), tag(xml, "MAC"),
                tag(xml, "IMEI"), tag(xml, "APPID") };
        String auth = tag(xml, "CODE");
        if (!md5(String.join("", fields)).equals(auth)) {
            return "<UploadApplyResponse Status=\"500\"></UploadApplyResponse>";
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        uploadCodes.put(code, fields[5]);
        return "<UploadApplyResponse Status=\"200\"><UploadCode>" + code + "</UploadCode></UploadApplyResponse>";
    }

    private String receiveUpload(String code, String contentType, byte[] body) {
        if (!uploadCodes.containsKey(code) || contentType == null || !contentType.contains("boundary=")) {
            return "<UploadFileResponse Status=\"500\"></UploadFileResponse>";
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = 0;
        while ((start = text.indexOf(boundary, start)) >= 0) {
            int headerEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf(boundary, start + boundary.length());
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String header = text.substring(start, headerEnd);
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(header);
            if (m.find()) {
                int contentEnd = next - 2;
                byte[] content = text.substring(headerEnd + 4, contentEnd).getBytes(StandardCharsets.ISO_8859_1);
                uploads.add(new Upload(code, m.group(1), content));
            }
            start = next;
        }
        return "<UploadFileResponse Status=\"200\">Successed</UploadFileResponse>";
    }

    // ---- encoding and helpers ----

    /** The platform's encoding: base64 with the first three characters moved to the end, plus "=". */
    public static String encode(String plain) {
        String b64 = Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
        return b64.substring(3) + b64.substring(0, 3) + "=";
    }

    public static String decode(String encoded) {
        String temp = encoded.trim();
        temp = temp.substring(0, temp.length() - 1);
        String b64 = temp.substring(temp.length() - 3) + temp.substring(0, temp.length() - 3);
        return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    private void reply(HttpExchange exchange, int code, String body, boolean encode) throws IOException {
        byte[] bytes = (encode && body.length() > 0 ? encode(body) : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String queryValue(String query, String key) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return "";
    }

    /** Finds a string value anywhere in the login body (the device block is nested). */
    private static String findString(JSONObject object, String key) throws Exception {
        if (object.has(key) && object.get(key) instanceof String) {
            return object.getString(key);
        }
        for (java.util.Iterator<String> it = object.keys(); it.hasNext();) {
            Object value = object.get(it.next());
            if (value instanceof JSONObject) {
                String found = findString((JSONObject) value, key);
                if (!found.isEmpty()) {
                    return found;
                }
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    if (array.get(i) instanceof JSONObject) {
                        String found = findString(array.getJSONObject(i), key);
                        if (!found.isEmpty()) {
                            return found;
                        }
                    }
                }
            }
        }
        return "";
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
