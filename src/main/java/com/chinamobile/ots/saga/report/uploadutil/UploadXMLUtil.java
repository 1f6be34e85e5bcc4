/*
 * Builds and reads the small XML messages of the upload exchange: the two builders serialize
 * positional strings from an array as child elements of an UploadApplyRequest root into a UTF-8
 * string, and the two parsers pull one value out of a response string with a pull parser. Every
 * method is static and stateless, catches every exception, prints its stack trace and still
 * returns, so callers get a partial or empty string instead of an error.
 */
package com.chinamobile.ots.saga.report.uploadutil;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class UploadXMLUtil {

	/**
	 * devInfo must hold at least seven entries, used by position: test mode, device type, model,
	 * MAC, IMEI, app id and code; a shorter array throws inside the try and the partial document
	 * written so far is returned.
	 */
	public static String buileUploadXMLInfo(String[] devInfo){
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter wr = new StringWriter();
		try{
			xmlSerializer.setOutput(wr);
			// Passing true writes standalone="yes" into the XML declaration.
			xmlSerializer.startDocument("utf-8", true);
			xmlSerializer.startTag(null, "UploadApplyRequest");
			xmlSerializer.startTag(null, "TestMode");
			xmlSerializer.text(devInfo[0]);
			xmlSerializer.endTag(null, "TestMode");
			xmlSerializer.startTag(null, "DevType");
			xmlSerializer.text(devInfo[1]);
			xmlSerializer.endTag(null, "DevType");
			xmlSerializer.startTag(null, "DevModel");
			xmlSerializer.text(devInfo[2]);
			xmlSerializer.endTag(null, "DevModel");
			xmlSerializer.startTag(null, "MAC");
			xmlSerializer.text(devInfo[3]);
			xmlSerializer.endTag(null, "MAC");
			xmlSerializer.startTag(null, "IMEI");
			xmlSerializer.text(devInfo[4]);
			xmlSerializer.endTag(null, "IMEI");
			xmlSerializer.startTag(null, "APPID");
			xmlSerializer.text(devInfo[5]);
			xmlSerializer.endTag(null, "APPID");
			xmlSerializer.startTag(null, "CODE");
			xmlSerializer.text(devInfo[6]);
			xmlSerializer.endTag(null, "CODE");
			xmlSerializer.endTag(null, "UploadApplyRequest");
			xmlSerializer.endDocument();
		}catch(Exception e){
			e.printStackTrace();
		}
		return wr.toString();
	}
	/*
	 * 解析响应中名称以指定字符串结尾的标签的文本
	 * */
	public static String parseUploadCode(String codeContent, String str){
		String uploadCode = "";
		// Trimmed so whitespace before the XML declaration does not make the parser reject the
		// document.
		String content = codeContent.trim();
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(content.getBytes());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			String tagName = "";
			// tagName remembers the most recent start tag and is not cleared at its end tag, so
			// every TEXT event up to the next start tag is checked against that name.
			while(eventType!=XmlPullParser.END_DOCUMENT){
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					tagName = parser.getName();
					// This branch advances the parser itself and then continues, skipping the
					// shared next() below; without the continue one event, usually the element's
					// text, would be skipped.
					eventType = parser.next();
					continue;
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {
				} else if (parser.getEventType() == XmlPullParser.TEXT) {
					// Matching is by suffix and is case-sensitive: with str "Code" a tag named
					// UploadCode matches but CODE does not; the first matching text ends the loop
					// and the finally block still closes the stream.
					if(tagName.endsWith(str)){
						uploadCode = parser.getText();
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return uploadCode;
	}
	/*
	 * 解析响应中第一个目标标签的指定属性值
	 * */
	public static String parseServiceStatus(String content,String target,String key) {
		// Stays empty when the target tag never appears or parsing fails; for the first tag named
		// target the attribute's value is returned instead, or null if that tag lacks the
		// attribute.
		String status = "";
		InputStream is = null;
		content = content.trim();
		try {
			is = new ByteArrayInputStream(content.getBytes());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals(target)) {
						return parser.getAttributeValue("", key);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}
	/**
	 * Same serialization as buileUploadXMLInfo, but devInfo needs only four entries, in order:
	 * UID, probe id, test mode and code.
	 */
	public static String buileUploadXMLInfoV3(String[] devInfo){
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter wr = new StringWriter();
		try{
			xmlSerializer.setOutput(wr);
			xmlSerializer.startDocument("utf-8", true);
			xmlSerializer.startTag(null, "UploadApplyRequest");
			xmlSerializer.startTag(null, "UID");
			xmlSerializer.text(devInfo[0]);
			xmlSerializer.endTag(null, "UID");
			xmlSerializer.startTag(null, "PROBEID");
			xmlSerializer.text(devInfo[1]);
			xmlSerializer.endTag(null, "PROBEID");
			xmlSerializer.startTag(null, "TestMode");
			xmlSerializer.text(devInfo[2]);
			xmlSerializer.endTag(null, "TestMode");
			xmlSerializer.startTag(null, "CODE");
			xmlSerializer.text(devInfo[3]);
			xmlSerializer.endTag(null, "CODE");
			xmlSerializer.endTag(null, "UploadApplyRequest");
			xmlSerializer.endDocument();
		}catch(Exception e){
			e.printStackTrace();
		}
		return wr.toString();
	}

}
