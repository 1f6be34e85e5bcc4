package com.cmcc.migupaysdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.cmcc.migupaysdk.util.ResourceUtil;

/**
 * 咪咕币说明的提示框
 */
public class PromptDialog extends Dialog {

    public PromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "dialog_prompt"));
        setCanceledOnTouchOutside(true);
    }
}
