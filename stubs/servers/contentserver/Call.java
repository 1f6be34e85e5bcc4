/*
 * Part of the content server stand-in (see ContentServer): a received request.
 */
package contentserver;

import com.sun.net.httpserver.Headers;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A request: its Action, its headers and the parameters of its body
 * &lt;Request&gt;&lt;ActionReq&gt;&lt;name&gt;value&lt;/name&gt;...&lt;/ActionReq&gt;&lt;/Request&gt;.
 */
public class Call {

    public final String action;

    private final Headers headers;

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    Call(String action, Headers headers, byte[] body) {
        this.action = action;
        this.headers = headers;
        if (body.length > 0) {
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(body)).getDocumentElement();
                for (Node req = root.getFirstChild(); req != null; req = req.getNextSibling()) {
                    if (req instanceof Element) {
                        for (Node p = req.getFirstChild(); p != null; p = p.getNextSibling()) {
                            if (p instanceof Element) {
                                params.put(p.getNodeName(), p.getTextContent());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // a body that is not XML carries no parameters
            }
        }
    }

    /** A body parameter; null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The names of the body parameters, in order. */
    public java.util.Set<String> paramNames() {
        return params.keySet();
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The account the request is made for (header x-obletec-msisdn). */
    public String msisdn() {
        return header("x-obletec-msisdn");
    }
}
