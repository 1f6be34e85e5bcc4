/*
 * Shows one help text, chosen by the "page" intent extra, under the title from "page_name". Each
 * call to loadPages builds all ten texts from string resources, joining sections with a
 * two-character full-width-space indent and blank lines. bindViews then shows the text at
 * pageIndex, so it depends on loadPages having run. Both run again on a configuration change, so
 * the texts are read from the resources for the new configuration. The back key is consumed on
 * press and finishes the page on release.
 */
package com.obletec.bplusc.help;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

import java.util.ArrayList;

public class HelpPage extends CMActivity
{
    private int pageIndex;
    
    private String pageName;

    /**
     * Two full-width spaces. They go before body lines, and repeated they push closing lines to
     * the right.
     */
    private String indent     = "　　";

    /**
     * Ten texts in fixed order; index i is the topic at row i of HelpMainPage.
     */
    private ArrayList pages;

    private TextView contentView;

    private void loadPages()
    {
        Intent intent = getIntent();
        // Defaults to 0, the first text, when the extra is absent; a value outside 0 to 9 makes
        // bindViews throw on pages.get.
        this.pageIndex = intent.getIntExtra("page", 0);
        this.pageName = intent.getStringExtra("page_name");
        pages = new ArrayList();
        // One builder serves all ten texts and is emptied with delete(0, length) before each.
        // Every text is copied out with toString first, so clearing it leaves texts already added
        // unchanged.
        StringBuilder builder = new StringBuilder(500);
        // 软件介绍
        builder.append(indent).append(getString(R.string.helppage_text_1))
            .append("\n\n").append(indent)
            .append(getString(R.string.helppage_text_1_1))
            .append("\n\n").append(indent)
            .append(getString(R.string.helppage_text_1_2)).append("\n").append(indent)
            .append(getString(R.string.helppage_text_1_2_1)).append("\n")
            .append(indent).append(getString(R.string.helppage_text_1_2_2))
            .append("\n").append(indent)
            .append(getString(R.string.helppage_text_1_2_3)).append("\n").append(indent)
            .append(getString(R.string.helppage_text_1_2_4));
        // The first text: an indented opening, a second paragraph, then an indented heading and
        // four indented lines.
        pages.add(builder.toString());
        
        // 操作指南
        builder.delete(0,builder.length());
        // This text ends with an indent and two blank lines after its last paragraph.
        builder.append(indent).append(getString(R.string.helppage_text_2))
            .append("\n\n").append(indent)
            .append(getString(R.string.helppage_text_3))
            .append("\n\n").append(indent)
            .append(getString(R.string.helppage_text_100)).append("\n\n").append(indent)
            .append("\n\n");
        pages.add(builder.toString());
        
        // Eight sections. Each has a heading flush left on its own line, then its indented body,
        // with a blank line between sections.
        builder.delete(0,builder.length()); 
        // 功能设置
        builder.append(getString(R.string.helppage_text_4_3)).append("\n").append(indent)
            .append(getString(R.string.helppage_text_4_3_1))
            .append("\n\n").append(getString(R.string.helppage_text_4_4)).append("\n").append(indent)
            .append(getString(R.string.helppage_text_4_4_1))
            .append("\n\n").append(getString(R.string.helppage_text_4_5)).append("\n").append(indent)
            .append(getString(R.string.helppage_text_4_5_1))
            .append("\n\n").append(getString(R.string.helppage_text_4_6)).append("\n").append(indent)
            .append(getString(R.string.helppage_text_4_6_1))
            .append("\n\n").append(getString(R.string.helppage_text_4_7)).append("\n").append(indent)
            .append(getString(R.string.helppage_text_4_7_1))
            .append("\n\n").append(getString(R.string.helppage_text_4_8)).append("\n").append(indent)
            .append(getString(R.string.helppage_text_4_8_1))
            .append("\n\n").append(getString(R.string.helppage_text_4_9)).append("\n").append(indent)
            .append(getString(R.string.helppage_text_4_9_1))
            .append("\n\n").append(getString(R.string.helppage_text_4_10)).append("\n").append(indent)
            .append(getString(R.string.helppage_text_4_10_1))
            .append("\n\n").append(getString(R.string.helppage_text_4_11)).append("\n").append(indent)
            .append(getString(R.string.helppage_text_4_11_1));
        pages.add(builder.toString());
        
        builder.delete(0,builder.length()); 
        // 个人中心
        builder.append(indent).append(getString(R.string.helppage_text_96))
            .append("\n\n").append(indent).append(getString(R.string.helppage_text_14)).append("\n")
            .append(indent).append(getString(R.string.helppage_text_15)).append("\n")
            .append(indent).append(getString(R.string.helppage_text_16)).append("\n")
            .append(indent).append(getString(R.string.helppage_text_18)).append("\n")
            .append(indent).append(getString(R.string.helppage_text_19_1));
        pages.add(builder.toString());
        
        // Two sections, each a heading followed by an indented body.
        builder.delete(0,builder.length());
        // 付费规则
        builder.append(getString(R.string.helppage_text_20)).append("\n").append(indent)
            .append(getString(R.string.helppage_text_21)).append("\n\n")
            .append(getString(R.string.helppage_text_22))
            .append("\n").append(indent).append(getString(R.string.helppage_text_23));
        pages.add(builder.toString());
        
        // Two sections; the first has two indented body lines, the second three.
        builder.delete(0,builder.length());
        // 支付方式
        builder.append(getString(R.string.helppage_text_108)).append("\n")
            .append(indent).append(getString(R.string.helppage_text_109))
            .append("\n").append(indent)
            .append(getString(R.string.helppage_text_110))
            .append("\n\n").append(getString(R.string.helppage_text_111))
            .append("\n")
            .append(indent).append(getString(R.string.helppage_text_112))
            .append("\n").append(indent)
            .append(getString(R.string.helppage_text_113))
            .append("\n").append(indent)
            .append(getString(R.string.helppage_text_114));
        pages.add(builder.toString());
        
        // Five sections; each heading is flush left and followed by its indented lines.
        builder.delete(0,builder.length());
        // 用户协议
        builder.append(getString(R.string.helppage_text_24)).append("\n")
            .append(indent).append(getString(R.string.helppage_text_25)).append("\n")
            .append(indent).append(getString(R.string.helppage_text_26)).append("\n")
            .append(indent).append(getString(R.string.helppage_text_27)).append("\n")
            .append(indent).append(getString(R.string.helppage_text_28)).append("\n")
            .append(indent).append(getString(R.string.helppage_text_29))
            .append("\n\n").append(getString(R.string.helppage_text_30))
            .append("\n").append(indent).append(getString(R.string.helppage_text_31))
            .append("\n").append(indent).append(getString(R.string.helppage_text_32))
            .append("\n").append(indent).append(getString(R.string.helppage_text_33))
            .append("\n").append(indent).append(getString(R.string.helppage_text_34))
            .append("\n\n").append(getString(R.string.helppage_text_35))
            .append("\n").append(indent).append(getString(R.string.helppage_text_36))
            .append("\n").append(indent).append(getString(R.string.helppage_text_37))
            .append("\n").append(indent).append(getString(R.string.helppage_text_38))
            .append("\n").append(indent).append(getString(R.string.helppage_text_39))
            .append("\n").append(indent).append(getString(R.string.helppage_text_40))
            .append("\n\n").append(getString(R.string.helppage_text_41))
            .append("\n").append(indent).append(getString(R.string.helppage_text_42))
            .append("\n").append(indent).append(getString(R.string.helppage_text_43))
            .append("\n").append(indent).append(getString(R.string.helppage_text_44))
            .append("\n\n").append(getString(R.string.helppage_text_45))
            .append("\n").append(indent).append(getString(R.string.helppage_text_46));
        pages.add(builder.toString());

        // Paragraphs are indented and separated by blank lines. The last two lines are pushed
        // right: one by five indents, the next by four indents plus three spaces.
        builder.delete(0,builder.length());
        //版权声明
        builder.append(indent).append(getString(R.string.helppage_text_49))
            .append("\n\n").append(indent).append(getString(R.string.helppage_text_50))
            .append("\n\n").append(indent).append(getString(R.string.helppage_text_51))
            .append("\n\n").append("\n").append(indent).append(getString(R.string.helppage_text_52))
            .append("\n").append(indent).append(getString(R.string.helppage_text_53))
            .append("\n\n").append("\n").append(indent)
            .append(indent).append(indent).append(indent).append(indent)
            .append(getString(R.string.helppage_text_54)).append("\n")
            .append(indent).append(indent).append(indent).append(indent)
            .append("   ")
            .append(getString(R.string.helppage_text_55));
        pages.add(builder.toString());
        
        // Only the first line and one later line are indented; the later one gets two indents.
        builder.delete(0,builder.length());
        //投诉建议
        builder.append(indent).append(getString(R.string.helppage_text_85))
            .append("\n\n").append(getString(R.string.helppage_text_86))
            .append("\n").append(getString(R.string.helppage_text_87))
            .append("\n").append(getString(R.string.helppage_text_88))
            .append("\n").append(indent).append(indent).append(getString(R.string.helppage_text_89))
            .append("\n").append(getString(R.string.helppage_text_90));
        pages.add(builder.toString());

        builder.delete(0,builder.length());
        //隐私政策
        builder.append(indent).append(getString(R.string.helppage_text_56))
            .append("\n\n").append(getString(R.string.helppage_text_57))
            .append("\n").append(indent).append(getString(R.string.helppage_text_58))
            .append("\n\n").append(getString(R.string.helppage_text_59))
            .append("\n").append(indent).append(getString(R.string.helppage_text_60))
            .append("\n").append(indent).append(getString(R.string.helppage_text_61))
            .append("\n").append(indent).append(getString(R.string.helppage_text_62))
            .append("\n").append(indent).append(getString(R.string.helppage_text_63))
            .append("\n").append(indent).append(getString(R.string.helppage_text_64))
            .append("\n").append(indent).append(getString(R.string.helppage_text_65))
            .append("\n\n").append(getString(R.string.helppage_text_66))
            .append("\n").append(indent).append(getString(R.string.helppage_text_67))
            .append("\n\n").append("\n").append(indent)
            .append(indent).append(indent).append(indent).append(indent)
            .append(getString(R.string.helppage_text_68)).append("\n")
            .append(indent).append(indent).append(indent).append(indent)
            .append("   ")
            .append(getString(R.string.helppage_text_69));
        pages.add(builder.toString());
    }

    private void bindViews()
    {
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);//隐藏返回书架的按钮
        // pageName is null when the extra is missing, which leaves the title empty.
        mTitleTextView.setText(pageName);
        mTitleTextView.setTextColor(ThemeResources.getColor(R.color.white));
        mTitleButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
        ((LinearLayout)findViewById(R.id.help_page_body)).setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        contentView = (TextView)findViewById(R.id.help_content);
        contentView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        // Reads pages and pageIndex, so loadPages must run first.
        contentView.setText((CharSequence)pages.get(pageIndex));
    }
    
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(
                R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Rebuilds every text and rebinds. This runs only for changes the activity handles itself
        // instead of being recreated.
        loadPages();
        bindViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.help_page);
        loadPages();
        bindViews();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back key-down is consumed so nothing acts on it before key-up; the menu key is consumed
        // too, and other keys go to super.
        return (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                || event.getKeyCode() == KeyEvent.KEYCODE_MENU
                || super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean processed = true;
        // Back finishes on release, and back events are always reported as handled; any other key
        // goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                finish();
            }
        }
        else
        {
            processed = super.onKeyUp(keyCode, event);
        }
        return processed;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        overridePendingTransition(
                R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
    }
}
