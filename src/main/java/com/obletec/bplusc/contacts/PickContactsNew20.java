/*
 * Lets the user pick one phone number from the ContactsContract data table and returns the name
 * and number to the caller, drawing the views in the current skin. onResume and every change of
 * the search text start a worker on run, which queries phone rows whose name or number contains
 * the text; the first unfiltered cursor is also kept as ownCursor. The worker posts its cursor to
 * msgHandler, which closes it if superseded, and refreshList wraps the current cursor in a
 * ContactsCursorAdapter. A tap stores the row's "name:\nnumber" text, which refreshList looks up
 * in ownCursor again when the box is cleared.
 */
package com.obletec.bplusc.contacts;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.reader.pdf.chapterlist.BlockListView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

public class PickContactsNew20 extends ListActivity implements Runnable
{
	final String nameColumn = ContactsContract.Data.DISPLAY_NAME;

	/**
	 * Locale-aware ascending order by display name.
	 */
	final String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

	Intent intent = null;

	private ContactsCursorAdapter adapter;
	private Cursor cursor = null;
	/**
	 * Cursor of the first query made with an empty search box; refreshList searches it to restore
	 * an earlier pick, so it is closed only when the activity is destroyed.
	 */
	private Cursor ownCursor = null;
	String selectedValue = "";
	Button confirmButton;
	EditText searchBox = null;
	LoadingDialog progressDialog = null;
	Thread loadThread = null;
	private Button cancelButton;
	private Button backButton;

	private final String tag = "PickContactsNew20";


	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
	}


	final int noSelection = -1;

	/**
	 * Cursor position of the highlighted pick, or -1; bindView highlights the row at this
	 * position, and refreshList turns confirm off while it is -1.
	 */
	int checkedIndex = -1;
	/**
	 * Last tapped position and its "name:\nnumber" text, kept across searches so refreshList can
	 * check the pick again in the unfiltered list.
	 */
	int savedIndex = -1;
	String savedValue = "";

	ListView listView = null;
	int mode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_picker_new);

		TextView mTitleTextView;
		View mTitleButtonRight;
		mTitleButtonRight = findViewById(R.id.secondary_title_bookshelf_button);
		mTitleButtonRight.setVisibility(View.INVISIBLE);

		mTitleTextView = (TextView) findViewById(R.id.secondary_title_text);
		mTitleTextView.setText(getResources().getString(R.string.rcm_book_friends));
		backButton = (Button) findViewById(R.id.secondary_title_back_button);
		backButton.setOnClickListener(new BackClickListener20(this));
		progressDialog = new LoadingDialog(this, false);
		progressDialog.setMessage(getString(R.string.picker_please_wait));
		progressDialog.setCancelable(false);
		progressDialog.show();

		listView = getListView();
		listView.setItemsCanFocus(true);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new ContactItemClickListener20(this));

		// applySkin is where searchBox and the buttons are looked up, so it must run before the
		// listeners below are set.
		applySkin();

		searchBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		searchBox.setOnClickListener(new SearchBoxClickListener20(this));
		searchBox.setOnKeyListener(new SearchKeyListener20(this));
		searchBox.addTextChangedListener(new SearchTextWatcher20(this));

		selectedValue = getString(R.string.pickcontactsnew_noophonenumber);
		
		if (confirmButton != null)
		{
			confirmButton.setEnabled(false);
			updateButtonAlpha(confirmButton);
			confirmButton.setOnClickListener(confirmListener);
		}

		if(cancelButton != null)
		{
			cancelButton.setOnClickListener(cancelListener);
		}
		
		AppSettings.apply(this);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
		// Receiver for the skin switch action; onDestroy unregisters it.
		registerReceiver(skinReceiver, intentFilter);
	}

	/**
	 * Holder of the row highlighted now, so the next tap can give that row its normal look back;
	 * null when no row is highlighted.
	 */
	ContactsSkinHolder skinHolder;
	
	/**
	 * Looks up the search box, buttons, empty-list text and list and applies the current skin's
	 * colours and drawables; it runs from onCreate and again on each skin switch, where the
	 * lookups return the same views.
	 */
	final void applySkin() {
		
		searchBox = (EditText) findViewById(R.id.picker_search);
		searchBox.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		searchBox.setHintTextColor(ThemeResources.getColor(R.color.gray));
		searchBox.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_editview_style));

		TextView emptyPicker = (TextView) findViewById(R.id.emptyPicker);
		emptyPicker.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		
		confirmButton = (Button) findViewById(R.id.picker_button_confirm);
		confirmButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
		confirmButton.setTextColor(ThemeResources.getColor(R.color.white));
		cancelButton = (Button) findViewById(R.id.picker_button_cancel);
		cancelButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
		cancelButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));

		RelativeLayout buttonLayout = (RelativeLayout) findViewById(R.id.picker_button_layout);
		buttonLayout
		.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.picker_panel_bg));
		
		// A one-pixel divider in the skin colour.
		BlockListView listView = (BlockListView) findViewById(android.R.id.list);
		listView.setDivider(new ColorDrawable(ThemeResources.getColor(R.color.cacheColorHint)));
		listView.setDividerHeight(1);
	}
	
	
	/**
	 * Full opacity for an enabled button, 62 of 255 for a disabled one, so the state shows on the
	 * skinned background.
	 */
	static void updateButtonAlpha(Button button) {

		if (button.isEnabled()) {

			button.getBackground().setAlpha(255);

		} else {

			button.getBackground().setAlpha(62);

		}
	}

	// 关闭正在显示的等待框
	void dismissProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.cancel();
		}
	}

	// 恢复列表项的默认样式
	void resetItemStyle()
	{
		// Callers check that skinHolder is not null first.
		skinHolder.textView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
		skinHolder.textView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
	}

	public final void refreshList()
	{

		// Nothing is done when the last query failed or its cursor is closed.
		if (!(cursor == null || cursor.isClosed()))
		{
			cursor.moveToFirst();

			// The adapter's old cursor is closed once the new adapter is set, unless it is the
			// current cursor or ownCursor, which are still in use.
			Cursor previous = adapter != null ? adapter.getCursor() : null;
			adapter = new ContactsCursorAdapter(this, this, cursor);
			setListAdapter(adapter);
			if (previous != null && previous != cursor && previous != ownCursor)
			{
				previous.close();
			}

			// Confirm is left as it is while a row is still highlighted.
			if (checkedIndex == -1)
			{
				confirmButton.setEnabled(false);
				updateButtonAlpha(confirmButton) ;
			}

			//处理搜索框为空的情况
			if (searchBox.getText().toString().equals("") && savedIndex >= 0)
			{
				// Walks ownCursor from the start, comparing column 0 with the number part and
				// column 1 with the name part of savedValue: "Ann:\n555" finds the row with number
				// "555" and name "Ann". The row index found becomes savedIndex; if no row matches,
				// savedIndex keeps its earlier value.
				int i = 0;
				ownCursor.moveToFirst();

				while (ownCursor.getCount() != 0)
				{
					if (ownCursor.getString(0).equals(savedValue.split(":\n")[1]) && ownCursor.getString(1).equals(savedValue.split(":\n")[0]))
					{
						savedIndex = i;
						break;
					}
					i = i+1;
					if (!ownCursor.moveToNext())
					{
						break;
					}
				}
				// The index comes from ownCursor and is used as a position in the current
				// unfiltered list, both being results of the empty-filter query.
				listView.setItemChecked(savedIndex, true);
				selectedValue = savedValue;

				if (confirmButton != null)
				{
					confirmButton.setEnabled(true);
					updateButtonAlpha(confirmButton);
				}
			}
		}
	}

	
    private BroadcastReceiver skinReceiver = new SkinSwitchReceiver(this);

    @Override
   protected void onDestroy() {
    	unregisterReceiver(skinReceiver);
    	
    	// Cursors shared between the adapter, cursor and ownCursor are compared first so each is
    	// closed once.
    	if (adapter != null && adapter.getCursor() != null && adapter.getCursor() != cursor && adapter.getCursor() != ownCursor)
    	{
    		adapter.getCursor().close();
    	}
    	adapter=null;
    	
    	if (ownCursor != null && ownCursor != cursor)
    	{
    		ownCursor.close();
    	}
    	ownCursor = null;
    	
    	if(cursor != null)
    	{
    		cursor.close();
    		cursor =  null;
    	}
    	intent = null;
    	searchBox = null; 
    	progressDialog = null;
        super.onDestroy();
    }


	@Override
	protected void onResume()
	{
		super.onResume();
		if(confirmButton != null)
		{
			confirmButton.setEnabled(false);
			updateButtonAlpha(confirmButton) ;
		}
		progressDialog.show();
		// Each resume starts a new query, so the list reflects the contacts as they are now.
		loadThread = new Thread(this);
		loadThread.start();

	}

	@Override
	public void run()
	{
		Cursor queried = null;
		try
		{
			Logger.info(tag, "Search filter =" + searchBox.getText().toString());
			String filterText = searchBox.getText().toString();
			// Column 0 is the phone number (DATA1) and column 1 the display name; bindView, the
			// click listener and refreshList read them by these positions.
			String [] projection = {ContactsContract.Data.DATA1, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data._ID};
			// AND binds tighter than OR in SQL, so this matches phone rows whose name contains the
			// filter, or phone rows whose number contains it.
			String selection = ContactsContract.Data.DISPLAY_NAME + " like ? AND " +
				ContactsContract.Data.MIMETYPE +" = '"+ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE +"'" +
				" OR " +
				ContactsContract.CommonDataKinds.Phone.NUMBER + " like ? AND " +
				ContactsContract.Data.MIMETYPE +" = '"+ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
			// Both placeholders get the filter inside % wildcards; an empty filter matches every
			// phone row.
			String[] selectionArgs = { "%" + filterText + "%", "%" + filterText + "%" };
		queried = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
		this.cursor = queried;
		// Only the first empty-filter cursor becomes ownCursor; later ones are replaced and closed
		// as usual.
		if (ownCursor == null && "".equals(filterText))
		{
			this.ownCursor = this.cursor;
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// The cursor of this query is posted even when it is null, so the handler can check
		// whether it was superseded and still dismisses the dialog.
		msgHandler.obtainMessage(0, queried).sendToTarget();
	}

	private Handler msgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				Cursor queried = (Cursor) msg.obj;
				// When a newer query has already replaced cursor, this one is not shown anywhere
				// and is closed here; cursors still in use as cursor, ownCursor or the adapter's
				// cursor are kept.
				if (queried != null && queried != cursor && queried != ownCursor && (adapter == null || queried != adapter.getCursor()))
				{
					queried.close();
				}
				refreshList();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			dismissProgressDialog();
		}
	};

	private View.OnClickListener confirmListener = new View.OnClickListener()
	{
		public void onClick(final View arg0)
		{	
			intent = new Intent(ContactPickerConstants.RESULT_ACTION+"_NEW");
			Bundle bundle = new Bundle();
			// Example: "Ann:\n555" returns name "Ann" and number "555"; confirm is enabled only
			// after a tap or a restore has given selectedValue this form.
			bundle.putString(ContactPickerConstants.RESULT_NAME, selectedValue.split(":\n")[0]);
			bundle.putString(ContactPickerConstants.RESULT_PHONE_NUMBER, selectedValue.split(":\n")[1]);
			
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);			
			finish();
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener()
	{
		public void onClick(final View arg0)
		{
			intent = new Intent(ContactPickerConstants.RESULT_ACTION+"_NEW");
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	@Override
	public void onStart()
	{
		super.onStart();
		overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
	}

	/** Closes the picker without a pick. */
	static class BackClickListener20 implements View.OnClickListener
	{
		private final PickContactsNew20 activity;

		BackClickListener20(PickContactsNew20 activity)
		{
			this.activity = activity;
		}

		public void onClick(View v)
		{
			activity.finish();
		}
	}

	/**
	 * A tapped row becomes the pick: its "name:\nnumber" is kept as the selected and the saved
	 * value (so it is checked again when the search box is cleared), the row is highlighted and
	 * the confirm button enabled.
	 */
	static class ContactItemClickListener20 implements AdapterView.OnItemClickListener
	{
		private final PickContactsNew20 activity;

		ContactItemClickListener20(PickContactsNew20 activity)
		{
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Cursor c = activity.cursor;
			// A position the cursor cannot reach is ignored.
			if (c == null || c.isClosed() || !c.moveToPosition(position))
			{
				return;
			}
			// The same text bindView shows, name then number, which confirm and refreshList split
			// at ":\n".
			String value = c.getString(1) + ":\n" + c.getString(0);
			activity.checkedIndex = position;
			activity.savedIndex = position;
			activity.savedValue = value;
			activity.selectedValue = value;
			if (activity.skinHolder != null)
			{
				// Gives the previously highlighted row its normal look back.
				activity.resetItemStyle();
			}
			// newView set this holder as the row's tag.
			activity.skinHolder = (ContactsSkinHolder) view.getTag();
			if (activity.skinHolder != null)
			{
				activity.skinHolder.textView.setBackgroundColor(ThemeResources.getColor(R.color.reader_bookshelf_selected_bg));
			}
			activity.listView.setItemChecked(position, true);
			if (activity.confirmButton != null)
			{
				activity.confirmButton.setEnabled(true);
				updateButtonAlpha(activity.confirmButton);
			}
		}
	}

	/** One row per phone entry of the cursor: "name:\nnumber" in a single-choice row. */
	static class ContactsCursorAdapter extends CursorAdapter
	{
		private final PickContactsNew20 activity;

		ContactsCursorAdapter(Context context, PickContactsNew20 activity, Cursor cursor)
		{
			// autoRequery is false, so the adapter does not requery the cursor on content changes;
			// new data comes from the next query.
			super(context, cursor, false);
			this.activity = activity;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			View row = LayoutInflater.from(context).inflate(R.layout.simple_list_item_single_choice, parent, false);
			// The holder is kept as the row's tag so bindView and the click listener reach the
			// text view without a lookup.
			row.setTag(new ContactsSkinHolder((TextView) row));
			return row;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			ContactsSkinHolder holder = (ContactsSkinHolder) view.getTag();
			holder.textView.setText(cursor.getString(1) + ":\n" + cursor.getString(0));
			// Rows are recycled, so the background is set in both cases; otherwise a reused row
			// could keep another row's highlight.
			if (cursor.getPosition() == activity.checkedIndex)
			{
				holder.textView.setBackgroundColor(ThemeResources.getColor(R.color.reader_bookshelf_selected_bg));
			}
			else
			{
				holder.textView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
			}
			holder.textView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		}
	}

	/** The text view of a row, so its look can follow the pick and the skin. */
	static class ContactsSkinHolder
	{
		final TextView textView;

		ContactsSkinHolder(TextView textView)
		{
			this.textView = textView;
		}
	}

	/** A tap on the search box puts the cursor at the end of what is typed. */
	static class SearchBoxClickListener20 implements View.OnClickListener
	{
		private final PickContactsNew20 activity;

		SearchBoxClickListener20(PickContactsNew20 activity)
		{
			this.activity = activity;
		}

		public void onClick(View v)
		{
			activity.searchBox.setSelection(activity.searchBox.getText().length());
		}
	}

	/** Enter in the search box closes the keyboard; the list follows the text already. */
	static class SearchKeyListener20 implements View.OnKeyListener
	{
		private final PickContactsNew20 activity;

		SearchKeyListener20(PickContactsNew20 activity)
		{
			this.activity = activity;
		}

		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
			{
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return true;
			}
			return false;
		}
	}

	/**
	 * Each change of the search text queries again on a new worker thread; the pick in the list
	 * is dropped (refreshList restores the saved one when the box is empty again).
	 */
	static class SearchTextWatcher20 implements TextWatcher
	{
		private final PickContactsNew20 activity;

		SearchTextWatcher20(PickContactsNew20 activity)
		{
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		public void afterTextChanged(Editable s)
		{
			// skinHolder is dropped because its row may show another contact once the new cursor
			// is bound.
			activity.checkedIndex = activity.noSelection;
			activity.skinHolder = null;
			activity.listView.clearChoices();
			activity.loadThread = new Thread(activity);
			activity.loadThread.start();
		}
	}

	/** Skin switch: the views take the new skin's look and the rows are drawn again. */
	static class SkinSwitchReceiver extends BroadcastReceiver
	{
		private final PickContactsNew20 activity;

		SkinSwitchReceiver(PickContactsNew20 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			activity.applySkin();
			// applySkin gives the confirm button a new background drawable, so the alpha for its
			// current enabled state is set again.
			updateButtonAlpha(activity.confirmButton);
			if (activity.adapter != null)
			{
				// Rebinding the rows gives them the new skin's row colours.
				activity.adapter.notifyDataSetChanged();
			}
		}
	}
}
