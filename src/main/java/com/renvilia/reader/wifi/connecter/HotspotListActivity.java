/*
 * Lets the user pick a Wi-Fi hotspot from a fresh scan. onCreate registers this activity's handler
 * with AppGlobals, starts a scan and shows the scanning layout. When a message reaches
 * HotspotScanHandler, showScanResults takes the results from AppGlobals, sorts them strongest
 * first and binds them to the list through HotspotListAdapter. Tapping a row goes to
 * HotspotItemClickListener, which joins an open network directly or opens the system Wi-Fi
 * settings for a secured one. Back and the use-current-net button both post USE_CURRENT_NET to the
 * AppGlobals connect handler and finish. onDestroy releases the handler and nulls the views; the
 * handler checks the list view before doing any work.
 */
package com.renvilia.reader.wifi.connecter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HotspotListActivity extends Activity implements View.OnClickListener {
    static final int[] ENCRYPTED_STATE_SET = { R.attr.state_encrypted };
    static final int[] EMPTY_STATE_SET = {};

    private Button refreshButton;
    private Button useCurrentNetButton;
    
    private WifiManager wifiManager;
    
    Context context;
    LinearLayout scanningLayout = null;
    
    ListView hotspotList;
    
    /**
     * Set to false before each startScan call and to true by markScanFinished when the scan
     * handler receives a message.
     */
    boolean scanFinished = false;
    /**
     * Raw list of ScanResult, replaced by AppGlobals.getScanResults() on each result message; the
     * adapter and the click listener index it by position, so both see the same sorted order.
     */
    List scanResults;
    
    String selectedSsid;
    
    /**
     * Created in field initializers holding this activity; they read its fields only when called,
     * so scanResults may still be null at construction.
     */
    BaseAdapter adapter = new HotspotListAdapter(this);
    private AdapterView.OnItemClickListener itemClickListener = new HotspotItemClickListener(this);
    
    /**
     * Registered with AppGlobals in onCreate; any message it receives triggers showScanResults,
     * whatever the message's contents.
     */
    public Handler handler = new HotspotScanHandler(this);

    /**
     * Converts an RSSI value to one of four signal levels, or -1 when
     * there is no signal (Integer.MAX_VALUE).
     */
    static int getSignalLevel(int rssi)
    {
        // With four levels the result is 0 to 3, and getView shows level + 1, so the strongest
        // signal reads "4/4" and an RSSI of Integer.MAX_VALUE reads "0/4".
        return rssi == Integer.MAX_VALUE ? -1 : WifiManager.calculateSignalLevel(rssi, 4);
    }

	private void showScanningLayout()
	{
		// Stores the view in the field because showScanResults hides it through that field, so
		// this must run before the first result is handled.
		scanningLayout = (LinearLayout) findViewById(R.id.scanning_layout);
		scanningLayout.setVisibility(View.VISIBLE);
	}

    /**
     * Shows the sorted scan results, or a dialog when no hotspot was found.
     */
	static void showScanResults(HotspotListActivity activity)
	{
		activity.scanningLayout.setVisibility(View.GONE);
		activity.scanResults = AppGlobals.getScanResults();
		if (activity.adapter != null) {
			activity.hotspotList.setAdapter(activity.adapter);
		}
		// An empty scan shows a non-cancelable dialog whose only button just dismisses it, leaving
		// the activity open so the user can refresh.
		if (activity.scanResults.size() == 0) {
			ConfirmDialog dialog = new ConfirmDialog(activity.context, 1);
			dialog.setTitleText(R.string.check_user_auth_message_title_20068);
			dialog.setMessage(R.string.not_found_hotspot);
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.confirm_button, new NoHotspotConfirmListener(activity, dialog));
			dialog.show();
		} else {
			ScanResultComparator comparator = new ScanResultComparator(activity);
			// Sorts in place the list object returned by AppGlobals, so rows are ordered strongest
			// first.
			Collections.sort(activity.scanResults, comparator);
		}
		// The list is hidden while a scan runs; the first result after a scan makes it visible
		// again and refreshes the rows.
		if (activity.hotspotList.getVisibility() == View.GONE) {
			activity.hotspotList.setVisibility(View.VISIBLE);
			activity.scanningLayout.setVisibility(View.GONE);
			activity.adapter.notifyDataSetChanged();
		}
	}

	static void markScanFinished(HotspotListActivity activity)
	{
		activity.scanFinished = true;
	}

    /**
     * Invoked when an activity started from here returns a result.
     * @param requestCode specify the request made before
     * @param resultCode return value set via setResult()
     * @param data this is not currently in use
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * No dialogs are created here.
     */
    protected Dialog onCreateDialog(int id)
    {
        return null;
    }

    protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
    {
    }
    
    /**
     * Initialize the UI.
     */
    public void onCreate(Bundle savedInstanceState)
    {

    	// Window features must be requested before setContentView is called, so this comes first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        context = this;
        
        wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
        
        // Inflate the layout and put it on the screen.
        setContentView(R.layout.hotspot_diag);
    	
    	// The handler is registered before startScan so that the result message has a target.
    	AppGlobals.setScanHandler(handler);
        
        scanFinished = false;
        wifiManager.startScan();
       
        showScanningLayout();
        
        refreshButton = (Button) findViewById(R.id.refresh_button);
        refreshButton.setBackgroundDrawable(
        		ThemeResources.getDrawable(R.drawable.btn_white_style));
        refreshButton.setOnClickListener(this);
        
        useCurrentNetButton = (Button) findViewById(R.id.use_current_net_button);
        useCurrentNetButton.setBackgroundDrawable(
                ThemeResources.getDrawable(R.drawable.btn_blue_style));
        useCurrentNetButton.setOnClickListener(this);
        
        // Get a fast reference to the list view
        hotspotList = (ListView) findViewById(R.id.hotspot_list);
        hotspotList.setOnItemClickListener(itemClickListener);
        // Stays hidden until showScanResults receives results, so the scanning layout is shown
        // alone.
        hotspotList.setVisibility(View.GONE);

    }

    /**
     * Called when the user hits a key. On back, the current network is
     * used and the activity closes.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        switch (keyCode)
        {
	       	 case KeyEvent.KEYCODE_BACK:
	    		// Back does the same as the use-current-net button: it tells the connect handler
	    		// to keep the current network, then closes. Returning false reports the key as not
	    		// consumed.
	    		AppGlobals.getConnectHandler().sendEmptyMessage(ConnectAction.USE_CURRENT_NET.ordinal());
                finish();
                result = false;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    public void onPause()
    {
        super.onPause();
    }
    
    public void onResume()
    {

        super.onResume(); 
    }
    
    /**
     * Releases the scan handler and drops references to views and results.
     */
    public void onDestroy()
    {

        super.onDestroy();
        
        // Releasing the handler first stops AppGlobals from delivering further scan messages to
        // this activity.
        AppGlobals.releaseScanHandler();
        AppGlobals.releaseResources();
        
        wifiManager = null;
        
        if (scanResults != null) {
        	// Empties the list object that AppGlobals.getScanResults returned, not a copy held by
        	// this activity.
        	scanResults.clear();
        }

		refreshButton = null;
		useCurrentNetButton = null;

		selectedSsid = null;
		
		hotspotList = null;
    }
    
    /**
     * Deals with click events.
     *
     * @param v the item that was clicked
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {     
        case R.id.refresh_button:
        	
        	// Refresh repeats the onCreate sequence: it hides the list, clears the finished flag,
        	// rescans and shows the scanning layout.
        	hotspotList.setVisibility(View.GONE);
        	
        	scanFinished = false;
        	wifiManager.startScan();
        	
            showScanningLayout();
        	
        	break;
        case R.id.use_current_net_button:
            // Disabling the button keeps a second tap before finish completes from posting the
            // message twice.
            v.setClickable(false);
    		AppGlobals.getConnectHandler().sendEmptyMessage(ConnectAction.USE_CURRENT_NET.ordinal());
            finish();
        	break;
        default:
            break;
        }
    }

    /** A scan is done: the list shows its results. */
    static final class HotspotScanHandler extends Handler
    {
        private final HotspotListActivity activity;

        HotspotScanHandler(HotspotListActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Results arriving after onDestroy cleared the views are dropped.
            if (activity.hotspotList != null)
            {
                markScanFinished(activity);
                showScanResults(activity);
            }
        }
    }

    /** The strongest hotspot first. */
    static final class ScanResultComparator implements Comparator
    {
        ScanResultComparator(HotspotListActivity activity)
        {
        }

        @Override
        public int compare(Object a, Object b)
        {
            // The order is descending by level. For a at -40 dBm and b at -70 dBm, the result is
            // -70 - (-40) = -30, which is negative, so a sorts first.
            return ((ScanResult) b).level - ((ScanResult) a).level;
        }
    }

    static final class NoHotspotConfirmListener implements View.OnClickListener
    {
        private final ConfirmDialog dialog;

        /**
         * Only the dialog is kept; the activity argument is not stored.
         */
        NoHotspotConfirmListener(HotspotListActivity activity, ConfirmDialog dialog)
        {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
        }
    }

    /** One row a hotspot: its name, and its signal level and whether it is secured. */
    static final class HotspotListAdapter extends BaseAdapter
    {
        private final HotspotListActivity activity;

        HotspotListAdapter(HotspotListActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public int getCount()
        {
            // Before the first result arrives, scanResults is null and the list shows zero rows.
            return activity.scanResults == null ? 0 : activity.scanResults.size();
        }

        @Override
        public Object getItem(int position)
        {
            return activity.scanResults.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when the list offers one; otherwise it inflates the platform's
            // two-line item.
            View row = convertView != null ? convertView
                    : View.inflate(activity, android.R.layout.simple_list_item_2, null);
            ScanResult result = (ScanResult) getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(result.SSID);
            int level = getSignalLevel(result.level);
            ((TextView) row.findViewById(android.R.id.text2)).setText((level + 1) + "/4"
                    + (isEncrypted(result) ? " \uD83D\uDD12" : ""));
            return row;
        }
    }

    static boolean isEncrypted(ScanResult result)
    {
        // A substring match on the capabilities text. For example, "[WPA2-PSK-CCMP][ESS]" contains
        // PSK and counts as secured, while "[ESS]" alone counts as open.
        return result.capabilities != null
                && (result.capabilities.contains("WEP") || result.capabilities.contains("PSK") || result.capabilities.contains("EAP"));
    }

    /**
     * An open hotspot is joined at once (an operator hotspot then offers the portal sign-in); a
     * secured one is left to the system's Wi-Fi settings, which ask for its key.
     */
    static final class HotspotItemClickListener implements AdapterView.OnItemClickListener
    {
        private final HotspotListActivity activity;

        HotspotItemClickListener(HotspotListActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            // The position maps straight into the sorted list, so it matches the row the adapter
            // drew there.
            ScanResult result = (ScanResult) activity.scanResults.get(position);
            activity.selectedSsid = result.SSID;
            if (isEncrypted(result))
            {
                activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
            else
            {
                WifiConfiguration config = new WifiConfiguration();
                // WifiConfiguration expects an SSID wrapped in double quotes, so the raw name is
                // quoted.
                config.SSID = "\"" + result.SSID + "\"";
                // KeyMgmt.NONE with no key marks the configuration as an open network.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                int networkId = activity.wifiManager.addNetwork(config);
                // Passing true asks the platform to disable the other configured networks so this
                // one is joined.
                activity.wifiManager.enableNetwork(networkId, true);
                // Only SSIDs beginning with "CMCC" open CmccLoginPromtDialog, which receives the
                // SSID as the "ssid" extra.
                if (result.SSID.startsWith("CMCC"))
                {
                    activity.startActivity(new Intent(activity, CmccLoginPromtDialog.class).putExtra("ssid", result.SSID));
                }
            }
            // The activity closes after either branch, so a return from the settings screen does
            // not come back to this list.
            activity.finish();
        }
    }
}
