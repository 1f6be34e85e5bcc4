/*
 * Extends the base XML. The generic body with totalRecordCount is cut before its closing tag, the
 * name and value pairs are appended, and then the closing tag is put back.
 */
package com.obletec.bplusc.presenter.nativerequest;

/**
 * Client settings of the account: &lt;setUserSettingReq&gt;&lt;totalRecordCount&gt;n&lt;/totalRecordCount&gt;
 * then one &lt;name&gt;value&lt;/name&gt; per entry of the bundle's "names" and "values".
 */
public class setUserSetting extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "totalRecordCount" };
	}

	@Override
	public String getXMLParam() {
		String head = super.getXMLParam();
		String tail = "</setUserSettingReq>";
		// Cuts exactly the tail's length from the end, so the base XML must end with that closing
		// tag.
		StringBuilder b = new StringBuilder(head.substring(0, head.length() - tail.length()));
		String[] names = params.getStringArray("names");
		String[] values = params.getStringArray("values");
		if (names != null && values != null) {
			// Stops at the shorter array; if either array is missing, no settings are added.
			for (int i = 0; i < names.length && i < values.length; i++) {
				b.append('<').append(names[i]).append('>')
						.append(values[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
						.append("</").append(names[i]).append('>');
			}
		}
		return b.append(tail).toString();
	}
}
