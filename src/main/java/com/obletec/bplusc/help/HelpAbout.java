/*
 * Runs the about page: fills the version, description and website texts, and checks for a client
 * update on request. A tap on the check button drops any pending check, shows a wait dialog that
 * cannot be cancelled and posts UpdateRunnable. That runnable sends the client version through a
 * new UpdatePresenter, whose reply comes back to MessageHandler. On status "-1" MessageHandler
 * reposts the runnable after one second, up to three times, counting in the shared retryCount. It
 * then closes the dialog and reports the error or the latest-version notice, or saves the update
 * address and notes and opens UpgradeDialog; a skin-switch broadcast reruns initViews.
 */
package com.obletec.bplusc.help;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.presenter.UpdatePresenter;
import com.obletec.bplusc.presenter.model.UpdateInfo;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.settings.OptionVersionType;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.List;

public class HelpAbout extends CMActivity
{
    String              channelTag                   = "xjq";

    /** 关于界面版本说明TextView对象 */
    private TextView    versionDescriptionBody;

    /** 关于界面版本号TextView对象 */
    private TextView    versionTxt;
    
    /** 关于界面官网TextView对象 */    
    private TextView    officialWebsiteBody;    

    /** 检查更新时显示的等待对话框 */
    LoadingDialog       updateDialog;

    /** 检查更新按钮 */
    private Button      checkUpdateButton;

    /**
     * Replaced on every attempt by UpdateRunnable.
     */
    UpdatePresenter     presenter;

    /**
     * Set from a successful reply right before showUpgradeDialog passes it on as the update_url
     * extra.
     */
    String              updateUrl;

    /** 检查次数 */
    int                 retryCount                   = 0;

    /** 升级检查Runnable对象 */
    Runnable            updateRunnable;

    /** Handler对象 */
    Handler             handler;

    /**
     * One listener lives as long as the page, so its tap count carries over from tap to tap.
     */
    private View.OnClickListener versionClickListener              = new VersionClickListener(
                                                                           this);

    /** 检查更新按钮监听事件 */
    View.OnClickListener checkUpdateClickListener    = new CheckUpdateClickListener(
                                                                           this);

    /** 消息处理Handler */
    Handler             messageHandler               = new MessageHandler(this);

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver skinSwitchReceiver = new SkinSwitchReceiver(this);
    /**
     * 解析升级信息
     * 
     * @param response
     * @return 升级信息
     */
    static UpdateInfo parseUpdateResponse(ResponseTree response)
    {
        // Filled field by field; whatever was set before a failure is what gets returned.
        UpdateInfo updateInfo = new UpdateInfo();
        try
        {
            List<ResponseNode> nodeList = response
                    .getNodes("Response.CheckUpdateRsp.ClientInfo");

            // Only the first ClientInfo node and the first child of each name are read. A missing
            // node makes get(0) throw, and the catch returns what was filled so far, so a reply
            // without updateURL reaches MessageHandler with no address set here.
            ResponseNode clientInfoNode = (ResponseNode) nodeList.get(0);

            String version = ((ResponseNode) clientInfoNode.getChildren("updateVersion")
                    .get(0)).getValue();
            updateInfo.setVersion(version);

            String url = ((ResponseNode) clientInfoNode.getChildren("updateURL").get(0))
                    .getValue();
            updateInfo.setUrl(url);
            String mustUpdate = ((ResponseNode) clientInfoNode.getChildren("mustUpdate")
                    .get(0)).getValue();
            // Boolean.valueOf gives true only for "true" in any letter case; "1", "yes" or null
            // all give false.
            updateInfo.setMustUpdate(Boolean.valueOf(mustUpdate).booleanValue());
            // 升级提示信息
            String message = ((ResponseNode) clientInfoNode.getChildren("updateMessage")
                    .get(0)).getValue();

            updateInfo.setMessage(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return updateInfo;
    }

    /** 初始化View */
    final void initViews()
    {
        ((TextView) findViewById(R.id.contact_us))
        .setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        ((TextView) findViewById(R.id.service_phone_num)).setTextColor(ThemeResources.getColor(R.color.gray_text));
        
        // Runs at creation and on each skin switch, so every colour and background is read again
        // from ThemeResources and the views are looked up again.
        TextView tvDes = (TextView)findViewById(R.id.version_description);
        tvDes.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        tvDes.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.text_link_background));
        Resources res = this.getResources();
        // Left and right padding come from two different dimensions; top and bottom are zero.
        tvDes.setPadding((int)res.getDimension(R.dimen.Common_Padding2), 0, (int)res.getDimension(R.dimen.Common_PaddingLeft), 0);
        versionDescriptionBody = (TextView) findViewById(R.id.version_description_body);
        versionDescriptionBody.setTextColor(ThemeResources.getColor(R.color.gray_text));
        versionTxt = (TextView) findViewById(R.id.version_txt);
        versionTxt.setTextColor(ThemeResources.getColor(R.color.gray_text));
        ((TextView) findViewById(R.id.official_website)).setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        officialWebsiteBody = (TextView) findViewById(R.id.official_website_body);
        officialWebsiteBody.setTextColor(ThemeResources.getColor(R.color.gray_text));
        checkUpdateButton = (Button) findViewById(R.id.check_update);
        checkUpdateButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        checkUpdateButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
    }

    /** 打开升级对话框 */
    final void showUpgradeDialog(int upgradeType)
    {
        // updateUrl must already be set when this runs; the dialog type goes under
        // DIALOG_TYPE_KEY.
        Intent intent = new Intent(this, UpgradeDialog.class);
        intent.putExtra(UpgradeDialog.DIALOG_TYPE_KEY, upgradeType);
        intent.putExtra("update_url", updateUrl);
        startActivity(intent);
    }

    /** 显示等待对话框 */
    final void showLoadingDialog()
    {
        // A new dialog each time; it cannot be cancelled, so it stays until MessageHandler
        // dismisses it.
        updateDialog = new LoadingDialog(this, false);
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    /** 关闭等待对话框 */
    final void dismissLoadingDialog()
    {
        // Does nothing when no check has shown a dialog yet or it is already gone.
        if (updateDialog != null && updateDialog.isShowing())
        {
            updateDialog.dismiss();
        }
    }

    public final void cancelCheck()
    {
        // Drops retries still queued on handler and restarts the count, so a new check gets its
        // full three retries and no older run fires afterwards; handler is set in onCreate.
        retryCount = 0;
        handler.removeCallbacks(updateRunnable);
    }

    @Override
    public void finish()
    {
        super.finish();
        // 页面切换退出动画设置
        overridePendingTransition(R.anim.out_anim_left_to_right,
                R.anim.out_anim_left_to_right);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Requested before the content view is set, as window features require.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_page_view);
        
        // A plain Handler used to post and delay the update runnable; replies go to messageHandler
        // instead.
        this.handler = new Handler();
        this.updateRunnable = new UpdateRunnable(this);
        
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        mTitleTextView.setText(getResources().getString(R.string.menu_about));
        
        versionDescriptionBody = (TextView) findViewById(R.id.version_description_body);
        versionTxt = (TextView) findViewById(R.id.version_txt);
        officialWebsiteBody = (TextView) findViewById(R.id.official_website_body);
        checkUpdateButton = (Button) findViewById(R.id.check_update);
        // 设置控件的颜色
        initViews();
        
        Button checkButton = (Button) checkUpdateButton;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The check button is half the screen width in pixels, e.g. 360 on a display 720 pixels
        // wide.
        checkButton.setWidth(metrics.widthPixels / 2);
        
        checkUpdateButton.setOnClickListener(checkUpdateClickListener);
        // One builder is reused for three texts, each joined from two lines, and cleared between
        // them.
        StringBuilder builder = new StringBuilder(500);
        builder.append(getString(R.string.helppage_text_74)).append("\n").append(getString(R.string.helppage_text_70));
        this.versionDescriptionBody.setText(builder);
        builder.delete(0, builder.length());
        // Version line: the client version, then a label and a fixed build-time text.
        builder.append(ErrorMessages.getVersionString()).append("\n").append(getString(R.string.helppage_text_75)).append("2014.05.13 10:00");
        this.versionTxt.setText(builder);
        versionTxt.setOnClickListener(versionClickListener);
        builder.delete(0, builder.length());
        builder.append(getString(R.string.helppage_text_119)).append("\n").append(getString(R.string.helppage_text_120));
        this.officialWebsiteBody.setText(builder);

        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach skinSwitchReceiver.
        filter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        this.registerReceiver(skinSwitchReceiver, filter);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(skinSwitchReceiver);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The menu key is reported as handled, so it never reaches the base class; all other keys
        // go to super.
        return event.getKeyCode() == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // 页面切换进入动画设置
        overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
    }

    /** Tapping the version five times opens the server version pick. */
    static class VersionClickListener implements View.OnClickListener
    {
        private final HelpAbout about;

        private int clicks;

        VersionClickListener(HelpAbout about)
        {
            this.about = about;
        }

        @Override
        public void onClick(View v)
        {
            // Taps are counted with no time limit. The fifth opens OptionVersionType and the count
            // starts over, so taps 10, 15 and so on open it again.
            clicks++;
            if (clicks >= 5)
            {
                clicks = 0;
                about.startActivity(new Intent(about, OptionVersionType.class));
            }
        }
    }

    /** 检查更新 */
    static class CheckUpdateClickListener implements View.OnClickListener
    {
        private final HelpAbout about;

        CheckUpdateClickListener(HelpAbout about)
        {
            this.about = about;
        }

        @Override
        public void onClick(View v)
        {
            // Cancelling first removes queued retries of an earlier check before a fresh one is
            // posted.
            about.cancelCheck();
            about.showLoadingDialog();
            // Posted to handler rather than run in place; retries post this same runnable.
            about.handler.post(about.updateRunnable);
        }
    }

    /** Sends the update check with this client's version. */
    static class UpdateRunnable implements Runnable
    {
        private final HelpAbout about;

        UpdateRunnable(HelpAbout about)
        {
            this.about = about;
        }

        @Override
        public void run()
        {
            // Each run makes a new presenter that answers to messageHandler.
            about.presenter = new UpdatePresenter(about, about.messageHandler);
            Bundle bundle = new Bundle();
            // The request carries only the client version, under clientVersion.
            bundle.putString("clientVersion", ErrorMessages.getVersionString());
            about.presenter.sendRequest(bundle);
        }
    }

    /**
     * Reply of the update check: a newer version is kept (address and notes) and offered in the
     * upgrade dialog; a failed exchange is tried again up to three times.
     */
    static class MessageHandler extends Handler
    {
        private final HelpAbout about;

        MessageHandler(HelpAbout about)
        {
            this.about = about;
        }

        @Override
        public void handleMessage(Message msg)
        {
            String status = msg.getData().getString("status");
            // Example: three "-1" replies raise retryCount to 1, 2 and 3, and each reposts the
            // runnable after 1000 ms. A fourth "-1" falls through, resets the count and shows the
            // error, so one check sends at most four requests.
            if ("-1".equals(status) && about.retryCount < 3)
            {
                about.retryCount++;
                about.handler.postDelayed(about.updateRunnable, 1000);
                return;
            }
            about.retryCount = 0;
            about.dismissLoadingDialog();
            // Any status other than "0", null included, ends the check with its mapped error
            // message.
            if (!"0".equals(status))
            {
                ErrorMessages.show(about, ErrorMessages.getMessage(status));
                return;
            }
            UpdateInfo info = parseUpdateResponse((ResponseTree) msg.obj);
            // A reply with no address counts as already having the latest version.
            if (info.getUrl() == null || info.getUrl().length() == 0)
            {
                ErrorMessages.show(about, about.getString(R.string.help_about_latest));
                return;
            }
            about.updateUrl = info.getUrl();
            // The address and notes are also saved to AppSettings, not only kept in updateUrl.
            AppSettings.setUpdateUrl(info.getUrl());
            AppSettings.setUpdateNote(info.getMessage());
            AppSettings.save();
            // a forced update gets the dialog that quits when refused
            about.showUpgradeDialog(info.isMustUpdate() ? UpgradeDialog.TYPE_AUTO : 3);
        }
    }

    /** Recolours the page when the skin changes. */
    static class SkinSwitchReceiver extends BroadcastReceiver
    {
        private final HelpAbout about;

        SkinSwitchReceiver(HelpAbout about)
        {
            this.about = about;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only recolours; the texts are not rebuilt.
            about.initViews();
        }
    }
}
