/*
 * Loads a catalog from the server and shows it as a scrolling column of blocks under a hint line.
 * onResume sends the request through loadCatalog unless the current catalog has already loaded.
 * The reply comes back on the main thread through CatalogHandler into showCatalog.
 * updatePageVariables switches the catalog id and clears loaded, so the next onResume fetches the
 * new catalog. Only a reply with status "0" marks the page as loaded; after a failure, the next
 * onResume asks again.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.presenter.CatalogRequest;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.AbstractItemView;
import com.obletec.bplusc.reader.ui.block.BlockListBuilder;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.BlockView;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The paper book channel's ("47") recommend and classification pages: the catalog named by the
 * top tab (its tag is the catalog id) shown as blocks, loaded when the page first comes up and
 * again when the tab changes.
 */
public class PhysicalBookPage extends AbstractItemView implements SkinUpdatable
{
    private static final String TAG = "PhysicalBookPage";

    /**
     * Read from the TOP_NAVIGATION_VIEW entry of the tab map. It serves both as the request's
     * catalogId and as the ids passed to BlockListBuilder.
     */
    private String catalogId;

    private final ScrollView scrollView;

    private final LinearLayout blockLayout;

    private final TextView hintView;

    /**
     * Holds the BlockView objects shown in blockLayout. releaseBlocks releases them and swaps in
     * an empty list.
     */
    private ArrayList blocks = new ArrayList();

    /**
     * Set only by a successful reply, and cleared when the tab names another catalog.
     */
    private boolean loaded = false;

    /**
     * Shared by the catalog request and the built blocks; only messages with
     * CatalogRequest.REQUEST_CODE are acted on.
     */
    private final Handler handler = new CatalogHandler(this);

    public PhysicalBookPage(Context context, HashMap navigationMap)
    {
        super(context, null);
        // A map without this entry leaves catalogId null until updatePageVariables brings a tag.
        catalogId = (String) navigationMap.get("TOP_NAVIGATION_VIEW");
        scrollView = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setVisibility(View.GONE);
        content.addView(hintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        blockLayout = new LinearLayout(context);
        blockLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(blockLayout);
        // A ScrollView takes a single child, so the hint and the block column sit together in one
        // vertical column inside it.
        scrollView.addView(content);
        addView(scrollView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateUIResource();
    }

    /** Asks for the catalog of the current tab. */
    final void loadCatalog()
    {
        hintView.setText(R.string.shop_loading);
        hintView.setVisibility(View.VISIBLE);
        // the page shows its own loading hint in place of the shell's network overlay
        if (context instanceof SuperAbstractActivity)
        {
            ((SuperAbstractActivity) context).hideCancelView();
        }
        Bundle bundle = new Bundle();
        bundle.putString("catalogId", catalogId);
        bundle.putString("pageId", AppSettings.getPageId());
        // The reply reaches showCatalog later, on the main thread, through the handler.
        new CatalogRequest(context, handler).sendRequest(bundle);
    }

    final void showCatalog(String status, ResponseTree tree)
    {
        // Old blocks are released and their views removed whichever way the reply goes, so a
        // failure leaves only the error line.
        releaseBlocks();
        blockLayout.removeAllViews();
        if ("0".equals(status))
        {
            loaded = true;
            // The blocks are built from the reply tree with this page's TAG, and the same handler
            // goes along with them.
            blocks = new BlockListBuilder(context, tree, catalogId, catalogId, "", handler).build(TAG, false);
            for (int i = 0; i < blocks.size(); i++)
            {
                blockLayout.addView(((BlockView) blocks.get(i)).getView());
            }
            // The hint shows the empty-catalog line only when the reply built no blocks.
            hintView.setVisibility(blocks.isEmpty() ? View.VISIBLE : View.GONE);
            hintView.setText(R.string.shop_catalog_empty);
        }
        else
        {
            // loaded stays false, so the next onResume sends the request again.
            hintView.setText(ErrorMessages.getMessage(status));
            hintView.setVisibility(View.VISIBLE);
        }
    }

    private void releaseBlocks()
    {
        for (int i = 0; i < blocks.size(); i++)
        {
            ((BlockView) blocks.get(i)).release();
        }
        // A fresh list means later repaints and releases skip the blocks just released.
        blocks = new ArrayList();
    }

    @Override
    public void updateUIResource()
    {
        setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        hintView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        for (int i = 0; i < blocks.size(); i++)
        {
            // Only blocks that implement SkinUpdatable are repainted.
            if (blocks.get(i) instanceof SkinUpdatable)
            {
                ((SkinUpdatable) blocks.get(i)).updateUIResource();
            }
        }
    }

    public boolean onContextItemSelected(MenuItem item)
    {
        return false;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    }

    public void onDestroy()
    {
        releaseBlocks();
        // Drops replies still queued, so showCatalog is not run for a destroyed page.
        handler.removeCallbacksAndMessages(null);
    }

    public void onPause()
    {
    }

    public void onResume()
    {
        if (!loaded)
        {
            loadCatalog();
        }
    }

    public void onStop()
    {
    }

    public void savePageVariables()
    {
    }

    public void setResumed(boolean resumed)
    {
    }

    /** A new tab of the channel shows its own catalog. */
    public void updatePageVariables(HashMap navigationMap)
    {
        String tag = (String) navigationMap.get("TOP_NAVIGATION_VIEW");
        // A null tag, or a tag for the same catalog, keeps the page and its loaded blocks as they
        // are.
        if (tag != null && !tag.equals(catalogId))
        {
            catalogId = tag;
            // The new catalog is fetched at the next onResume, not here, and the old blocks stay
            // shown until its reply replaces them.
            loaded = false;
        }
    }

    /**
     * Brings the catalog reply to the page.
     */
    static final class CatalogHandler extends Handler
    {
        private final PhysicalBookPage page;

        CatalogHandler(PhysicalBookPage page)
        {
            // Bound to the main looper, so showCatalog touches views on the UI thread whichever
            // thread posts the reply.
            super(Looper.getMainLooper());
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == CatalogRequest.REQUEST_CODE)
            {
                // The status string travels in the message data, and the ResponseTree travels in
                // obj.
                page.showCatalog(msg.getData().getString("status"), (ResponseTree) msg.obj);
            }
        }
    }
}
