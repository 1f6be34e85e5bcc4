/*
 * Shows one tappable line per cart above a hint text that shows the loading, error or empty state.
 * onResume calls loadCarts. When signed in, loadCarts asks the server presenter; otherwise it
 * feeds the local presenter the carts that ShoppingCartDb holds. Both presenters reply to
 * CartListHandler on the main looper, which passes the status, the reply tree and the parser type
 * to showCarts. showCarts rebuilds the lines from scratch each time and then repaints, and
 * onDestroy drops any replies still queued.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.database.ShoppingCartDb;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.CartInfoPresenter;
import com.obletec.bplusc.presenter.LocalCartInfoPresenter;
import com.obletec.bplusc.presenter.model.ShoppingCartInfo;
import com.obletec.bplusc.presenter.model.ShoppingCartItem;
import com.obletec.bplusc.presenter.model.ShoppingCartParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.AbstractItemView;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.UrlChecker;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The paper book channel's cart tab: one line per cp the user has books in the cart of (the
 * account's carts when signed in, else the carts kept on the phone), each opening that cart in
 * ShoppingCartDetail. The carts are read again every time the tab comes up.
 */
public class ShoppingCartPage extends AbstractItemView implements SkinUpdatable
{
    private final LinearLayout cartLayout;

    private final TextView hintView;

    /**
     * The cart lines now in cartLayout, kept in step with it so updateUIResource can recolor them;
     * showCarts clears both together.
     */
    private final ArrayList<TextView> rows = new ArrayList<TextView>();

    /**
     * Made when the field is set up, before the constructor body runs, so every request that
     * loadCarts starts replies to this one handler.
     */
    private final Handler handler = new CartListHandler(this);

    public ShoppingCartPage(Context context)
    {
        super(context, null);
        ScrollView scrollView = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        content.addView(hintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        cartLayout = new LinearLayout(context);
        cartLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(cartLayout);
        scrollView.addView(content);
        addView(scrollView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateUIResource();
    }

    final void loadCarts()
    {
        // Shows the loading text before the request goes out; showCarts later replaces the text
        // and decides whether it stays visible.
        hintView.setText(R.string.shop_loading);
        hintView.setVisibility(View.VISIBLE);
        // init runs before isLoggedIn on every load, so the choice of presenter follows the
        // current sign-in state.
        LoginManager.init(context);
        if (LoginManager.isLoggedIn())
        {
            // The signed-in request is sent with an empty Bundle; the page adds no arguments.
            new CartInfoPresenter(context, handler).sendRequest(new Bundle());
        }
        else
        {
            Bundle bundle = new Bundle();
            // Every cart row stored on the phone is turned into a string by
            // ShoppingCartDb.toContent, and the local presenter sends that string under "content".
            bundle.putString("content", ShoppingCartDb.toContent(ShoppingCartDb.queryAll()));
            new LocalCartInfoPresenter(context, handler).sendRequest(bundle);
        }
    }

    final void showCarts(String status, ResponseTree tree, int type)
    {
        // The old lines are removed first, so an error reply also leaves the list empty with only
        // the hint showing.
        cartLayout.removeAllViews();
        rows.clear();
        // "0" means success. Any other status, null included, puts the error text in the hint,
        // which loadCarts already made visible.
        if (!"0".equals(status))
        {
            hintView.setText(ErrorMessages.getMessage(status));
            return;
        }
        // getCartList is read through the class, not through the parser object, right after parse
        // runs. The type tells server replies and local replies apart.
        new ShoppingCartParser(tree, type).parse();
        ArrayList carts = ShoppingCartParser.getCartList();
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < carts.size(); i++)
        {
            // Final, so the click listener keeps this pass's cart and opens ShoppingCartDetail for
            // its cpId.
            final ShoppingCartInfo cart = (ShoppingCartInfo) carts.get(i);
            // The count is the sum of the items' counts, not the number of items: items with
            // counts 2 and 3 give 5.
            int count = 0;
            for (ShoppingCartItem item : cart.items)
            {
                count += item.count;
            }
            TextView row = new TextView(context);
            row.setText(context.getString(R.string.shop_cart_line, cart.shopTitle, count,
                    UrlChecker.formatPrice(cart.totalAmount)));
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, ShoppingCartDetail.class);
                    intent.putExtra("cpId", cart.cpId);
                    context.startActivity(intent);
                }
            });
            cartLayout.addView(row);
            rows.add(row);
        }
        // The empty text is always set, but it shows only when no cart came back; with carts the
        // hint is hidden.
        hintView.setText(R.string.shop_cart_empty);
        hintView.setVisibility(carts.isEmpty() ? View.VISIBLE : View.GONE);
        // The new lines were made without colors, so they are painted here.
        updateUIResource();
    }

    @Override
    public void updateUIResource()
    {
        setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        hintView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        for (TextView row : rows)
        {
            row.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            row.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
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
        // null removes every message and callback still queued on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void onPause()
    {
    }

    /** The carts change in other screens, so they are read again on every show. */
    public void onResume()
    {
        loadCarts();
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

    public void updatePageVariables(HashMap navigationMap)
    {
    }

    /**
     * Brings the cart replies to the page.
     */
    static final class CartListHandler extends Handler
    {
        private final ShoppingCartPage page;

        CartListHandler(ShoppingCartPage page)
        {
            // Bound to the main looper, so showCarts changes views on the UI thread whatever
            // thread the presenter replies from.
            super(Looper.getMainLooper());
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The request code picks the parser type; a message with any other what is ignored.
            if (msg.what == CartInfoPresenter.REQUEST_CODE)
            {
                // The status comes from the message's data Bundle and the reply tree from obj.
                page.showCarts(msg.getData().getString("status"), (ResponseTree) msg.obj,
                        ShoppingCartParser.TYPE_SERVER);
            }
            else if (msg.what == LocalCartInfoPresenter.REQUEST_CODE)
            {
                page.showCarts(msg.getData().getString("status"), (ResponseTree) msg.obj,
                        ShoppingCartParser.TYPE_LOCAL);
            }
        }
    }
}
