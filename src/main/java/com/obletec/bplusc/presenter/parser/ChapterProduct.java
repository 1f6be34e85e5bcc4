/*
 * Pairs a chapter product's text with its product code; both fields are public and can be changed
 * after construction.
 */
package com.obletec.bplusc.presenter.parser;

import java.io.Serializable;

/**
 * One chapter product of a purchase offer: its text and its product code.
 */
public class ChapterProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	public String description;

	public String code;

	public ChapterProduct(String description, String code) {
		this.description = description;
		this.code = code;
	}
}
