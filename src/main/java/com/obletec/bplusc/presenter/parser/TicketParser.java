/*
 * Builds a MonthTicketInfo from the monthly ticket reply in one of two shapes: after a vote that
 * went through it holds the ticket count and rank, and after a shortage it holds the ticket code
 * and its titles. Each shape is recognised by its key element, and the other shape's fields are
 * null.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.MonthTicketInfo;

import java.util.ArrayList;

/**
 * Reads the answer of the monthly ticket request (Response.SubmitMonthlyTicketRsp).
 */
public class TicketParser {

	private static final String ROOT = "Response.SubmitMonthlyTicketRsp";

	private static TicketParser instance;

	public static synchronized TicketParser getInstance() {
		if (instance == null) {
			instance = new TicketParser();
		}
		return instance;
	}

	/** A vote that went through: the content's ticket count and rank; null when absent. */
	public static MonthTicketInfo parseSubmitResult(ResponseTree tree) {
		String contentId = value(tree, "contentId");
		// Without contentId the reply does not have the vote shape, so null is returned instead of
		// a half-filled info.
		if (contentId == null) {
			return null;
		}
		return new MonthTicketInfo(contentId, value(tree, "monthlyTicketValue"),
				value(tree, "rankValue"), null, null, null);
	}

	/** No ticket left (7107): the ticket to buy; null when absent. */
	public static MonthTicketInfo parseShortageResult(ResponseTree tree) {
		String code = value(tree, "ticketCode");
		if (code == null) {
			return null;
		}
		return new MonthTicketInfo(value(tree, "contentId"), null, null, code,
				value(tree, "title"), value(tree, "subtitle"));
	}

	private static String value(ResponseTree tree, String name) {
		if (tree == null) {
			return null;
		}
		// The paths include the reply element's name, so a reply element with another name gives
		// null for everything.
		ArrayList<ResponseNode> nodes = tree.getNodes(ROOT + "." + name);
		return nodes.isEmpty() ? null : nodes.get(0).getValue();
	}
}
