/*
 * Part of the content server stand-in (see ContentServer): its data.
 */
package contentserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The server's data: the catalog (catalog.xml and catalog-*.xml: accounts, contents with chapters, paper books...),
 * loaded fresh for each server and changed in memory by the ops, plus the sessions, the issued
 * verification codes and the purchases. Nothing is paid unless a test marks it so.
 */
public class Store {

    private final Document catalog;

    private final Map<String, String> sessions = new HashMap<String, String>();

    private final Set<String> paid = new HashSet<String>();

    private final List<String> verifyCodes = new ArrayList<String>();

    private Store(Document catalog) {
        this.catalog = catalog;
    }

    /** catalog.xml, with the elements of each catalog-*.xml beside it added to its root. */
    static Store load() {
        try {
            URL url = Store.class.getResource("catalog.xml");
            File dir = url != null && "file".equals(url.getProtocol())
                    ? new File(url.toURI()).getParentFile() : new File("stubs/servers/contentserver");
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            Document doc = f.newDocumentBuilder().parse(new File(dir, "catalog.xml"));
            File[] more = dir.listFiles((d, name) -> name.startsWith("catalog-") && name.endsWith(".xml"));
            Arrays.sort(more);
            for (File file : more) {
                NodeList nodes = f.newDocumentBuilder().parse(file).getDocumentElement().getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    doc.getDocumentElement().appendChild(doc.importNode(nodes.item(i), true));
                }
            }
            return new Store(doc);
        } catch (Exception e) {
            throw new IllegalStateException("catalog.xml not readable", e);
        }
    }

    /** The catalog document; ops may add and change elements. */
    public Document catalog() {
        return catalog;
    }

    /** Every element of a tag, in document order. */
    public List<Element> all(String tag) {
        List<Element> out = new ArrayList<Element>();
        NodeList list = catalog.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            out.add((Element) list.item(i));
        }
        return out;
    }

    /** The first element of a tag whose attribute has the value; null when none. */
    public Element find(String tag, String attribute, String value) {
        if (value == null) {
            return null;
        }
        for (Element e : all(tag)) {
            if (value.equals(e.getAttribute(attribute))) {
                return e;
            }
        }
        return null;
    }

    /** The account with this msisdn or user name; null when there is none. */
    public Element user(String account) {
        Element user = find("user", "msisdn", account);
        return user != null ? user : find("user", "name", account);
    }

    /** Opens a session for an account and returns its token. */
    public String newSession(String msisdn) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, msisdn);
        return token;
    }

    /** The account of a session token; null when the token is unknown. */
    public String sessionAccount(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Issues a new verification code and remembers it. */
    public String newVerifyCode() {
        String code = String.valueOf(1000 + (int) (Math.random() * 9000));
        verifyCodes.add(code);
        return code;
    }

    /** True once for a code this server issued. */
    public boolean useVerifyCode(String code) {
        return code != null && verifyCodes.remove(code);
    }

    /** The code issued last (for a test to type, as the user reads it off the picture). */
    public String lastVerifyCode() {
        return verifyCodes.isEmpty() ? null : verifyCodes.get(verifyCodes.size() - 1);
    }

    /**
     * The bytes of a download: the element whose file attribute is the path. An element with
     * &lt;entry name="..."&gt; children is a zip of those entries (their text); any other element
     * gives its own text. Without such an element, a file shipped under files/ beside the catalog;
     * null when there is neither.
     */
    public byte[] file(String path) {
        Element owner = null;
        for (Element e : all("*")) {
            if (path.equals(e.getAttribute("file"))) {
                owner = e;
                break;
            }
        }
        if (owner == null) {
            return shipped(path);
        }
        try {
            NodeList entries = owner.getElementsByTagName("entry");
            if (entries.getLength() == 0) {
                return owner.getTextContent().getBytes("UTF-8");
            }
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
            for (int i = 0; i < entries.getLength(); i++) {
                Element entry = (Element) entries.item(i);
                java.util.zip.ZipEntry zipEntry = new java.util.zip.ZipEntry(entry.getAttribute("name"));
                // a fixed time keeps the bytes the same on every request, so a Range resume fits
                zipEntry.setTime(315532800000L);
                zip.putNextEntry(zipEntry);
                zip.write(entry.getTextContent().getBytes("UTF-8"));
                zip.closeEntry();
            }
            zip.close();
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A file shipped beside the catalog under files/ (data that is not text, such as the picture
     * packages of comics and magazines); null when there is none.
     */
    private static byte[] shipped(String path) {
        java.io.InputStream in = Store.class.getResourceAsStream("files/" + path);
        if (in == null) {
            return null;
        }
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isPaid(String msisdn, String productId) {
        return paid.contains(msisdn + "/" + productId);
    }

    /** Marks a product paid for an account; only a test calls this. */
    public void markPaid(String msisdn, String productId) {
        paid.add(msisdn + "/" + productId);
    }
}
