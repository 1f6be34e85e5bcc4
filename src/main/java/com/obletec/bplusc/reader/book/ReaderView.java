/*
 * Inflates the read_local layout into itself when constructed and keeps the ContentDisplayView
 * found under reader_display_view. Both constructors go through initView, so the child exists as
 * soon as construction returns.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.melderio.client.R;

/**
 * 展示视图
 */
public class ReaderView extends RelativeLayout {
    /**
     * 上下文
     */
    private Context context;

    /**
     * 阅读内容展示区域
     */
    private ContentDisplayView displayView;
    

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param attrs
     *            属性集
     */
    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    public ReaderView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 初始化视图
     * 
     * @param context
     *            上下文
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated views as children of this layout.
        inflater.inflate(R.layout.read_local, this);

        // Looked up after inflating; findViewById returns null if the layout has no view with this
        // id.
        displayView = (ContentDisplayView) findViewById(R.id.reader_display_view);
    }

}
