/*
 * Lets the user pick one contact phone number from the older Contacts.People provider and returns
 * the name and number to the caller. onResume and every change of the search text start a worker
 * thread on this activity's run method, which calls queryContacts with the search text, drops
 * entries marked as having no number and stores the rest in displayItems. The worker then posts an
 * empty message to msgHandler, which rebuilds the list through refreshList on the main thread and
 * closes the waiting dialog. A tap on a row stores its "name:\nnumber" text; confirm splits that
 * text into the RESULT_OK result, cancel sets RESULT_CANCELED, and either closes the picker.
 */
package com.obletec.bplusc.contacts;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.provider.Contacts;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

public class PickContactsNew extends ListActivity implements Runnable
{
	String tag = "PickContactsNew";
	/**
	 * Columns read from each person row; queryContacts reads the name by position (index 1) and
	 * the _ID by column name.
	 */
	private final String[] projection = new String[] { 
			Contacts.People._ID,
			Contacts.People.NAME, 
			Contacts.People.NUMBER, 
			Contacts.People.TYPE,
			Contacts.People.LABEL,
			Contacts.People.PRIMARY_PHONE_ID };

	final String nameColumn = Contacts.People.NAME;

	/**
	 * Names sort in locale-aware ascending order, so the result array comes out alphabetical.
	 */
	final String sortOrder = Contacts.People.NAME + " COLLATE LOCALIZED ASC";

	final int choiceMode = AbsListView.CHOICE_MODE_SINGLE;
	/**
	 * Raw entries from the last query, one "name:\nnumber" string per phone row, before those with
	 * no number are removed.
	 */
	private String[] allNames = new String[0];

	Intent launchIntent = null;

	private ContentResolver resolver = null;
	private Cursor tempCursor = null;
	private Cursor personCursor = null;
	private Context context;

	/**
	 * Text of the current pick in "name:\nnumber" form; onCreate sets it to a string resource, and
	 * confirm returns without a result while it is empty.
	 */
	String selectedValue = "";
	Button confirmButton;
	Boolean pickEnabled = true;
	EditText searchBox = null;
	LoadingDialog progressDialog = null;
	/**
	 * The newest worker thread; volatile so a worker sees the latest assignment when run compares
	 * itself with it.
	 */
	volatile Thread loadThread = null;

	@Override
	public void finish()
	{
		super.finish();
		
		overridePendingTransition(R.anim.out_anim_left_to_right,R.anim.out_anim_left_to_right);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_picker_new);
		TextView mTitleTextView;
		View mTitleButtonRight;
		
		mTitleButtonRight = findViewById(R.id.secondary_title_bookshelf_button);
		mTitleButtonRight.setVisibility(View.INVISIBLE);
		
		mTitleTextView = (TextView) findViewById(R.id.secondary_title_text);
		mTitleTextView.setText(getResources().getString(R.string.rcm_book_friends));
		backButton = (Button) findViewById(R.id.secondary_title_back_button);
		backButton.setOnClickListener(new BackClickListener(this));
		selectedValue = getString(R.string.pickcontactsnew_noophonenumber);
		progressDialog = new LoadingDialog(this, false);
		progressDialog.setMessage(getString(R.string.picker_please_wait));
		// The dialog stays up until msgHandler dismisses it after the load, and the user cannot
		// cancel it.
		progressDialog.show();

		progressDialog.setCancelable(false);

		
		listView = getListView();
		listView.setItemsCanFocus(true);
		listView.setChoiceMode(choiceMode);
		listView.setOnItemClickListener(
			new ListView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A position outside displayItems clears the pick and the saved pick alike.
					if (position < 0 || position >= displayItems.length)
					{
						savedIndex = -1;
						savedValue = "";
						selectedValue = "";
					}
					else
					{
						// The pick is also kept in savedIndex and savedValue so refreshList can
						// check it again once the search box is cleared.
						savedIndex = position;
						savedValue = displayItems[position];
						selectedValue = displayItems[position];
					}

					if (confirmButton != null)
					{
						confirmButton.setEnabled(true);
					}
				}
			}
		);

		searchBox = (EditText) findViewById(R.id.picker_search);
		searchBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		searchBox.setOnClickListener(new SearchBoxClickListener(this));
		searchBox.setOnKeyListener(new SearchKeyListener(this));
		
		searchBox.addTextChangedListener(new SearchTextWatcher(this));
		confirmButton = (Button) findViewById(R.id.picker_button_confirm);

		if (confirmButton != null)
		{
			// Confirm stays disabled until a row is tapped or refreshList checks one.
			confirmButton.setEnabled(false);
			confirmButton.setOnClickListener(confirmListener);
		}

		cancelButton = (Button) findViewById(R.id.picker_button_cancel);
		if (cancelButton != null)
		{
			cancelButton.setOnClickListener(cancelListener);
		}
		
		AppSettings.apply(this);
	}

	final int noSelection = -1;
	/**
	 * Index in the last query result of an entry whose full name equals the search text;
	 * refreshList checks that row once and then resets this to -1.
	 */
	private int pendingCheckIndex = -1;
	int savedIndex = -1;
	String savedValue = "";
	private ListView listView = null;

	// 关闭正在显示的等待框
	void dismissProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	public final void refreshList() 
	{
		// A new ArrayAdapter over displayItems replaces the old one on every refresh, which clears
		// the list's checked row, so the checks below are applied after it.
		setListAdapter(
				new ArrayAdapter<String>(
					this,
					R.layout.simple_list_item_single_choice,
					displayItems
				)
			);
		if (pendingCheckIndex >= 0)
		{
			if (listView != null)
			{
				listView.setItemChecked(pendingCheckIndex, true);
			}
			if (confirmButton != null)
			{
				confirmButton.setEnabled(true);
			}
			
			// Reset so the pending check is used by this one refresh only.
			pendingCheckIndex = -1;
		}
		else
		{
			// Without a pending check, confirm is off until a row is tapped or a pick is restored
			// below.
			confirmButton.setEnabled(false);
		}
		
		// With an empty search box the list is unfiltered, so the entry the user picked earlier is
		// checked again at its position in this list and its text restored as the selection.
		int restoreIndex = Arrays.asList(displayItems).indexOf(savedValue);
		// Example: a savedValue of "Ann:\n555" found at position 2 of the unfiltered list checks
		// row 2, even if it was tapped as row 0 of a filtered list; indexOf gives -1 when it is
		// absent, and nothing is restored.
		if (searchBox.getText().toString().equals("") && savedIndex >= 0 && restoreIndex >= 0)
		{
			listView.setItemChecked(restoreIndex, true);
			selectedValue = savedValue;

			if (confirmButton != null)
			{
				confirmButton.setEnabled(true);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(confirmButton != null)
		{
			confirmButton.setEnabled(false);
		}
		// Each resume shows the dialog and queries again, so the list reflects the contacts as
		// they are now.
		progressDialog.show();
		loadThread = new Thread(this);
		loadThread.start();
	}

	
	private String[] displayItems = new String[0];
	
	@Override
	public synchronized void run()
	{	
		try
		{
			// run is synchronized, so workers run it one at a time; a worker that a newer one
			// replaced while it waited returns here without querying or posting.
			if (Thread.currentThread() != loadThread)
			{
				return;
			}
			// The search text is read from this worker thread.
			allNames = queryContacts(searchBox.getText().toString());
			//去掉不带号码的项目
			int addCount=0;
			// Two passes over allNames: the first counts entries whose last character is not "N"
			// to size the array, the second copies them in order; for example {"Ann:\n555",
			// "Bob:\nN"} gives {"Ann:\n555"}.
			for (int i=0;i<allNames.length;i++)
			{
				if(!(String.valueOf((allNames[i]).charAt(allNames[i].length()-1))).equals("N"))
				{
					addCount++;
				}
			}
			String[] items = new String[addCount];
			int m=0;
			for (int j=0;j<allNames.length;j++)
            {
            	if (!(String.valueOf((allNames[j]).charAt(allNames[j].length()-1))).equals("N"))
            	{
            		items[m]=allNames[j];
            		m++;
            	}
            }
			// On an exception displayItems keeps the earlier list, and the message below is still
			// sent so the dialog is closed.
			displayItems = items;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// The handler runs refreshList on the main thread, where the list views may be changed.
		msgHandler.sendEmptyMessage(0);
	}

	private String[] queryContacts(String filter)
	{
		// Total number of phone rows across matching people, counted in a first pass so the result
		// array can be sized before the second pass fills it.
		int phoneNumberSum = 0;
		String[] queryResult = new String[0];
		
		try
		{
			resolver = context.getContentResolver();

			// The filter is a bound argument inside % wildcards, so "an" matches any name
			// containing "an"; an empty filter matches any name.
			String[] selectionArgs = new String[] { "%" + filter + "%" };
			personCursor = resolver.query(Contacts.People.CONTENT_URI, projection,Contacts.People.NAME + " like ?",selectionArgs, sortOrder);
		    // Second cursor over the same query, walked first only to count the phone rows of each
		    // person.
		    tempCursor = resolver.query(Contacts.People.CONTENT_URI, projection,Contacts.People.NAME + " like ?",selectionArgs, sortOrder);

			if (tempCursor != null)
			{
				int tempCursorCount = tempCursor.getCount();
				if (tempCursorCount > 0)
				{
					tempCursor.moveToFirst();
					for (int i = 0; i < tempCursor.getCount(); i++)
					{
						String id = tempCursor.getString(tempCursor.getColumnIndex(Contacts.People._ID));
						// Each person's phone rows are queried by PERSON_ID; only their count is
						// used in this pass.
						Cursor phoneCursor = resolver.query(Contacts.Phones.CONTENT_URI, null, Contacts.Phones.PERSON_ID + " = " + id, null, null);
						if (phoneCursor != null) 
						{
							//计算电话号码总数
							phoneNumberSum = phoneNumberSum + phoneCursor.getCount();
							phoneCursor.close();
						}

						// moveToNext is checked as well as the loop bound, so the loop stops at
						// the last row.
						if (tempCursor.moveToNext() == false)
						{
							break;
						}
					}
				}
				tempCursor.close();
			}
			
			if (personCursor != null)
			{
				int counts = personCursor.getCount();
				int projecttypeindex= 0;
				if (counts > 0)
				{
					personCursor.moveToFirst();
					// One slot per phone row counted in the first pass.
					queryResult = new String[phoneNumberSum];//存放最后结果
					for (int i = 0; i < personCursor.getCount(); i++)
					{
						// Column 1 of the projection is the name.
						String name = personCursor.getString(1);						
						String id = personCursor.getString(personCursor.getColumnIndex(Contacts.People._ID));
						Cursor phoneCursor = resolver.query(
								Contacts.Phones.CONTENT_URI,
								null,
								Contacts.Phones.PERSON_ID + " = " + id,
								null,
								null);

						if(phoneCursor != null)
						{
							// A person with no phone rows adds nothing, one phone row adds one
							// entry, and several phone rows add one entry each, all under the same
							// name.
							if(phoneCursor.getCount() == 1)
							{
								String number = null;
								// The cursor starts before the first row, so one moveToNext
								// reaches the single row.
								phoneCursor.moveToNext();
								number = phoneCursor.getString(phoneCursor.getColumnIndex("number"));
								if(name == null)
									name = "";
								if(number == null)
									number = "";
								//如果电话号码为空，则以N标记
								if(number.equals(""))
								{
									number = "N";
								}
								// Names up to 15 characters are kept; longer ones become their
								// first 14 characters plus "...", so a 20-character name shows 14
								// and "...". Numbers longer than 100 characters become their first
								// 99 plus "...".
								if(name.length()<=15)
								{
									queryResult[projecttypeindex] = name + ":\n";								
									if(number.length()<=100)
								    {
									queryResult[projecttypeindex] = queryResult[projecttypeindex] + number ;
								    }
								    else if(number.length()>100)
								    {
									queryResult[projecttypeindex] = queryResult[projecttypeindex] + number.substring(0,99) + "...";	
								    }
								}
								else if(name.length()>15)
								{
								queryResult[projecttypeindex] = name.substring(0,14) + "..." + ":\n";	
								if(number.length()<=100)
							    {
								queryResult[projecttypeindex] = queryResult[projecttypeindex] + number ;
							    }
							    else if(number.length()>100)
							    {
								queryResult[projecttypeindex] = queryResult[projecttypeindex] + number.substring(0,99) + "...";	
							    }
								}
								// A non-empty filter equal to the whole name marks this entry for
								// refreshList to check and makes it the pick.
								if((!filter.equals("")) && name.equals(filter))
								{
									pendingCheckIndex = projecttypeindex;
									selectedValue = queryResult[projecttypeindex];
								}
								projecttypeindex++;
							}
							else if(phoneCursor.getCount() > 1)
							{
								// Same formatting as the single-number case, one entry per phone
								// row.
								while((phoneCursor != null) && phoneCursor.moveToNext())
								{
									String number = null;
									number = phoneCursor.getString(phoneCursor.getColumnIndex("number"));
									if(name == null)
										name = "";
									if(number == null)
										number = "";
									//如果电话号码为空，则以N标记
									if(number.equals(""))
									{
										number = "N";
									}
									if(name.length()<=15)
									{
										queryResult[projecttypeindex] = name + ":\n";								
										if(number.length()<=100)
									    {
										queryResult[projecttypeindex] = queryResult[projecttypeindex] + number ;
									    }
									    else if(number.length()>100)
									    {
										queryResult[projecttypeindex] = queryResult[projecttypeindex] + number.substring(0,99) + "...";	
									    }
									}
									else if(name.length()>15)
									{
									queryResult[projecttypeindex] = name.substring(0,14) + "..." + ":\n";	
									if(number.length()<=100)
								    {
									queryResult[projecttypeindex] = queryResult[projecttypeindex] + number ;
								    }
								    else if(number.length()>100)
								    {
									queryResult[projecttypeindex] = queryResult[projecttypeindex] + number.substring(0,99) + "...";	
								    }
									}
									
									if((!filter.equals("")) && name.equals(filter))
									{
										pendingCheckIndex = projecttypeindex;
										selectedValue = queryResult[projecttypeindex];
									}
									projecttypeindex++;
								}
							}
							phoneCursor.close();
						}

						if (personCursor.moveToNext() == false)
						{
							break;
						}
					}
				}
				else
				{
					//没有查到联系人
					pendingCheckIndex = -1;					
				}
				personCursor.close();
			}
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
		// An empty array comes back when nothing matched or the query failed before the array was
		// created.
		return queryResult;
	}
	private Button backButton;
	private Button cancelButton;


	/**
	 * Created along with the activity on the main thread, so messages from workers are handled
	 * there.
	 */
	private Handler msgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				refreshList();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// The dialog is closed even when refreshList throws.
			dismissProgressDialog();
		}
	};

	private View.OnClickListener confirmListener = new View.OnClickListener()
	{
		public void onClick(final View arg0) 
		{
			// 页面数据获取						
			String str=null;
			String str1=null;
			String str2=null;
			str1=selectedValue;
			// Nothing is returned while no row is picked.
			if (str1.length() == 0)
			{
				return;
			}
			// A leading newline is dropped before splitting.
			if (str1.length() > 0 && str1.charAt(0) == '\n')
			{
				str1 = str1.substring(1);
			}
			
			if (str1.split(":\n").length < 2)
			{
				str1 = str1.replaceFirst(":","");

			}
			
			// Example: "Ann:\n555" splits into name "Ann" and number "555", which go into the
			// result bundle.
			str=str1.split(":\n")[0];
			str2=str1.split(":\n")[1];

			// Confirm and cancel reply with the same action name plus "_NEW".
			launchIntent = new Intent(ContactPickerConstants.RESULT_ACTION+"_NEW");
			Bundle bundle = new Bundle();
			bundle.putString(ContactPickerConstants.RESULT_NAME, str);
			bundle.putString(ContactPickerConstants.RESULT_PHONE_NUMBER, str2);

			launchIntent.putExtras(bundle);
			setResult(RESULT_OK, launchIntent);
			finish();
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener()
	{

		public void onClick(final View arg0)
		{
			launchIntent = new Intent(ContactPickerConstants.RESULT_ACTION+"_NEW");
			setResult(RESULT_CANCELED, launchIntent);
			finish();
		}
	};

	@Override
	public void onStart()
	{
		  super.onStart();
		  overridePendingTransition(R.anim.in_anim_left_to_right,R.anim.in_anim_left_to_right);

	}
	
	

	/** Closes the picker without a pick. */
	static class BackClickListener implements View.OnClickListener
	{
		private final PickContactsNew activity;

		BackClickListener(PickContactsNew activity)
		{
			this.activity = activity;
		}

		public void onClick(View v)
		{
			activity.finish();
		}
	}

	/** A tap on the search box puts the cursor at the end of what is typed. */
	static class SearchBoxClickListener implements View.OnClickListener
	{
		private final PickContactsNew activity;

		SearchBoxClickListener(PickContactsNew activity)
		{
			this.activity = activity;
		}

		public void onClick(View v)
		{
			activity.searchBox.setSelection(activity.searchBox.getText().length());
		}
	}

	/** Enter in the search box closes the keyboard; the list follows the text already. */
	static class SearchKeyListener implements View.OnKeyListener
	{
		private final PickContactsNew activity;

		SearchKeyListener(PickContactsNew activity)
		{
			this.activity = activity;
		}

		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Only the key release is handled; returning true consumes it so Enter does not reach
			// the box.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
			{
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return true;
			}
			return false;
		}
	}

	/** Each change of the search text queries the contacts again, on a new worker thread. */
	static class SearchTextWatcher implements TextWatcher
	{
		private final PickContactsNew activity;

		SearchTextWatcher(PickContactsNew activity)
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
			// Each text change starts another worker; run's lock and the loadThread check drop
			// workers that a newer one replaced while they waited.
			activity.loadThread = new Thread(activity);
			activity.loadThread.start();
		}
	}
}
