/*
 * Builds its body in two steps: the base XML holding totalRecordCount, then one element for each
 * name and value pair. These elements are spliced in just before the last closing tag, inside the
 * root, with each value escaped.
 */
package com.obletec.bplusc.presenter.nativerequest;

import java.util.ArrayList;

/**
 * Changes a recipient address. The bundle's "names" and "values" lists, matched by position, go
 * out as one element each (&lt;name&gt;value&lt;/name&gt;), after totalRecordCount.
 */
public class modifyUserAddress extends XmlRequest {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getParamNames() {
		return new String[] { "totalRecordCount" };
	}

	@Override
	public String getXMLParam() {
		String plain = super.getXMLParam();
		ArrayList names = params.getStringArrayList("names");
		ArrayList values = params.getStringArrayList("values");
		StringBuilder b = new StringBuilder();
		// Stops at the shorter list: names [name, phone] with values [A] adds only <name>A</name>,
		// and a missing list adds nothing.
		for (int i = 0; names != null && values != null && i < names.size() && i < values.size(); i++) {
			String name = String.valueOf(names.get(i));
			b.append('<').append(name).append('>').append(escape(values.get(i))).append("</").append(name).append('>');
		}
		int end = plain.lastIndexOf("</");
		return plain.substring(0, end) + b + plain.substring(end);
	}

	private static String escape(Object o) {
		// A null value becomes empty text; & is replaced first so the &lt; and &gt; it adds are
		// not escaped again.
		return o == null ? "" : String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
