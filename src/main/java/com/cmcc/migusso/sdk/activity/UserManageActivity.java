/*
 * A profile screen that builds five rows in code (avatar, nickname, phone, email, login password),
 * fills them from a server query and lets the user change most of them. initData reads the app id,
 * key and login id, and loadUserInfo asks AuthnHelper for the profile. Every server callback only
 * stores values in fields and posts a Message, and messageHandler applies the results to the views
 * on the main looper. Row clicks start other activities for a result, and onActivityResult writes
 * what they return back into the shared fields and rows. The avatar goes through pick or capture,
 * then crop, then upload, then a reload of the image.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melderio.client.R;
import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.ImageLoadTask;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.migusso.sdk.dialog.ChangeAvatarDialog;
import com.cmcc.migusso.sdk.dialog.CommonReminderDialog;
import com.cmcc.migusso.sdk.view.CircleImageView;
import com.cmcc.migusso.sdk.view.HintBubble;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.DensityUtils;
import com.cmcc.util.PhoneUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Uses context, themeColor, useThemeColor, showLoading and hideLoading from BaseActivity.
 * Throughout the class a row whose value is present is shown in grey 0xFF727272, and a row with no
 * value shows a placeholder in themeColor.
 */
public class UserManageActivity extends BaseActivity {
    private TitleBar titleBar;

    // 用户头像
    private RelativeLayout avatarItem;
    /**
     * Starts with the bundled "avatar" drawable and is replaced through ImageLoadTask once a URL
     * is known, after the query (message 17) or after an upload (message 20).
     */
    private CircleImageView avatarView;
    /**
     * A new dialog is created on every click of the avatar row, after the cache directory and both
     * URIs have been fixed.
     */
    private ChangeAvatarDialog avatarDialog;

    // 用户昵称
    private RelativeLayout nicknameItem;
    private TextView nicknameText;

    // 手机号码
    private String phoneNumber;
    private RelativeLayout phoneItem;
    private TextView phoneText;

    // 绑定邮箱
    private RelativeLayout emailItem;
    private TextView emailText;

    // 登陆密码
    private RelativeLayout passwordItem;
    private TextView passwordText;

    /**
     * Chosen again on every avatar-row click: a folder under the external cache when storage is
     * not reported removed and that cache exists, otherwise the app's internal cache directory.
     */
    private File avatarCacheDir;
    /**
     * The file the camera writes to (request 1). The same URI is then handed to the crop and
     * deleted after the crop returns.
     */
    private Uri avatarCaptureUri;
    /**
     * The crop activity writes its JPEG here, and request 2 uploads the file at this path. It must
     * be set before startCrop runs, which the avatar click does before it shows the dialog.
     */
    private Uri avatarCropUri;

    /**
     * Read from the MiguUI singleton in initData and passed with every AuthnHelper call together
     * with loginId.
     */
    private String appId;
    private String appKey;

    /**
     * These four fields and phoneNumber are written by the query callback and by onActivityResult,
     * and messageHandler and the click listeners read them.
     */
    private String avatarUrl;
    private String email;
    private String nickname;
    /**
     * Copied from the "implicit" key. The code treats "1" as no password (set-password screen,
     * "未设置") and "0" as a password already set (change-password screen, "已设置"). When the flag is
     * empty the row text stays blank and a click does nothing.
     */
    private String passwordSetFlag;

    /**
     * Taken from the "LoginId" extra and replaced by the new phone number after a bind. It is sent
     * as "userName" to the sub-screens and as the account for the query and the upload.
     */
    private String loginId;

    /**
     * Created in initData. The null checks in loadUserInfo and onActivityResult skip server calls
     * when it does not exist yet.
     */
    private AuthnHelper authnHelper;

    /**
     * Sets up the credentials and the helper that loadUserInfo and the avatar upload depend on,
     * and locks the screen to portrait. themeColor is replaced by the singleton's color only when
     * useThemeColor is true; otherwise the inherited value stays.
     */
    @Override
    protected final void initData() {
        appId = MiguUI.getInstance().getAppid();
        setAppId(appId);
        appKey = MiguUI.getInstance().getAppkey();

        authnHelper = new AuthnHelper(this);

        if (useThemeColor) {
            themeColor = MiguUI.getInstance().getThemeColor();
        }
        // When the extra is absent, loginId is null and is passed on as null to the query and to
        // the sub-screens.
        loginId = getIntent().getStringExtra("LoginId");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Runs the query asynchronously. The listener does not touch views: on resultCode 102000 it
     * copies avatar, nickname, msisdn, email and implicit into fields and posts 17, and for any
     * other code it posts 18 with the code in arg1 and resultString in obj. Keys missing from the
     * JSON come back as empty strings from optString, so the rows then show their placeholders.
     */
    @Override
    protected final void loadUserInfo() {
        if (null != authnHelper) {
            authnHelper.queryUserInfo(appId, appKey, loginId, new TokenListener() {
                @Override
                public void onGetTokenComplete(JSONObject json) {
                    // optInt gives 0 when the key is missing, so a reply without a code takes the
                    // failure branch.
                    int resultCode = json.optInt("resultCode");
                    if (resultCode == 102000) {
                        avatarUrl = json.optString("avatar");
                        nickname = json.optString("nickname");
                        phoneNumber = json.optString("msisdn");
                        email = json.optString("email");
                        passwordSetFlag = json.optString("implicit");
                        messageHandler.sendEmptyMessage(17);
                    } else {
                        String resultString = json.optString("resultString");
                        Message msg = Message.obtain();
                        msg.what = 18;
                        msg.arg1 = resultCode;
                        msg.obj = resultString;
                        messageHandler.sendMessage(msg);
                    }
                }
            });
        }

    }

    /**
     * Acts only on RESULT_OK, so a cancelled picker, camera or sub-screen changes nothing. The
     * request codes are 0 for a gallery pick, 1 for the camera, 2 for the crop, 97 for nickname,
     * 98 for binding a phone, 99 for changing a phone and 102 for setting a password. Request 101
     * (change password) has no case here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
            case 0:
                // The gallery returns the chosen image as the intent's data URI. The crop output
                // still goes to avatarCropUri.
                startCrop(intent.getData());
                break;
            case 1:
                // The camera wrote to the URI fixed at click time, so the result intent's data is
                // not read here.
                startCrop(avatarCaptureUri);
                break;
            case 2:
                if (avatarCropUri == null) {
                    Log.e("CMCC_AUTH_PAY_SDK", " captureAvatarUri in empty");
                    break;
                }
                // Removes the camera's temporary file once the crop has produced its own copy.
                // After a gallery pick this file may not exist, hence the exists check.
                File avatarFile = new File(avatarCaptureUri.getPath());
                if (avatarFile.exists()) {
                    new StringBuilder().append(avatarFile.delete());
                }

                if (avatarCropUri != null && !TextUtils.isEmpty(avatarCropUri.getPath())) {
                    String avatarPath = avatarCropUri.getPath();
                    avatarPath.toString();

                    // The loading indicator is hidden by messageHandler when any result message
                    // arrives.
                    showLoading();
                    if (null != authnHelper) {
                        // Maps the upload reply to a message. A null reply or one of the five
                        // listed codes becomes 22, any other code except 102000 becomes 21 with
                        // the code and text, and 102000 becomes 20 carrying the new avatar URL.
                        // For example, a reply with no resultCode reads as -1 and leads to message
                        // 21.
                        authnHelper.upLoadAvatar(appId, appKey, loginId, avatarPath, new TokenListener() {
                            @Override
                            public void onGetTokenComplete(JSONObject json) {
                                if (json == null) {
                                    Message msg = Message.obtain();
                                    msg.what = 22;
                                    messageHandler.sendMessage(msg);
                                    return;
                                }
                                int resultCode = json.optInt("resultCode", -1);
                                // 以下结果码按网络异常处理
                                if (resultCode == 102220 || resultCode == 102221 || resultCode == 102222
                                        || resultCode == 102102 || resultCode == 102101) {
                                    Message msg = Message.obtain();
                                    msg.what = 22;
                                    // The text is attached, but case 22 in the handler always
                                    // shows its fixed message.
                                    msg.obj = getResultString(json);
                                    messageHandler.sendMessage(msg);
                                } else {
                                    if (resultCode != 102000) {
                                        Message msg = Message.obtain();
                                        msg.what = 21;
                                        msg.arg1 = resultCode;
                                        msg.obj = getResultString(json);
                                        messageHandler.sendMessage(msg);
                                    } else {
                                        String avatar = json.optString("avatar");
                                        Message msg = Message.obtain();
                                        msg.what = 20;
                                        msg.obj = avatar;
                                        messageHandler.sendMessage(msg);
                                    }
                                }
                            }
                        });
                    }
                }

                break;
            case 97:
                if (intent == null) {
                    break;
                }
                // The field takes whatever came back, even an empty value. Only the text view is
                // guarded, so an empty result leaves the old text on screen.
                nickname = intent.getStringExtra("nickName");
                if (!TextUtils.isEmpty(nickname)) {
                    nicknameText.setText(nickname);
                    nicknameText.setTextColor(0xFF727272);
                }
                break;
            case 98:
                // A first-time bind (98) and a change after verifying the old number (99) both
                // return the new number in "newbindphone".
                handleBindPhoneResult(intent);
                break;
            case 99:
                handleBindPhoneResult(intent);

                break;
            case 102:
                if (intent == null) {
                    break;
                }
                // Writing the flag keeps it in step with the query's values, so the next click on
                // the password row opens the matching screen: "0" leads to change password and "1"
                // leads to set password.
                boolean settedPwd = intent.getBooleanExtra("settedPwd", false);
                if (settedPwd) {
                    passwordSetFlag = "0";

                    passwordText.setText("已设置");
                    passwordText.setTextColor(0xFF727272);
                } else {
                    passwordSetFlag = "1";
                    passwordText.setText("未设置");
                    passwordText.setTextColor(themeColor);
                }
                break;
            }
        }
        // Reached for every request, including results that were not OK.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Does nothing when no intent is returned. loginId follows the new number, so later
     * sub-screens and uploads use it. The row text changes only when the number is non-empty.
     */
    private void handleBindPhoneResult(Intent intent) {
        if (intent == null) {
            return;
        }
        phoneNumber = intent.getStringExtra("newbindphone");
        loginId = phoneNumber;
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneText.setText(phoneNumber);
            phoneText.setTextColor(0xFF727272);
        }
    }

    /*
     * ACTION_CROP是用来截取指定尺寸的图片的，而Intent中的data和 extra data中携带要被裁剪的图片
     * 
     * 就MediaStore程序而言，该Action的作用是显示一个可用来裁剪图片的Activity
     * 
     * @param uriOfImage 图片的uri
     */
    private void startCrop(Uri uriOfImage) {
        // The result comes back as request 2. The image is not carried back in the intent; case 2
        // reads the file written to avatarCropUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriOfImage, "image/*");// 这里指定image的URI
        intent.putExtra("crop", "true");
        // A 1:1 ratio with a 256 by 256 output gives a square avatar of fixed size, whatever the
        // source size.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);// 裁切框的水平退出度
        intent.putExtra("outputY", 256);// 裁切框的垂直退出度
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);// 但输入的图片低于输出的图片时，是否将图片放大到输出图片的大小，
                                                 // 以防止输出的图片黑边
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarCropUri);// 将裁切的结果保存在指定的Uri
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 2);
    }

    /**
     * Returns null for a null reply. optString gives "" when the key is absent, and case 21 then
     * falls back to its default text.
     */
    private static String getResultString(JSONObject data) {
        return data == null ? null : data.optString("resultString");
    }

    /**
     * Uses the views created in createContentView, so it must run after that method or these calls
     * fail on null fields.
     */
    @Override
    protected final void bindListeners() {
        titleBar.setOnBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        avatarItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The external folder is used only when storage is not reported as removed.
                boolean isRemove = Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED);
                new StringBuilder("SD CARD STARTE : ").append(Environment.getExternalStorageState().toString());// 记录内存卡的状态。
                String path = null;
                // getExternalCacheDir can return null when external storage is unavailable. path
                // then stays null and the internal cache is used.
                if (context.getExternalCacheDir() != null) {
                    path = context.getExternalCacheDir().getPath() + File.separator + "com.cmcc.migusso";
                }

                String defaultCachePath = getCacheDir().getPath();
                // 无论如何都获取默认缓存目录
                if (!isRemove && path != null) {
                    avatarCacheDir = new File(path);
                    if (!avatarCacheDir.exists()) {
                        avatarCacheDir.mkdir();
                    }
                } else {
                    avatarCacheDir = new File(defaultCachePath);
                    if (!avatarCacheDir.exists()) {
                        avatarCacheDir.mkdir();
                    }
                }
                // The file names are fixed, so each new photo and crop overwrites the previous
                // ones in the same directory.
                avatarCaptureUri = Uri.fromFile(new File(avatarCacheDir, "miguAvatarImage.jpg"));
                avatarCropUri = Uri.fromFile(new File(avatarCacheDir, "cropAvatarImage.jpg"));

                avatarDialog = new ChangeAvatarDialog(context);
                avatarDialog.setOnChooseListener(new ChangeAvatarDialog.OnChooseListener() {
                    @Override
                    public void onTakePhoto() {
                        // The camera app writes the full image to avatarCaptureUri, and case 1
                        // then crops that file.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarCaptureUri);
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onPickPhoto() {
                        // Lets the user pick from external images; case 0 crops the URI that comes
                        // back.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 0);
                    }
                });
                avatarDialog.show();
            }
        });

        nicknameItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("userName", loginId);
                intent.setClass(UserManageActivity.this, ChangeNickNameActivity.class);
                // Case 97 reads the new name from the "nickName" extra.
                startActivityForResult(intent, 97);
            }
        });
        phoneItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no number on record the bind screen opens (98). A number that passes
                // PhoneUtils.isPhoneNumber opens old-number verification (99) with "msisdn"; any
                // other value does nothing.
                if (TextUtils.isEmpty(phoneNumber)) {
                    Intent intent = new Intent();
                    intent.putExtra("userName", loginId);
                    intent.setClass(UserManageActivity.this, BindPhoneNumActivity.class);
                    startActivityForResult(intent, 98);
                } else {
                    if (PhoneUtils.isPhoneNumber(phoneNumber)) {
                        Intent intent = new Intent();
                        intent.putExtra("msisdn", phoneNumber);
                        intent.setClass(UserManageActivity.this, VerifyOldPhoneActivity.class);
                        startActivityForResult(intent, 99);
                    }
                }
            }
        });
        emailItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        passwordItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only the exact values "1" and "0" start a screen; any other flag, including
                // empty, leaves the click without effect.
                if (!TextUtils.isEmpty(passwordSetFlag) && "1".equals(passwordSetFlag)) {
                    Intent intent = new Intent();
                    intent.putExtra("userName", loginId);
                    intent.setClass(UserManageActivity.this, SetPasswordActivity.class);
                    startActivityForResult(intent, 102);
                } else if (!TextUtils.isEmpty(passwordSetFlag) && "0".equals(passwordSetFlag)) {
                    Intent intent = new Intent();
                    intent.putExtra("userName", loginId);
                    intent.setClass(UserManageActivity.this, ChangePasswordActivity.class);
                    // No onActivityResult case handles 101, so returning from this screen does not
                    // change the row.
                    startActivityForResult(intent, 101);
                }
            }
        });
    }

    /**
     * No view id is handled here; each row has its own listener set in bindListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    /**
     * Bound to the main looper, so views are changed on the UI thread whatever thread the
     * AuthnHelper callbacks run on. Message 17 fills the rows, 18 is a failed query, 20 a finished
     * upload, 21 an upload rejected by the server and 22 an upload failed for network reasons.
     * Each handled message first hides the loading indicator.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public final void handleMessage(Message msg) {
            // Messages that arrive after the activity starts finishing are dropped, so no dialog
            // or bubble opens on a closing screen.
            if (!(UserManageActivity.this == null || isFinishing())) {
                hideLoading();
                switch (msg.what) {
                case 17:

                    if (!TextUtils.isEmpty(nickname)) {
                        nicknameText.setText(nickname);
                        nicknameText.setTextColor(0xFF727272);
                    } else {
                        nicknameText.setText("未设置");
                        nicknameText.setTextColor(themeColor);
                    }

                    if (!TextUtils.isEmpty(phoneNumber)) {
                        phoneText.setText(phoneNumber);
                        phoneText.setTextColor(0xFF727272);
                    } else {
                        phoneText.setText("未绑定");
                        phoneText.setTextColor(themeColor);
                    }

                    if (!TextUtils.isEmpty(email)) {
                        emailText.setText(email);
                        emailText.setTextColor(0xFF727272);

                    } else {
                        emailText.setText("未绑定");
                        emailText.setTextColor(themeColor);
                    }

                    // An empty flag leaves the password row as it was. Any non-empty value other
                    // than "1" counts as a password set.
                    if (!TextUtils.isEmpty(passwordSetFlag)) {
                        if (passwordSetFlag.equals("1")) {
                            passwordText.setText("未设置");
                            passwordText.setTextColor(themeColor);
                        } else {
                            passwordText.setText("已设置");
                            passwordText.setTextColor(0xFF727272);
                        }
                    }

                    // Without a URL the bundled placeholder stays.
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        new ImageLoadTask(context, avatarView, avatarUrl).execute(false);
                    }

                    break;
                case 18:
                    if (msg.obj != null) {
                        new StringBuilder("resultCode : ").append(msg.arg1).append(" resultString ：")
                                .append(msg.obj.toString());
                    }
                    break;
                case 20: {
                    // The bubble is placed from the password row's bottom plus 60 dp converted by
                    // DensityUtils, so it appears below the list.
                    HintBubble bubble = new HintBubble(UserManageActivity.this.context, "新头像已上传");
                    bubble.showAt(passwordItem.getBottom() + DensityUtils.dip2px(context, 60));
                    // The bubble shows even when no URL came back; the image reloads only when it
                    // did.
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                        avatarUrl = msg.obj.toString();
                        new ImageLoadTask(context, avatarView, avatarUrl).execute(true);
                    }

                    break;
                }
                // Message 21: upload rejected with a non-network result code. The server text is
                // shown when present.
                case 21:
                    new CommonReminderDialog(context, "头像上传失败",
                            (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) ? msg.obj.toString() : "网络忙，请稍后再试~",
                            (byte) 0).show();
                    break;
                case 22:
                    // Covers a null reply and the five codes the upload callback treats as network
                    // errors, all with the same fixed text.
                    new CommonReminderDialog(context, "头像上传失败", "网络忙，请稍后再试~", (byte) 0).show();
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Refreshes the avatar item background.
     * 
     */
    public final void refreshAvatarBackground() {
        // avatarItem only exists after createContentView, so this must not be called before it.
        avatarItem.setBackgroundDrawable(createPressedBackground());
    }

    /**
     * Each call returns new drawables, so rows never share one state list. States are matched in
     * the order they were added and the first match wins. Any focused or pressed state gives light
     * grey 0xFFE5E5E5, and the empty state set, added last, catches everything else with white.
     * Added first, the empty set would match every state and the press feedback would never show.
     */
    private static StateListDrawable createPressedBackground() {

        StateListDrawable bg = new StateListDrawable();
        RectShape shape = new RectShape();
        ShapeDrawable normal = new ShapeDrawable(shape);
        normal.getPaint().setColor(0xFFFFFFFF);
        ShapeDrawable pressed = new ShapeDrawable(shape);
        pressed.getPaint().setColor(0xFFE5E5E5);

        bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, pressed);
        bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        bg.addState(new int[] { android.R.attr.state_focused }, pressed);
        bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
        bg.addState(new int[] {}, normal);
        return bg;
    }

    /**
     * Builds a vertical list and assigns the row and text fields that bindListeners and
     * messageHandler use. Each row places its title 25 dp from the left, an arrow 25 dp from the
     * right and the value text to the left of the arrow, with the arrow found through its resource
     * id.
     */
    @Override
    protected final View createContentView() {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(0xFFF2F2F2);

        // titleBar
        titleBar = new TitleBar(context);
        // A 40 dp title bar followed by a 15 dp gap before the first divider.
        LayoutParams titleBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 40));
        titleBarParams.bottomMargin = DensityUtils.dip2px(context, 15);
        titleBar.setLayoutParams(titleBarParams);
        titleBar.setTitle("咪咕账号");
        titleBar.showLeftButton();
        titleBar.showRightButton();

        // end titlebar//

        titleBar.setBackgroundColor(0xFFFFFFFF);

        // Margin view
        TextView marginView = new TextView(context);
        LayoutParams marginParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 1));
        marginView.setLayoutParams(marginParams);
        marginView.setBackgroundColor(0xFFE5E5E5);

        // first line - avatarItem
        avatarItem = new RelativeLayout(context);
        // The row ids and arrow ids give RelativeLayout anchors; the LEFT_OF rules for each value
        // view depend on the arrow ids.
        avatarItem.setId(R.id.sso_act_user_manage_avatar_item);
        LayoutParams avatarItemParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 65));
        avatarItem.setLayoutParams(avatarItemParams);
        avatarItem.setBackgroundDrawable(createPressedBackground());
        avatarItem.setClickable(true);
        // avatar
        TextView avatarTitle = new TextView(context);
        RelativeLayout.LayoutParams avatarTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        avatarTitleParams.leftMargin = DensityUtils.dip2px(context, 25);
        avatarTitleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        avatarTitle.setLayoutParams(avatarTitleParams);
        avatarTitle.setText("头像");
        avatarTitle.setTextSize(15);
        avatarTitle.setTextColor(0xFF3A3A3A);

        // avatar arrows
        ImageView avatarArrows = new ImageView(context);
        avatarArrows.setId(R.id.sso_act_user_manage_avatar_arrow);
        RelativeLayout.LayoutParams avatarArrowsParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 11),
                DensityUtils.dip2px(context, 17));
        avatarArrowsParams.rightMargin = DensityUtils.dip2px(context, 25);
        avatarArrowsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        avatarArrowsParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        avatarArrows.setLayoutParams(avatarArrowsParams);
        avatarArrows.setBackgroundDrawable(DensityUtils.loadDrawable(context, "right_arrow"));

        // avatar image
        avatarView = new CircleImageView(context);
        RelativeLayout.LayoutParams avatarViewParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 50),
                DensityUtils.dip2px(context, 50));
        avatarViewParams.rightMargin = DensityUtils.dip2px(context, 10);
        // The 50 dp round avatar sits 10 dp to the left of the arrow, in the spot where other rows
        // show their value text.
        avatarViewParams.addRule(RelativeLayout.LEFT_OF, R.id.sso_act_user_manage_avatar_arrow);
        avatarViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        avatarView.setLayoutParams(avatarViewParams);
        Drawable avatarDrawable = DensityUtils.loadDrawable(context, "avatar");
        avatarView.setImageDrawable(avatarDrawable);

        TextView avatarBottomLine = new TextView(context);
        RelativeLayout.LayoutParams avatarBottomLineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 1));
        // The bottom separator is inset 25 dp on each side, matching the title margin, and pinned
        // to the row's bottom edge.
        avatarBottomLineParams.setMargins(DensityUtils.dip2px(context, 25), 0, DensityUtils.dip2px(context, 25), 0);
        avatarBottomLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        avatarBottomLine.setLayoutParams(avatarBottomLineParams);
        avatarBottomLine.setBackgroundColor(0xFFE5E5E5);

        avatarItem.addView(avatarTitle);
        avatarItem.addView(avatarArrows);
        avatarItem.addView(avatarView);
        avatarItem.addView(avatarBottomLine);

        // second line - nicknameItem
        nicknameItem = new RelativeLayout(context);
        nicknameItem.setId(R.id.sso_act_user_manage_nickname_item);
        LayoutParams nickNameParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 44));
        nicknameItem.setLayoutParams(nickNameParams);
        nicknameItem.setBackgroundDrawable(createPressedBackground());
        nicknameItem.setClickable(true);
        // nickname
        TextView nicknameTitle = new TextView(context);
        RelativeLayout.LayoutParams nicknameTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        nicknameTitleParams.leftMargin = DensityUtils.dip2px(context, 25);
        nicknameTitleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        nicknameTitle.setLayoutParams(nicknameTitleParams);
        nicknameTitle.setText("昵称");
        nicknameTitle.setTextSize(15);
        nicknameTitle.setTextColor(0xFF3A3A3A);
        // nickname arrows
        ImageView nicknameArrows = new ImageView(context);
        nicknameArrows.setId(R.id.sso_act_user_manage_nickname_arrow);
        RelativeLayout.LayoutParams nicknameArrowsParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 11),
                DensityUtils.dip2px(context, 17));
        nicknameArrowsParams.rightMargin = DensityUtils.dip2px(context, 25);
        nicknameArrowsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        nicknameArrowsParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        nicknameArrows.setLayoutParams(nicknameArrowsParams);
        nicknameArrows.setBackgroundDrawable(DensityUtils.loadDrawable(context, "right_arrow"));
        // nickname text
        nicknameText = new TextView(context);
        RelativeLayout.LayoutParams nicknameTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        nicknameTextParams.rightMargin = DensityUtils.dip2px(context, 10);
        nicknameTextParams.addRule(RelativeLayout.LEFT_OF, R.id.sso_act_user_manage_nickname_arrow);
        nicknameTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        nicknameText.setLayoutParams(nicknameTextParams);
        nicknameText.setTextSize(12);
        nicknameText.setText("");
        // Blank and in the theme color until message 17 fills it.
        nicknameText.setTextColor(themeColor);

        // Child order only sets drawing order; positions come from the rules, which refer to ids
        // rather than to order.
        nicknameItem.addView(nicknameArrows);
        nicknameItem.addView(nicknameText);
        nicknameItem.addView(nicknameTitle);

        // Margin view
        TextView marginView2 = new TextView(context);
        LayoutParams marginParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 1));
        marginView2.setLayoutParams(marginParams2);
        marginView2.setBackgroundColor(0xFFE5E5E5);

        // Margin view3
        TextView marginView3 = new TextView(context);
        LayoutParams marginParams3 = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 1));
        marginParams3.topMargin = DensityUtils.dip2px(context, 15);
        marginView3.setLayoutParams(marginParams3);
        marginView3.setBackgroundColor(0xFFE5E5E5);

        // third Line phoneItem
        phoneItem = new RelativeLayout(context);
        phoneItem.setId(R.id.sso_act_user_manage_phone_item);
        LayoutParams phoneNumItemParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 44));
        phoneItem.setLayoutParams(phoneNumItemParams);
        phoneItem.setBackgroundDrawable(createPressedBackground());
        phoneItem.setClickable(true);

        TextView phoneNumTitle = new TextView(context);
        RelativeLayout.LayoutParams phoneNumTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        phoneNumTitleParams.leftMargin = DensityUtils.dip2px(context, 25);
        phoneNumTitleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        phoneNumTitle.setLayoutParams(phoneNumTitleParams);
        phoneNumTitle.setText("手机号码");
        phoneNumTitle.setTextSize(15);
        phoneNumTitle.setTextColor(0xFF3A3A3A);
        // arrows
        ImageView phoneArrows = new ImageView(context);
        phoneArrows.setId(R.id.sso_act_user_manage_phone_arrow);
        RelativeLayout.LayoutParams phoneArrowsParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 11), DensityUtils.dip2px(context, 17));
        phoneArrowsParams.rightMargin = DensityUtils.dip2px(context, 25);
        phoneArrowsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        phoneArrowsParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        phoneArrows.setLayoutParams(phoneArrowsParams);
        phoneArrows.setBackgroundDrawable(DensityUtils.loadDrawable(context, "right_arrow"));
        // text phone
        phoneText = new TextView(context);
        RelativeLayout.LayoutParams phoneTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        phoneTextParams.rightMargin = DensityUtils.dip2px(context, 10);
        phoneTextParams.addRule(RelativeLayout.LEFT_OF, R.id.sso_act_user_manage_phone_arrow);
        phoneTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        phoneText.setLayoutParams(phoneTextParams);
        phoneText.setTextSize(12);
        phoneText.setText("");
        phoneText.setTextColor(themeColor);

        TextView phoneBottomLine = new TextView(context);
        RelativeLayout.LayoutParams phoneBottomLineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 1));
        phoneBottomLineParams.setMargins(DensityUtils.dip2px(context, 25), 0, DensityUtils.dip2px(context, 25), 0);
        phoneBottomLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        phoneBottomLine.setLayoutParams(phoneBottomLineParams);
        phoneBottomLine.setBackgroundColor(0xFFE5E5E5);

        phoneItem.addView(phoneNumTitle);
        phoneItem.addView(phoneArrows);
        phoneItem.addView(phoneText);
        phoneItem.addView(phoneBottomLine);

        // Line four : emailItem
        emailItem = new RelativeLayout(context);
        emailItem.setId(R.id.sso_act_user_manage_email_item);
        LayoutParams emailItemParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 44));
        emailItem.setLayoutParams(emailItemParams);
        // The email row gets a plain white background with no pressed state, and bindListeners
        // gives it a listener that does nothing.
        emailItem.setBackgroundColor(0xFFFFFFFF);
        emailItem.setClickable(true);
        // title
        TextView emailTitle = new TextView(context);
        RelativeLayout.LayoutParams emailTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        emailTitleParams.leftMargin = DensityUtils.dip2px(context, 25);
        emailTitleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        emailTitle.setLayoutParams(emailTitleParams);
        emailTitle.setText("邮箱");
        emailTitle.setTextSize(15);
        emailTitle.setTextColor(0xFF3A3A3A);
        // arrows
        ImageView emailArrows = new ImageView(context);
        emailArrows.setId(R.id.sso_act_user_manage_email_arrow);
        RelativeLayout.LayoutParams emailArrowsParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 11), DensityUtils.dip2px(context, 17));
        emailArrowsParams.rightMargin = DensityUtils.dip2px(context, 25);
        emailArrowsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        emailArrowsParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        emailArrows.setLayoutParams(emailArrowsParams);        
        emailArrows.setBackgroundDrawable(DensityUtils.loadDrawable(context, "right_arrow"));
        // INVISIBLE rather than GONE keeps the arrow's space, so the email text placed LEFT_OF it
        // lines up with the other rows' values.
        emailArrows.setVisibility(View.INVISIBLE);
        // email text body
        emailText = new TextView(context);
        RelativeLayout.LayoutParams emailTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        emailTextParams.rightMargin = DensityUtils.dip2px(context, 10);
        emailTextParams.addRule(RelativeLayout.LEFT_OF, R.id.sso_act_user_manage_email_arrow);
        emailTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        emailText.setLayoutParams(emailTextParams);
        emailText.setTextSize(12);
        emailText.setText("");
        // Blank and in the theme color until message 17 sets the address or "未绑定".
        emailText.setTextColor(themeColor);

        TextView emailBottomLine = new TextView(context);
        RelativeLayout.LayoutParams emailBottomLineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 1));
        emailBottomLineParams.setMargins(DensityUtils.dip2px(context, 25), 0, DensityUtils.dip2px(context, 25), 0);
        emailBottomLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        emailBottomLine.setLayoutParams(emailBottomLineParams);
        emailBottomLine.setBackgroundColor(0xFFE5E5E5);

        emailItem.addView(emailTitle);
        emailItem.addView(emailArrows);
        emailItem.addView(emailText);
        emailItem.addView(emailBottomLine);

        // Line five : passwordItem
        passwordItem = new RelativeLayout(context);
        passwordItem.setId(R.id.sso_act_user_manage_password_item);
        LayoutParams passwordItemParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 44));
        passwordItem.setLayoutParams(passwordItemParams);
        passwordItem.setBackgroundDrawable(createPressedBackground());
        passwordItem.setClickable(true);
        // title
        TextView passwordTitle = new TextView(context);
        RelativeLayout.LayoutParams passwordTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        passwordTitleParams.leftMargin = DensityUtils.dip2px(context, 25);
        passwordTitleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        passwordTitle.setLayoutParams(passwordTitleParams);
        passwordTitle.setText("登录密码");
        passwordTitle.setTextSize(15);
        passwordTitle.setTextColor(0xFF3A3A3A);
        // arrows
        ImageView passwordArrows = new ImageView(context);
        passwordArrows.setId(R.id.sso_act_user_manage_password_arrow);
        RelativeLayout.LayoutParams passwordArrowsParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 11), DensityUtils.dip2px(context, 17));
        passwordArrowsParams.rightMargin = DensityUtils.dip2px(context, 25);
        passwordArrowsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        passwordArrowsParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        passwordArrows.setLayoutParams(passwordArrowsParams);
        passwordArrows.setFocusable(false);
        passwordArrows.setBackgroundDrawable(DensityUtils.loadDrawable(context, "right_arrow"));

        // password text body
        passwordText = new TextView(context);
        RelativeLayout.LayoutParams passwordTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        passwordTextParams.rightMargin = DensityUtils.dip2px(context, 10);
        passwordTextParams.addRule(RelativeLayout.LEFT_OF, R.id.sso_act_user_manage_password_arrow);
        passwordTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        passwordText.setLayoutParams(passwordTextParams);
        passwordText.setTextSize(12);
        passwordText.setText("");
        // Blank until message 17 or a set-password result chooses "已设置" or "未设置".
        passwordText.setTextColor(themeColor);

        passwordItem.addView(passwordTitle);
        passwordItem.addView(passwordArrows);
        passwordItem.addView(passwordText);

        // Margin view
        TextView marginView4 = new TextView(context);
        RelativeLayout.LayoutParams marginParams4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 1));
        marginView4.setLayoutParams(marginParams4);
        marginView4.setBackgroundColor(0xFFE5E5E5);

        // The order of these calls sets the order on screen: title bar, divider, avatar, nickname,
        // two dividers with a gap between them, phone, email, password and a final divider.
        mainLayout.addView(titleBar);
        mainLayout.addView(marginView);
        mainLayout.addView(avatarItem);
        mainLayout.addView(nicknameItem);
        mainLayout.addView(marginView2);
        mainLayout.addView(marginView3);
        mainLayout.addView(phoneItem);
        mainLayout.addView(emailItem);
        mainLayout.addView(passwordItem);
        mainLayout.addView(marginView4);

        return mainLayout;
    }
}
