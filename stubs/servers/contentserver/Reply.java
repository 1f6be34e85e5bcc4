/*
 * Part of the content server stand-in (see ContentServer): the answer to a request.
 */
package contentserver;

/**
 * A result code ("0" success) and the XML inside &lt;ActionRsp&gt;, built with add().
 */
public class Reply {

    private final String resultCode;

    private final StringBuilder content = new StringBuilder();

    private String rspName;

    public Reply(String resultCode) {
        this.resultCode = resultCode;
    }

    public static Reply ok() {
        return new Reply("0");
    }

    public static Reply error(String code) {
        return new Reply(code);
    }

    public String getResultCode() {
        return resultCode;
    }

    /** Adds &lt;name&gt;value&lt;/name&gt; (escaped); a null value adds nothing. */
    public Reply add(String name, String value) {
        if (value != null) {
            content.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
        return this;
    }

    /** Adds XML as it is (for nested elements). */
    public Reply addXml(String xml) {
        content.append(xml);
        return this;
    }

    /** Answers under &lt;name&gt; in place of &lt;ActionRsp&gt; (an op that serves two kinds of request). */
    public Reply as(String name) {
        rspName = name;
        return this;
    }

    String toXml(String action) {
        String rsp = rspName != null ? rspName : Character.toUpperCase(action.charAt(0)) + action.substring(1) + "Rsp";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><" + rsp + ">" + content + "</" + rsp
                + "></Response>";
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
