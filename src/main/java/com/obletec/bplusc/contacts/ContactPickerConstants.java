/*
 * Names shared by the pickers and the readers of their result: one action base and two extra keys,
 * which both sides must match exactly.
 */
package com.obletec.bplusc.contacts;

/**
 * The result of the contact pickers: an intent of action RESULT_ACTION + "_NEW" whose extras
 * carry the picked name and number under these keys (the web pages read them back).
 */
public final class ContactPickerConstants
{
	public static final String RESULT_ACTION = "com.melderio.client.contacts.PICK_CONTACT";

	public static final String RESULT_NAME = "PICKER_CONTACT_NAME";

	public static final String RESULT_PHONE_NUMBER = "PICKER_CONTACT_NUMBER";

	private ContactPickerConstants()
	{
	}
}
