package com.cmcc.migusso.sdk.dialog;

import android.content.Context;
import android.view.View;

/**
 * 更换头像：拍照或从相册选择
 */
public class ChangeAvatarDialog extends MessageDialog {

    public interface OnChooseListener {
        void onTakePhoto();

        void onPickPhoto();
    }

    private OnChooseListener listener;

    public ChangeAvatarDialog(Context context) {
        super(context, "更换头像", "请选择头像来源");
        addButton("拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTakePhoto();
                }
            }
        });
        addButton("从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPickPhoto();
                }
            }
        });
        addButton("取消", null);
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.listener = listener;
    }
}
