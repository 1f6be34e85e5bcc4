/*
 * Turns the XML returned by a sync request into trees of SyncCaseBean. Each element named "cases"
 * becomes a root bean, and every element child beneath it becomes a nested sub-case, walked
 * recursively. A missing type becomes "0" at a root and is inherited from the parent further down.
 * Parent names build up as path segments joined by the platform file separator. Each parser
 * instance creates one DocumentBuilder, and both doParse overloads reuse it.
 */
package com.chinamobile.ots.saga.synccases.util;

import com.chinamobile.ots.saga.synccases.bean.SyncCaseBean;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SyncCaseXMLParser {

	/**
	 * Stays null if newDocumentBuilder fails, because the constructor only prints that exception.
	 */
	private DocumentBuilder documentBuilder;

	public SyncCaseXMLParser() {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();
		try {
			documentBuilder = builderFactory.newDocumentBuilder();
			// 不加载外部实体
			documentBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity or DTD reference resolves to empty input, so its
					// content is never loaded into the document.
					return new InputSource(new StringReader(""));
				}
			});
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	public List doParse(String response) throws IOException, SAXException {
		List resultList = new ArrayList();
		StringReader sr = new StringReader(response);
		InputSource is = new InputSource(sr);
		// Malformed XML throws SAXException out to the caller; SyncCaseManager catches it and
		// returns a null list.
		Document document = documentBuilder.parse(is);

		// Matches elements named "cases" at any depth, in document order.
		NodeList caseNodeList = document.getElementsByTagName("cases");

		for (int i = 0; i < caseNodeList.getLength(); i++) {
			Element caseElement = (Element) caseNodeList
					.item(i);

			SyncCaseBean bean = new SyncCaseBean();
			bean.setName(caseElement.getAttribute("name"));
			bean.setId(caseElement.getAttribute("id"));
			bean.setUrl(caseElement.getAttribute("url"));
			
			// DOM getAttribute returns "" for an absent attribute, so an untyped root gets "0",
			// which SyncCaseManager groups as automatic.
			if (!caseElement.getAttribute("type").equals("")) {
				bean.setType(caseElement.getAttribute("type"));
			} else {
				bean.setType("0");
			}
			// The root's own name is not part of the path: a child "login" gets parent name
			// "/login" on Unix, and its child "step1" gets "/login/step1".
			bean.setParentName("");
			
			parseSubCases(caseElement, bean, null);
			resultList.add(bean);
		}
		
		return resultList;
	}
	
	
	/**
	 * Parses exactly like the one-argument form, but passes groupId into the sub-case walk.
	 */
	public List doParse(String response, String groupId)
			throws IOException, SAXException {
		List resultList = new ArrayList();
		StringReader sr = new StringReader(response);
		InputSource is = new InputSource(sr);
		Document document = documentBuilder.parse(is);
		NodeList caseNodeList = document.getElementsByTagName("cases");
		for (int i = 0; i < caseNodeList.getLength(); i++) {
			Element caseElement = (Element)caseNodeList
					.item(i);
			SyncCaseBean bean = new SyncCaseBean();
			bean.setName(caseElement.getAttribute("name"));
			bean.setId(caseElement.getAttribute("id"));
			bean.setUrl(caseElement.getAttribute("url"));
			if (!caseElement.getAttribute("type").equals("")) {
				bean.setType(caseElement.getAttribute("type"));
			} else {
				bean.setType("0");
			}
			bean.setParentName("");
			parseSubCases(caseElement, bean, groupId);
			resultList.add(bean);
		}
		return resultList;
	}
	
	/**
	 * 
	 * 获取当前Case下所有子Case的节点集合
	 * 
	 * @param caseElement
	 */
	private void parseSubCases(Element caseElement, SyncCaseBean bean, String groupId) {
		// Only element children are kept, so text nodes such as whitespace between tags and
		// comment nodes are skipped.
		ArrayList<Element> subNodeList = new ArrayList<Element>();
		NodeList nodeList = caseElement.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
				subNodeList.add((Element) nodeList.item(i));
			}
		}

		if (subNodeList != null && subNodeList.size() > 0) {
			List subCases = new ArrayList();
			for (int j = 0; j < subNodeList.size(); j++) {
				Element subNode = (Element) subNodeList.get(j);
				
				SyncCaseBean subCase = new SyncCaseBean();
				subCase.setName(subNode.getAttribute("name"));
				subCase.setId(subNode.getAttribute("id"));
				subCase.setUrl(subNode.getAttribute("url"));
				
				// An untyped child takes its parent's type, so under a root typed "1" every
				// untyped descendant is also "1".
				if (!subNode.getAttribute("type").equals("")) {
					subCase.setType(subNode.getAttribute("type"));
				} else {
					subCase.setType(bean.getType());
				}
				subCase.setParentName(bean.getParentName() + File.separator
						+ subCase.getName());
				// The recursion goes as deep as the XML nesting.
				parseSubCases(subNode, subCase, groupId);
				subCases.add(subCase);
			}
			bean.setSubCase(subCases);
		} else {
			// A null sub-case list marks a leaf; SyncCasesListPaser relies on this to pick the
			// cases it downloads.
			bean.setSubCase(null);
		}
	}

}
