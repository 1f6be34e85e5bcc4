/*
 * Built once with all six values and never changed afterwards, since there are no setters. Which
 * values carry data depends on the case, and nothing here checks them. Being Serializable, it can
 * travel in a Bundle or an Intent extra.
 */
package com.obletec.bplusc.reader;

import java.io.Serializable;

/**
 * The answer to a monthly ticket vote: after a vote the content's ticket count and rank; when the
 * user has no ticket left (7107), the ticket to buy: its code, title and price text.
 */
public class MonthTicketInfo implements Serializable {

	/**
	 * A fixed value keeps an already serialized form readable as long as the fields keep their
	 * names and types.
	 */
	private static final long serialVersionUID = 1L;

	private String contentId;
	private String monthlyTicketValue;
	private String rankValue;
	private String ticketCode;
	private String title;
	private String subtitle;

	public MonthTicketInfo(String contentId, String monthlyTicketValue, String rankValue,
			String ticketCode, String title, String subtitle) {
		this.contentId = contentId;
		this.monthlyTicketValue = monthlyTicketValue;
		this.rankValue = rankValue;
		this.ticketCode = ticketCode;
		this.title = title;
		this.subtitle = subtitle;
	}

	public String getContentId() {
		return contentId;
	}

	public String getMonthlyTicketValue() {
		return monthlyTicketValue;
	}

	public String getRankValue() {
		return rankValue;
	}

	public String getTicketCode() {
		return ticketCode;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}
}
