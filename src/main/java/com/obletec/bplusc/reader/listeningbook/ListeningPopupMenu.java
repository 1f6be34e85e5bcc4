/*
 * Plain PopupWindow subclass whose constructor only passes the context on to PopupWindow.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The player screen's menu popup; the back key and the title bar close it.
 */
public class ListeningPopupMenu extends PopupWindow {

	public ListeningPopupMenu(Context context) {
		super(context);
	}
}
