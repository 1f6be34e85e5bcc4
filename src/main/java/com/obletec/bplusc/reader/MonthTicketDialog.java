/*
 * Sets the title and the cancel button at construction. The confirm button exists only after
 * setConfirmListener, which returns the dialog so the call can be chained before show.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.melderio.client.R;

/**
 * Asks whether to buy a monthly ticket when the user has none left; confirming runs the reader's
 * listener (which goes on to the purchase), cancelling closes the dialog.
 */
public class MonthTicketDialog extends ConfirmDialog {

	public MonthTicketDialog(Context context) {
		super(context, 2);
		setTitleText(R.string.buy_monthticket_title);
		setNegativeButton(R.string.setting_alert_cancel, null);
	}

	public final MonthTicketDialog setConfirmListener(View.OnClickListener listener) {
		setPositiveButton(R.string.setting_alert_ok, listener);
		return this;
	}
}
