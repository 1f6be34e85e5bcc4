/*
 * Lets the user pick a recipient address for a cp and maintain that cp's addresses. Each onResume
 * shows the loading dialog and sends an address list request. Its reply, like the replies to
 * setting a default and to deleting, arrives on AddressRequestHandler: a successful list reply is
 * parsed into addresses and shown through AddressListAdapter, and a successful default or delete
 * reply sends a new list request. Adding and editing open RecipientInfo, and the list is read
 * again when this screen resumes. Tapping a row, the title back button or the back key copies
 * type, contentId, cpId, orderId and addressId into the launching intent and sets it as the
 * result.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.presenter.AddressListRequest;
import com.obletec.bplusc.presenter.DeleteUserAddressPresenter;
import com.obletec.bplusc.presenter.SetDefaultAddressRequest;
import com.obletec.bplusc.presenter.model.RecipientAddress;
import com.obletec.bplusc.presenter.parser.AddressListParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;

public class AddressManagement extends CMActivity {

	/**
	 * Set in onCreate. A new screen finishes the one stored here before replacing it.
	 */
	private static AddressManagement instance;

	LinearLayout listLayout;
	ListView addressList;
	/**
	 * Holds RecipientAddress entries. A new list is built on each successful reply and handed to
	 * the adapter, so list positions index straight into it.
	 */
	ArrayList addresses; // Address list
	AddressListAdapter adapter; // Adapter for address management
	/**
	 * type, contentId, cpId and orderId are copied from the launching intent when present and
	 * handed back unchanged in the result.
	 */
	String type = "-1"; // Return type
	String contentId = "-1";
	String orderId = "-1";
	String cpId;
	String addressId = "-2";// Selected addressId
	private int state = 0;

	LoadingDialog loadingDialog;
	private TextView listTitle;
	private Button addButton;
	private String titleText;
	boolean loadEnabled = true;
	TextView emptyView = null;
	boolean dataChanged = false;
	private ImageButton backButton;
	private boolean backPressed = false;
	boolean paused = false;

	/* Handler for requests */
    Handler handler = new AddressRequestHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if ((instance != null) && (instance != this)) {
			instance.finish();
			instance = null;
		}
		this.instance = this;
		if (!NetworkChecker.getInstance(this).isNetworkAvailable()) {
			finish();
		}
		this.state = 1;
		this.setContentView(R.layout.address_management);
		this.instance = this;
		// Each extra overrides its default only when present; cpId stays null if it is absent.
		if(null!=getIntent().getStringExtra("type")){
			type = getIntent().getStringExtra("type");
		}
		if(null!=getIntent().getStringExtra("contentId")){
			contentId = getIntent().getStringExtra("contentId");
		}

		if(null!=getIntent().getStringExtra("cpId")){
			cpId = getIntent().getStringExtra("cpId");
		}

		if(null!=getIntent().getStringExtra("orderId")){	
			orderId = getIntent().getStringExtra("orderId");
		}
		
		loadingDialog = new LoadingDialog(this, false);
		LoadingDialog.prepare();
		loadingDialog.setOnCancelListener(new AddressLoadingListener(this));
		
		listLayout = (LinearLayout) findViewById(R.id.address_management_layout);
		listLayout
				.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.title_layout);
		topLayout.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.title_bar_bg));
		((ViewGroup) listLayout.getParent()).requestFocus();
		/* Set the functions of address management view */
		this.listTitle = ((TextView) this.findViewById(R.id.address_ListView_Title));
		this.listTitle.setTextColor(ThemeResources.getColor(R.color.white));		
		this.titleText = this.getString(R.string.address_management_info);
		this.listTitle.setText(this.titleText);
		this.backButton = (ImageButton) this.findViewById(R.id.title_button);
		this.backButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.back_button_background));
		this.backButton.setOnClickListener(new AddressBackClickListener(this));
		emptyView = (TextView) this.findViewById(R.id.data_empty);
		emptyView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		emptyView.setText(R.string.address_save_none);
		emptyView.setVisibility(View.GONE);
		addButton = (Button) this.findViewById(R.id.address_management_add);
		addButton.setTextColor(ThemeResources.getColor(R.color.white));
		addButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.issue_button_background));
		addButton.setPadding(0, 0, 0, 0);
		addButton.setFocusable(false);
		addButton.setOnClickListener(new AddressAddClickListener(this));
		addressList = (ListView) findViewById(R.id.address_list);
		addressList.setDivider(new ColorDrawable(ThemeResources
				.getColor(R.color.address_management_list_divider)));
		addressList.setDividerHeight(1);
		addressList.setFocusable(false);
		addressList.setVerticalScrollBarEnabled(false);
		addressList.setOnItemClickListener(new AddressItemClickListener(this));
		// A long press on a row then reaches onCreateContextMenu with an AdapterContextMenuInfo
		// for that row.
		this.registerForContextMenu(addressList);
		// Dismissed when the list reply arrives. onResume, which follows onCreate, sends the first
		// request.
		loadingDialog.show();
	}

	/**
	 * Sends only cpId. The reply comes back on handler under AddressListRequest.REQUEST_CODE, with
	 * a status string in its data bundle.
	 */
	public final void requestAddressList() {
		Bundle bundle = new Bundle();
		AddressListRequest request = new AddressListRequest(this, handler);
		bundle.putString("cpId", cpId);
		request.sendRequest(bundle);
	}

	/* Fills the list with the addresses parsed from the response */
	void showAddressList(ResponseTree response) {
		// On a non-empty parse the first entry becomes addressId, so leaving without tapping a row
		// still returns it: ids "7" then "9" give "7". An empty or null parse sets "-2" and leaves
		// the adapter untouched, and updateEmptyView then hides the list.
		addresses = new ArrayList();
		ArrayList parsed = new AddressListParser(response).parse();
		if (parsed != null && parsed.size() != 0) {
			addresses.addAll(parsed);
			if (addresses.size() > 0) {
				addressId = ((RecipientAddress) addresses.get(0)).getAddressId();
			}
			adapter = new AddressListAdapter(this, this, addresses);
			addressList.setAdapter(adapter);
			listLayout.setVisibility(View.VISIBLE);
		} else {
			addressId = "-2";
		}
	}

	/**
	 * Checks for null and for showing, so it works after onDestroy has dropped the dialog or when
	 * the dialog is already closed.
	 */
	void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		Logger.log("tag", "mEmptyView = " + emptyView.getVisibility());
	}

	/* Shows the empty hint instead of the list when there are no addresses */
	void updateEmptyView() {
		// addresses is null before the first successful reply.
		if (addresses != null && !addresses.isEmpty()) {
			addressList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			addressList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	void disableLoading() {
		loadEnabled = false;
	}

	void markDataChanged() {
		dataChanged = true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		// The position indexes addresses, the same list the adapter shows.
		RecipientAddress address = ((RecipientAddress) addresses
				.get(info.position));
		menu.setHeaderIcon(R.drawable.setting_title);
		menu.setHeaderTitle(address.getName());
		// The item ids 0, 1 and 2 are the cases switched on in onContextItemSelected.
		menu.add(0, 0, 0, R.string.context_menu_address_default);
		menu.add(0, 1, 0, R.string.context_menu_address_update);
		menu.add(0, 2, 0, R.string.context_menu_address_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		// The id is taken from the pressed row before any action, and the delete listener keeps it
		// until confirmation.
		String thisId = ((RecipientAddress) addresses
				.get(info.position)).getAddressId();
		switch (item.getItemId()) {

		// Set to default.
		case 0:
			// When offline nothing happens and no hint is shown. When online, the loading dialog
			// stays up until the reply arrives.
			if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
				loadingDialog.show();
				Bundle bundle = new Bundle();
				SetDefaultAddressRequest defaultRequest = new SetDefaultAddressRequest(this, handler);
				bundle.putString("addressId", thisId);
				defaultRequest.sendRequest(bundle);
			}
			break;
		// Update the address.
		case 1:
			if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
				// The edited address shows up because onResume reloads the list when this screen
				// returns to the front.
				Intent updateIntent = new Intent(this, RecipientInfo.class);
				updateIntent.putExtra("flag", "update");
				updateIntent.putExtra("addressId", thisId);
				updateIntent.putExtra("cpId", cpId);
				startActivity(updateIntent);
			} else {
				Toast.makeText(this, R.string.network_error_hint, 0).show();
			}
			break;
		// Delete an address.
		case 2:
			/* Dialog */
			final ConfirmDialog deleteDialog = new ConfirmDialog(this, 2);
			deleteDialog.setMessage(R.string.address_delete_alert).setPositiveButton(
					R.string.button_confirm, new AddressDeleteConfirmListener(this, deleteDialog, thisId))
					.setNegativeButton(R.string.button_cancel, new AddressDeleteCancelListener(this, deleteDialog));

			/* Display */
			deleteDialog.setCancelable(false);
			// The dialog is not cancelable, so one of its two buttons must close it.
			deleteDialog.show();
			break;
		}
		// Returns true for every item, including ids that are not handled.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		state = 0;
		if ((addresses != null) && (!addresses.isEmpty())) {
			addresses.clear();
			addresses = null;
		}
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// With loadingDialog null, AddressRequestHandler ignores any reply that arrives after
			// destruction.
			loadingDialog = null;
		}
	}

	/* Listen to the key */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int keyCodes = event.getKeyCode();
		// Back Key Down
		if (keyCodes == KeyEvent.KEYCODE_BACK) {
			// The result is put into the launching intent on both press and release, before finish
			// runs on the release; both actions are consumed.
			Intent intent = getIntent();
			intent.putExtra("type", type);
			intent.putExtra("contentId", contentId);
			intent.putExtra("cpId", cpId);
			intent.putExtra("orderId", orderId);
			intent.putExtra("addressId", addressId);
			this.setResult(RESULT_OK, intent);
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				backPressed = true;
			}
			return true;
		}
		// Default
		return super.onKeyDown(keyCode, event);
	}

	// Back key up finishes the activity
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int keyCodes = event.getKeyCode();
		// Back key up
		if (keyCodes == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// Finishes only after a press was seen here, so a stray release does nothing.
			if (backPressed) {
				backPressed = false;
				finish();
			}
			return true;
		}
		// Default
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return, for example from RecipientInfo after an add or
		// update, so the list is always read fresh.
		loadingDialog.show();
		requestAddressList();
	}

	/**
	 * Returns the screen most recently stored by onCreate.
	 */
	public static AddressManagement getInstance() {
		return instance;
	}

	/**
	 * Hands the chosen address (addressId, "-2" for none) back to the screen that opened this one,
	 * as the back key does, and closes.
	 */
	final void returnAddress() {
		// Builds the same result as the back key, but finishes at once.
		Intent intent = getIntent();
		intent.putExtra("type", type);
		intent.putExtra("contentId", contentId);
		intent.putExtra("cpId", cpId);
		intent.putExtra("orderId", orderId);
		intent.putExtra("addressId", addressId);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Receives the address list and the results of setting a default and of deleting, after which
	 * the list is read again.
	 */
	static final class AddressRequestHandler extends Handler {
		private final AddressManagement screen;

		AddressRequestHandler(AddressManagement screen) {
			this.screen = screen;
		}

		@Override
		public void handleMessage(Message msg) {
			// A null loadingDialog means onDestroy has run, so late replies are dropped.
			if (screen.loadingDialog == null) {
				return;
			}
			// A status of "0" means success; any other status is turned into a toast text by
			// ErrorMessages.
			String status = msg.getData().getString("status");
			switch (msg.what) {
			case AddressListRequest.REQUEST_CODE:
				// updateEmptyView runs even after a failure, so a failed first load shows the
				// empty hint; markDataChanged runs only on success.
				screen.dismissLoadingDialog();
				if ("0".equals(status)) {
					screen.showAddressList((ResponseTree) msg.obj);
					screen.markDataChanged();
				} else {
					Toast.makeText(screen, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
				}
				screen.updateEmptyView();
				break;
			case SetDefaultAddressRequest.REQUEST_CODE:
			case DeleteUserAddressPresenter.REQUEST_CODE:
				// On success the loading dialog stays up and the list is requested again; that
				// list reply then dismisses it. For example, delete returns "0",
				// requestAddressList runs, and the list reply redraws the screen.
				if ("0".equals(status)) {
					screen.requestAddressList();
				} else {
					screen.dismissLoadingDialog();
					Toast.makeText(screen, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Cancelling the loading closes the screen.
	 */
	static final class AddressLoadingListener implements DialogInterface.OnCancelListener {
		private final AddressManagement screen;

		AddressLoadingListener(AddressManagement screen) {
			this.screen = screen;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Finishes without setting a result.
			screen.disableLoading();
			screen.finish();
		}
	}

	/**
	 * The title bar's back button returns the chosen address like the back key.
	 */
	static final class AddressBackClickListener implements View.OnClickListener {
		private final AddressManagement screen;

		AddressBackClickListener(AddressManagement screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			screen.returnAddress();
		}
	}

	/**
	 * Opens the recipient editor for a new address of this cp.
	 */
	static final class AddressAddClickListener implements View.OnClickListener {
		private final AddressManagement screen;

		AddressAddClickListener(AddressManagement screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			// The new address appears after this screen resumes and reloads.
			Intent intent = new Intent(screen, RecipientInfo.class);
			intent.putExtra("flag", "add");
			intent.putExtra("cpId", screen.cpId);
			screen.startActivity(intent);
		}
	}

	/**
	 * A tap on an address chooses it and returns it.
	 */
	static final class AddressItemClickListener implements AdapterView.OnItemClickListener {
		private final AddressManagement screen;

		AddressItemClickListener(AddressManagement screen) {
			this.screen = screen;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// position is valid in addresses because the adapter wraps that same list.
			screen.addressId = ((RecipientAddress) screen.addresses.get(position)).getAddressId();
			screen.returnAddress();
		}
	}

	/**
	 * Confirming deletes the address.
	 */
	static final class AddressDeleteConfirmListener implements View.OnClickListener {
		private final AddressManagement screen;

		private final ConfirmDialog dialog;

		private final String addressId;

		AddressDeleteConfirmListener(AddressManagement screen, ConfirmDialog dialog, String addressId) {
			this.screen = screen;
			this.dialog = dialog;
			this.addressId = addressId;
		}

		@Override
		public void onClick(View v) {
			// The confirm dialog closes before the loading dialog shows; the delete reply returns
			// on the screen's handler.
			dialog.dismiss();
			screen.loadingDialog.show();
			Bundle bundle = new Bundle();
			bundle.putString("addressId", addressId);
			new DeleteUserAddressPresenter(screen, screen.handler).sendRequest(bundle);
		}
	}

	/**
	 * Cancelling only closes the dialog and leaves the address untouched.
	 */
	static final class AddressDeleteCancelListener implements View.OnClickListener {
		private final AddressManagement screen;

		private final ConfirmDialog dialog;

		AddressDeleteCancelListener(AddressManagement screen, ConfirmDialog dialog) {
			this.screen = screen;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * The addresses: receiver and phone, then the region and street; the default one is marked.
	 */
	static final class AddressListAdapter extends BaseAdapter {
		private final AddressManagement screen;

		private final LayoutInflater inflater;

		private final ArrayList items;

		/**
		 * Keeps the list it is given rather than a copy, so it matches addresses at construction.
		 */
		AddressListAdapter(AddressManagement screen, Context context, ArrayList items) {
			this.screen = screen;
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles convertView when one is given; otherwise it inflates with the parent's
			// layout params but without attaching the row.
			View row = convertView != null ? convertView : inflater.inflate(R.layout.address_item, parent, false);
			RecipientAddress address = (RecipientAddress) items.get(position);
			TextView name = (TextView) row.findViewById(R.id.address_item_name);
			// A name "N" and phone "P" give "N  P", followed by the default label when isDefault
			// is "1".
			name.setText(address.getName() + "  " + address.getPhone()
					+ ("1".equals(address.isDefault) ? screen.getString(R.string.shop_default_address) : ""));
			name.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
			TextView detail = (TextView) row.findViewById(R.id.address_item_detail);
			// Province, city, area and street are joined with no separator, then two spaces and
			// the zip code are added.
			detail.setText(address.getProvinceName() + address.getCityName() + address.getAreaName()
					+ address.getAddress() + "  " + address.getZipCode());
			detail.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
			return row;
		}
	}
}
