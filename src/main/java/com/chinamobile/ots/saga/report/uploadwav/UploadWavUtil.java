/*
 * Builds the XML apply request for a recording upload and reads the server's reply. BuildXML
 * writes seven positional values as children of an UploadApplyRequest root, using empty text for
 * null or empty entries, and parseXMLContent reads the root's Status attribute and the text of one
 * named child through a DOM parser. Both catch every exception and return what they have built so
 * far.
 */
package com.chinamobile.ots.saga.report.uploadwav;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class UploadWavUtil {
	/**
	 * Returns a two-element array: index 0 is the root's Status attribute, an empty string when
	 * the root lacks it, and index 1 the named child's text; entries stay null if parsing fails or
	 * no child matches.
	 */
	public static String[] parseXMLContent(String codeContent,final String key) {
		String[]ss=new String[2];
		String content = codeContent.trim();
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体，解析器不支持时忽略
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			DocumentBuilder builder=factory.newDocumentBuilder();
			Document document=builder.parse(is);	
			Element root=document.getDocumentElement();
			ss[0]=root.getAttribute("Status");
			NodeList nodes=root.getChildNodes();
			// Only direct children of the root are checked, by exact case-sensitive name; if the
			// key element appears more than once, the last one's text is kept.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node=nodes.item(i);
				if (node.getNodeName().equals(key)) {
					ss[1]=node.getTextContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ss;
	}
	/**
	 * devInfo needs seven entries, written in order as TestMode, DevType, DevModel, SN, AppId,
	 * CODE and AUDIOSAMPLEID; a shorter array throws inside the try and the partial document is
	 * returned.
	 */
	public static String BuildXML(String[] devInfo) {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter wr = new StringWriter();
		try{
			xmlSerializer.setOutput(wr);
			xmlSerializer.startDocument("utf-8", true);
			xmlSerializer.startTag(null, "UploadApplyRequest");
				xmlSerializer.startTag(null, "TestMode");
				// Null or empty values are written as empty text, so every element is present and
				// null never reaches the serializer.
				if (devInfo[0]!=null&&!devInfo[0].equals("")) {
					xmlSerializer.text(devInfo[0]);
				}else{
					xmlSerializer.text("");
				}
				xmlSerializer.endTag(null, "TestMode");
				xmlSerializer.startTag(null, "DevType");
				if (devInfo[1]!=null&&!devInfo[1].equals("")) {
					xmlSerializer.text(devInfo[1]);
				}else {
					xmlSerializer.text("");
				}
				xmlSerializer.endTag(null, "DevType");
				xmlSerializer.startTag(null, "DevModel");
				if (devInfo[2]!=null&&!devInfo[2].equals("")) {
					xmlSerializer.text(devInfo[2]);
				}else{
					xmlSerializer.text("");
				}
				xmlSerializer.endTag(null, "DevModel");
				xmlSerializer.startTag(null, "SN");
				if (devInfo[3]!=null&&!devInfo[3].equals("")) {
					xmlSerializer.text(devInfo[3]);
				}else{
					xmlSerializer.text("");
				}
				xmlSerializer.endTag(null, "SN");
				xmlSerializer.startTag(null, "AppId");
				if (devInfo[4]!=null&&!devInfo[4].equals("")) {
					xmlSerializer.text(devInfo[4]);
				}else{
					xmlSerializer.text("");
				}
				xmlSerializer.endTag(null, "AppId");
				xmlSerializer.startTag(null, "CODE");
				if (devInfo[5]!=null&&!devInfo[5].equals("")) {
					xmlSerializer.text(devInfo[5]);
				}else{
					xmlSerializer.text("");
				}
				xmlSerializer.endTag(null, "CODE");
				xmlSerializer.startTag(null, "AUDIOSAMPLEID");
				if (devInfo[6]!=null&&!devInfo[6].equals("")) {
					xmlSerializer.text(devInfo[6]);
				}else{
					xmlSerializer.text("");
				}
				xmlSerializer.endTag(null, "AUDIOSAMPLEID");
			xmlSerializer.endTag(null, "UploadApplyRequest");
			xmlSerializer.endDocument();
		}catch(Exception e){
			e.printStackTrace();
		}
		return wr.toString();
	}
}
