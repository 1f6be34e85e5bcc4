/*
 * Opens a local file from the URI in the launching intent and then finishes without showing any
 * content of its own. A path ending in "pdf" goes to the PDF viewer when its plugin is installed.
 * Otherwise the user is told to get the plugin and sent either to the local shelf or to the plugin
 * page. Any other file is handed to the local shelf only when no shelf screen is running yet.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.plugin.PluginCacheHelper;
import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.melderio.client.R;

/**
 * 支持直接打开和阅读本地文本的界面
 * 
 *
 */
public class LocalBookDistribution extends CMActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // A white window background is shown during the short time the activity is routing.
        this.getWindow().setBackgroundDrawableResource(R.color.white);
        
        // 取得丛URI数据
        Intent intent = this.getIntent();
        Uri uri = intent.getData();
        String bookPath = uri.getPath();
        
        // A missing or empty path returns before any routing and before the finish call at the
        // end.
        if (bookPath == null || bookPath.equals(""))
        {   
            return;
        }
        
        // The match is case-insensitive and checks only the ending "pdf", with no dot required.
        if (bookPath.regionMatches(true, bookPath.length() - 3, "pdf", 0, 3))
        {
            if (PluginCacheHelper.isPdfPluginInstalled())
            {
                
                // 已安装插件
                
                intent.setClass(this, PDFMainActivity.class);
                // The launching intent, with its data URI, is reused, so the viewer receives the
                // same file.
                this.startActivity(intent);
            }
            else
            {
                // With no shelf screen running, the shelf is opened. Otherwise the plugin page for
                // the ID given below is brought forward.
                if (null == LocalMainActivity.getInstance())
                {
                    Toast.makeText(this, R.string.plug_in_pdf_download_toast, Toast.LENGTH_LONG).show();
                    intent = new Intent(this, LocalMainActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(this, R.string.plug_in_pdf_download_toast, Toast.LENGTH_LONG).show();
                    intent = new Intent(this, PluginInfo.class);
                    // Brings an existing plugin page to the front instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("PLUGIN_ID_TAG", "0203");
                    startActivity(intent);
                }
            }
            
        }
        else
        {
            // Non-PDF files are handed over only when no shelf screen exists. If one is running,
            // nothing is started and this activity just finishes.
            if (null == LocalMainActivity.getInstance())
            {
                intent = new Intent(getApplicationContext(), LocalMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("SMS", true);
                intent.putExtra("IS_FROM_DOWNLOAD", true);
                // The launching intent, which carries the file URI, is passed along as an extra.
                intent.putExtra("SMS_wakeupintent", this.getIntent());
                startActivity(intent);
            }
        }
        
        // Reached in every routed case, so this activity does not remain on the back stack.
        this.finish();
    }
    
}
