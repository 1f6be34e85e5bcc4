/*
 * Shows an update prompt, downloads the new client APK and hands it to the installer, reporting
 * the outcome to the caller through setResult. onCreate registers UpdateReceiver and picks one of
 * three prompts from the DIALOG_TYPE_KEY extra. The confirm listeners of those prompts call
 * checkStoragePath and then startUpgrade, which checks the SD card and free space, shows the
 * progress dialog and sends a DOWNLOAD_UPDATE request. Progress, failure and completion arrive
 * only as broadcasts: UpdateReceiver fills the progress views, swaps in an error dialog, or
 * installs the file whose path matches downloadPath. The dialogs built in onCreateDialog are
 * addressed from several places by the numeric ids 1 to 4.
 */
package com.obletec.bplusc.upgrade;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.httpservice.file.FileHelper;
import com.obletec.bplusc.httpservice.request.RequestType;
import com.obletec.bplusc.presenter.RequestPresenter;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.CMUtility;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.PathUtil;
import com.obletec.bplusc.util.SdCardUtil;
import com.obletec.bplusc.util.UrlChecker;
import com.melderio.client.R;

import java.io.File;
import java.math.BigDecimal;

public class UpgradeDialog extends CMActivity {
    /**
     * Intent extra that picks the prompt in onCreate: TYPE_AUTO gives the forced prompt, and
     * TYPE_MANUAL, like any value other than 1 or 3, gives the counting prompt.
     */
    public static String DIALOG_TYPE_KEY = "upgrade_dialog_type";

    public static int TYPE_AUTO = 1;

    public static int TYPE_MANUAL = 2;

    /**
     * Custom result codes next to Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
     * can tell a postponement from a failure.
     */
    public static int RESULT_LATER = 3;

    public static int RESULT_FAILED = 4;

    String TAG = "UpgradeDialog";

    int retryCount = 0;

    /**
     * Store location that checkStoragePath reads from AppSettings.
     */
    String storageType = "";

    private boolean visible = true;

    ConfirmDialog updateDialog;

    String updateNote;

    ProgressBar progressBar;

    TextView progressSizeText;

    TextView progressPercentText;

    /**
     * Managed dialog ids for showDialog and onCreateDialog; the listeners and the receiver pass
     * the same numbers as literals, so these values must stay 1 to 4.
     */
    private final int DIALOG_PROGRESS = 1;

    private final int DIALOG_CANCEL_CONFIRM = 2;

    private final int DIALOG_CONNECT_ERROR = 3;

    private final int DIALOG_FILE_ERROR = 4;

    /**
     * Id of the error dialog that onCreateDialog built last, so the retry buttons remove that same
     * dialog.
     */
    int errorCode = 0;

    // 0: destroyed, 1: created
    private int state = 0;

    // apk file of the download started by this dialog
    String downloadPath;

    /**
     * Registered in onCreate and unregistered in onDestroy; it holds this activity so it can
     * update its views.
     */
    private BroadcastReceiver updateReceiver = new UpdateReceiver(this);

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册Broadcast监听
        IntentFilter filter = new IntentFilter();
        // Listens for the action on which download progress is broadcast; it is registered before
        // any download can start.
        filter.addAction("CLIENT_UPDATE_BROADCAST_com.melderio.client");
        registerReceiver(updateReceiver, filter);
        state = 1;
        // A missing extra defaults to 1, so an intent without it shows the forced prompt.
        if (getIntent().getIntExtra(DIALOG_TYPE_KEY, 1) == 1) {
            // Without the bookshelf main activity, the forced prompt is skipped and the activity
            // ends with no result set.
            if (LocalMainActivity.getInstance() == null) {
                finish();
                return;
            }
            if (updateDialog == null || !updateDialog.isShowing()) {
                String note = AppSettings.getUpdateNote();
                View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
                TextView textV = (TextView) view.findViewById(R.id.dialog_text);
                textV.setMovementMethod(ScrollingMovementMethod.getInstance());
                if (note != null) {
                    // Windows line breaks in the note become plain newlines; a null note leaves
                    // the layout's own text.
                    textV.setText(note.replace("\r\n", "\n") + "\n");
                }
                // 设置弹出框
                updateDialog = new ConfirmDialog(this, 2);
                textV.setTextColor(ThemeResources.getColor(R.color.white));
                ((TextView) view.findViewById(R.id.title)).setTextColor(ThemeResources.getColor(R.color.white));
                ((ImageView) view.findViewById(R.id.dialog_line)).setImageDrawable(ThemeResources
                        .getDrawable(R.drawable.line));
                // This local dialog is the one shown, and setCancelable(false) below leaves its
                // two buttons as the only ways out.
                ConfirmDialog dialog = new ConfirmDialog(UpgradeDialog.this, 2);
                registerSkinView(dialog);
                dialog.setCustomView(view)
                        .setPositiveButton(R.string.update_confirm,
                                new AutoUpdateConfirmListener(UpgradeDialog.this, dialog))
                        .setNegativeButton(R.string.button_quit,
                                new AutoUpdateQuitListener(UpgradeDialog.this, dialog));
                dialog.setCancelable(false);
                dialog.show();
            }
        } else if (getIntent().getIntExtra(DIALOG_TYPE_KEY, 3) == 3) {

            String note = AppSettings.getUpdateNote();
            View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
            TextView textV = (TextView) view.findViewById(R.id.dialog_text);
            textV.setMovementMethod(ScrollingMovementMethod.getInstance());
            if (note != null) {
                textV.setText(note.replace("\r\n", "\n") + "\n");
            }
            textV.setTextColor(ThemeResources.getColor(R.color.white));
            ((TextView) view.findViewById(R.id.title)).setTextColor(ThemeResources.getColor(R.color.white));
            ((ImageView) view.findViewById(R.id.dialog_line)).setImageDrawable(ThemeResources
                    .getDrawable(R.drawable.line));
            ConfirmDialog dialog = new ConfirmDialog(UpgradeDialog.this, 2);
            registerSkinView(dialog);
            dialog.setCustomView(view)
                    .setPositiveButton(R.string.button_confirm,
                            new PromptConfirmListener(UpgradeDialog.this, dialog))
                    .setNegativeButton(R.string.button_cancel,
                            new PromptCancelListener(UpgradeDialog.this, dialog));
            dialog.setCancelable(false);
            dialog.show();
            // 提示用户稍后再升级的弹框
        } else {

            // Counts postponements in a stored string. With a stored count of 0 to 3 the call only
            // increments it and ends with RESULT_LATER, so the prompt appears on the fifth call,
            // once the count has reached 4.
            int updateCount = Integer.parseInt(AppSettings.getUpgradeCount());
            if (updateCount > 3) {

                String note = AppSettings.getUpdateNote();
                View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
                TextView textV = (TextView) view.findViewById(R.id.dialog_text);
                textV.setMovementMethod(ScrollingMovementMethod.getInstance());
                if (note != null) {
                    textV.setText(note.replace("\r\n", "\n") + "\n");
                }
                textV.setTextColor(ThemeResources.getColor(R.color.white));
                ((TextView) view.findViewById(R.id.title)).setTextColor(ThemeResources
                        .getColor(R.color.white));
                ((ImageView) view.findViewById(R.id.dialog_line)).setImageDrawable(ThemeResources
                        .getDrawable(R.drawable.line));
                ConfirmDialog dialog = new ConfirmDialog(UpgradeDialog.this, 2);
                registerSkinView(dialog);
                dialog.setCustomView(view)
                        .setPositiveButton(
                                R.string.update_confirm,
                                new LaterUpdateConfirmListener(UpgradeDialog.this, dialog))
                        .setNegativeButton(R.string.not_prompt,
                                new NotPromptListener(UpgradeDialog.this, dialog));
                dialog.setCancelable(false);
                dialog.show();
            } else {
                updateCount++;
                AppSettings.setUpgradeCount(String.valueOf(updateCount));
                AppSettings.save();
                setResult(RESULT_LATER);
                finish();
            }
        }
    }

    /**
     * showDialog calls this only when no dialog is cached for the id; removeDialog drops the
     * cache, so the next showDialog builds the dialog again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ConfirmDialog dialog = null;
        switch (id) {
            case DIALOG_PROGRESS:
                View view = LayoutInflater.from(this).inflate(R.layout.update, null);
                progressBar = (ProgressBar) view.findViewById(R.id.progress_update);
                progressBar.setProgressDrawable(ThemeResources.getDrawable(R.drawable.progress_horizontal));
                progressSizeText = (TextView) view.findViewById(R.id.download_size);
                progressSizeText.setTextColor(ThemeResources.getColor(R.color.white));
                progressPercentText = (TextView) view.findViewById(R.id.download_percent);
                progressPercentText.setTextColor(ThemeResources.getColor(R.color.white));
                TextView tv = (TextView) view.findViewById(R.id.login_text_update);
                tv.setTextColor(ThemeResources.getColor(R.color.white));
                // Progress is kept as a percentage from 0 to 100; the receiver writes into these
                // views once this dialog exists.
                progressBar.setMax(100);
                progressBar.setProgress(0);
                dialog = new ConfirmDialog(UpgradeDialog.this, 1);
                registerSkinView(dialog);
                dialog
                        .setCustomView(view)
                        .setPositiveButton(R.string.boutique_reserve_cancel,
                                new ProgressCancelListener(UpgradeDialog.this, dialog));
                dialog.setCancelable(false);
                break;
            case DIALOG_CANCEL_CONFIRM:
                dialog = new ConfirmDialog(UpgradeDialog.this, 2);
                registerSkinView(dialog);
                dialog
                        .setMessage(R.string.cancel_update_dialog_msg)
                        .setPositiveButton(R.string.bookstore_reserve_confirm,
                                new CancelConfirmListener(UpgradeDialog.this, dialog))
                        .setNegativeButton(R.string.bookstore_reserve_cancel,
                                new CancelDismissListener(UpgradeDialog.this, dialog));
                dialog.setCancelable(false);
                break;
            case DIALOG_CONNECT_ERROR:
            case DIALOG_FILE_ERROR:
                dialog = new ConfirmDialog(UpgradeDialog.this, 2);
                registerSkinView(dialog);
                // Both errors share the same buttons; only the message and the errorCode differ.
                if (id == DIALOG_CONNECT_ERROR) {
                    dialog.setMessage(R.string.error_connect_update_dialog_msg);
                    errorCode = DIALOG_CONNECT_ERROR;
                } else {
                    dialog.setMessage(R.string.error_file_update_dialog_msg);
                    errorCode = DIALOG_FILE_ERROR;
                }
                dialog
                        .setPositiveButton(R.string.bookstore_reserve_confirm,
                                new RetryConfirmListener(UpgradeDialog.this, dialog))
                        .setNegativeButton(R.string.bookstore_reserve_cancel,
                                new RetryCancelListener(UpgradeDialog.this, dialog));
                dialog.setCancelable(false);
                break;
        }
        return dialog;
    }
    
    /**
     * Rounds the exact binary value half up to two places, so 2.345678 becomes 2.35; used for the
     * megabyte figures.
     */
    static double roundToTwoDecimals(double value) {
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * The result must be set before finish, or the caller does not receive it.
     */
    static void finishWithResult(UpgradeDialog dialog, int resultCode) {
        dialog.setResult(resultCode);
        dialog.finish();
    }

    /**
     * Logs the book path before and after re-storing the location; a stored value other than
     * "phone" is left as it is.
     */
    static void checkStoragePath(UpgradeDialog dialog) {
        Logger.error(dialog.TAG, "CM_Utility.getBookPath(): " + CMUtility.getBookPath());
        dialog.storageType = AppSettings.getStoreLocation();
        if (dialog.storageType.equals("phone")) {
            AppSettings.setStoreLocation("phone");
            AppSettings.save();
        }
        Logger.error(dialog.TAG, "CM_Utility.getBookPath(): " + CMUtility.getBookPath());
    }

    /**
     * Checks run in this order: a mounted SD card, then more than 5 MiB free on it, then the
     * progress dialog, removal of old update files and the download request. A failed check shows
     * a message dialog that ends the activity with RESULT_FAILED.
     */
    static void startUpgrade(UpgradeDialog dialog) {
        String url = AppSettings.getUpdateUrl();
        if (isSdCardMounted()) {
            // Path of an earlier download, derived from the URL; it is deleted below before the
            // new request.
            String apkPath = CMUtility.getSdCardPath() + "/" + FileHelper.toFileName(url) + ".apk";
            StatFs fs = new StatFs(CMUtility.getSdCardPath());
            // 至少需要5MB可用空间
            if ((long) fs.getBlockSize() * fs.getAvailableBlocks() <= 5242880L) {
                dialog.showMessageDialog(dialog.getString(R.string.no_free_space_alert));
            } else {
                // 1 is DIALOG_PROGRESS; when no cached copy exists it is built fresh, starting at
                // 0%.
                dialog.showDialog(1);
                FileHelper.deleteFile(CMUtility.getSdCardPath() + "/com.melderio.client/Books/_update.cfg");
                FileHelper.deleteFile(apkPath);
                if (url == null) {
                    Toast.makeText(dialog, dialog.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                } else {
                    // The download runs elsewhere; its progress comes back only through the
                    // broadcast that UpdateReceiver handles.
                    RequestPresenter presenter = new RequestPresenter(dialog, null, RequestType.DOWNLOAD_UPDATE);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    // the file DownloadContentService writes a GENERALIZATION_HTTP download to
                    dialog.downloadPath = new File(SdCardUtil.getRootPath() + "Update", PathUtil.getFileName(url))
                            .getAbsolutePath();
                    presenter.sendRequest(bundle);
                }
            }
        } else {
            dialog.showMessageDialog(dialog.getResources().getString(R.string.no_sccard_alert));
        }
    }

    /**
     * The only way out of this dialog is its confirm button, which ends the activity with
     * RESULT_FAILED.
     */
    final void showMessageDialog(String strMsg)
    {
        ConfirmDialog dialog = new ConfirmDialog(this, 1);
        registerSkinView(dialog);
        dialog
                .setMessage(strMsg)
                .setPositiveButton(R.string.button_confirm,
                        new MessageConfirmListener(this, dialog));
        dialog.setCancelable(false);
        dialog.show();
    }
    
    static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Ends the upgrade as failed; removing DIALOG_PROGRESS rather than dismissing it also drops
     * its cached instance.
     */
    public final void exitWithMessage(final String messageText) {
        ErrorMessages.show(this, messageText);
        removeDialog(DIALOG_PROGRESS);
        setResult(RESULT_FAILED);
        finish();    
    }

    @Override
    protected void onDestroy() {
        // Clearing state makes UpdateReceiver ignore any broadcast that still reaches it.
        state = 0;
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /**
     * Progress of the client download (CLIENT_UPDATE_BROADCAST of DownloadContentService): extras
     * "status" (a DownloadState ordinal), "downloadedSize" and "fileSize" (bytes), "filePath" (the
     * file being written) and, on failure, "error" ("-1" connection, any other code a bad file). A
     * finished download is installed.
     */
    static class UpdateReceiver extends BroadcastReceiver {
        private final UpgradeDialog dialog;

        UpdateReceiver(UpgradeDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (dialog.state == 0) {
                return;
            }
            String code = intent.getStringExtra("error");
            // A missing or "0" error means no failure. Otherwise the progress dialog is removed
            // and id 3 (connection) or id 4 (file) is shown.
            if (code != null && !"0".equals(code)) {
                dialog.removeDialog(1);
                dialog.showDialog("-1".equals(code) ? 3 : 4);
                return;
            }
            // downloadedSize arrives as an int and fileSize as a string. Widening to long keeps
            // done * 100 from overflowing for files above about 21 MB.
            long done = intent.getIntExtra("downloadedSize", 0);
            long total = UrlChecker.parseSize(intent.getStringExtra("fileSize"));
            // Nothing is drawn until the progress dialog has built its views, or while the size is
            // unknown or zero, which also avoids dividing by zero.
            if (dialog.progressBar != null && total > 0) {
                // Integer division truncates: 2621440 of 10485760 bytes gives 25, shown as 25%,
                // and the sizes read 2.5M/10.0M.
                int percent = (int) (done * 100 / total);
                dialog.progressBar.setProgress(percent);
                dialog.progressPercentText.setText(percent + "%");
                dialog.progressSizeText.setText(roundToTwoDecimals(done / 1048576.0) + "M/"
                        + roundToTwoDecimals(total / 1048576.0) + "M");
            }
            if (intent.getIntExtra("status", -1) == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                // Only the file this activity requested is installed; a finished broadcast for
                // another path, or one arriving before startUpgrade set downloadPath, is ignored.
                if (dialog.downloadPath == null || !dialog.downloadPath.equals(intent.getStringExtra("filePath"))) {
                    return;
                }
                dialog.removeDialog(1);
                ErrorMessages.installApk(dialog, dialog.downloadPath);
                // RESULT_OK tells the caller that the new APK was handed to the installer.
                finishWithResult(dialog, RESULT_OK);
            }
        }
    }

    /** Forced update accepted: download it. */
    static class AutoUpdateConfirmListener implements View.OnClickListener {
        private final UpgradeDialog activity;

        private final ConfirmDialog dialog;

        AutoUpdateConfirmListener(UpgradeDialog activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The prompt is dismissed first, so the progress or message dialog that startUpgrade
            // opens is the one left showing.
            dialog.dismiss();
            checkStoragePath(activity);
            startUpgrade(activity);
        }
    }

    /** Forced update refused: the client cannot go on and quits. */
    static class AutoUpdateQuitListener implements View.OnClickListener {
        private final UpgradeDialog activity;

        private final ConfirmDialog dialog;

        AutoUpdateQuitListener(UpgradeDialog activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            CMActivity.popAllActivity();
            finishWithResult(activity, RESULT_CANCELED);
        }
    }

    /** Yes, cancel the download. */
    static class CancelConfirmListener implements View.OnClickListener {
        private final UpgradeDialog activity;

        private final ConfirmDialog dialog;

        CancelConfirmListener(UpgradeDialog activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // Removes the progress dialog and reports RESULT_LATER, the same result as postponing
            // the update.
            activity.removeDialog(1);
            finishWithResult(activity, RESULT_LATER);
        }
    }

    /** No, go on downloading. */
    static class CancelDismissListener implements View.OnClickListener {
        private final UpgradeDialog activity;

        private final ConfirmDialog dialog;

        CancelDismissListener(UpgradeDialog activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // dismissDialog keeps the confirm dialog cached for the next cancel, and the progress
            // dialog stays shown.
            activity.dismissDialog(2);
        }
    }

    /** Update after several "later"s: download it and count afresh. */
    static class LaterUpdateConfirmListener implements View.OnClickListener {
        private final UpgradeDialog activity;

        private final ConfirmDialog dialog;

        LaterUpdateConfirmListener(UpgradeDialog activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // Resetting the count to "0" restarts the postponement cycle, so the next four
            // counting calls pass without a prompt.
            AppSettings.setUpgradeCount("0");
            AppSettings.save();
            checkStoragePath(activity);
            startUpgrade(activity);
        }
    }

    /**
     * Confirm button of showMessageDialog: a missing card or too little space ends the upgrade as
     * failed.
     */
    static class MessageConfirmListener implements View.OnClickListener {
        private final UpgradeDialog activity;

        private final ConfirmDialog dialog;

        MessageConfirmListener(UpgradeDialog activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            finishWithResult(activity, RESULT_FAILED);
        }
    }

    /** Not now, and stop counting towards the next prompt. */
    static class NotPromptListener implements View.OnClickListener {
        private final UpgradeDialog activity;

        private final ConfirmDialog dialog;

        NotPromptListener(UpgradeDialog activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // The count goes back to "0", so the next four counting calls end silently with
            // RESULT_LATER.
            AppSettings.setUpgradeCount("0");
            AppSettings.save();
            finishWithResult(activity, RESULT_LATER);
        }
    }

    /** Cancel in the progress dialog: ask first. */
    static class ProgressCancelListener implements View.OnClickListener {
        private final UpgradeDialog activity;

        private final ConfirmDialog dialog;

        ProgressCancelListener(UpgradeDialog activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // 2 is DIALOG_CANCEL_CONFIRM, shown over the progress dialog.
            activity.showDialog(2);
        }
    }

    /**
     * Plain offer declined: the caller gets RESULT_LATER, and the postponement count is left
     * unchanged.
     */
    static class PromptCancelListener implements View.OnClickListener {
        private final UpgradeDialog activity;

        private final ConfirmDialog dialog;

        PromptCancelListener(UpgradeDialog activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            finishWithResult(activity, RESULT_LATER);
        }
    }

    /** Update offered and accepted: download it. */
    static class PromptConfirmListener implements View.OnClickListener {
        private final UpgradeDialog activity;

        private final ConfirmDialog dialog;

        PromptConfirmListener(UpgradeDialog activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            checkStoragePath(activity);
            startUpgrade(activity);
        }
    }

    /**
     * Retry refused: the error dialog is removed and the upgrade ends as failed.
     */
    static class RetryCancelListener implements View.OnClickListener {
        private final UpgradeDialog activity;

        private final ConfirmDialog dialog;

        RetryCancelListener(UpgradeDialog activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // errorCode names the error dialog that is showing, so removing it also drops its
            // cached copy and the next failure builds it again.
            activity.removeDialog(activity.errorCode);
            finishWithResult(activity, RESULT_FAILED);
        }
    }

    /** Download again after a failure. */
    static class RetryConfirmListener implements View.OnClickListener {
        private final UpgradeDialog activity;

        private final ConfirmDialog dialog;

        RetryConfirmListener(UpgradeDialog activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // removeDialog rather than dismissDialog, so the next failure builds the dialog again
            // and sets errorCode anew; startUpgrade repeats all its checks and deletes the old
            // update files first.
            activity.removeDialog(activity.errorCode);
            activity.retryCount++;
            startUpgrade(activity);
        }
    }
}
