/*
 * Lists every PriceInfo as a "name：price unit" line, strikes through all but the last, and takes
 * the last entry as the price to buy at. With an empty list there is no price, and both buttons
 * are disabled. When signed in, adding to the cart goes through ModifyCartItemPresenter, and
 * resultHandler turns the reply into a toast. When signed out, it writes a ShoppingCartDb row and
 * shows the toast at once. Buying runs through LoginHelper.runWithLogin and then opens
 * PaperBookCreatOrder with type "1" and the last price's content and cp.
 */
package com.obletec.bplusc.reader.physicalbook.block;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.database.ShoppingCartDb;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.ModifyCartItemPresenter;
import com.obletec.bplusc.presenter.model.PriceInfo;
import com.obletec.bplusc.reader.physicalbook.PaperBookCreatOrder;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.BlockView;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * The prices of the paper book page (the list price struck through, the selling price last) with
 * the two ways to buy: into the cart (the account's cart when signed in, the cart on the phone
 * otherwise) or at once, which opens the order (after signing in).
 */
public class PriceBlock extends BlockView implements SkinUpdatable
{
    private final TextView titleView;

    private final ArrayList<TextView> priceViews = new ArrayList<TextView>();

    private final Button cartButton;

    private final Button buyButton;

    /**
     * The last PriceInfo, or null when prices is empty. addToCart and buyNow read it; they are
     * reached from the buttons, which are enabled only when it is set.
     */
    private final PriceInfo price;

    /**
     * Bound to the main looper so the toast is shown from the UI thread.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Other codes are ignored, and so is a reply that arrives when the block has no
            // context. A status of "0" shows the added text; any other status, null included,
            // shows the ErrorMessages text.
            if (msg.what == ModifyCartItemPresenter.REQUEST_CODE && context != null)
            {
                String status = msg.getData().getString("status");
                Toast.makeText(context, "0".equals(status) ? context.getString(R.string.shop_cart_added)
                        : ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public PriceBlock(Context context, String title, ArrayList<PriceInfo> prices, Handler handler)
    {
        super(context);
        // Example: prices [list 39, member 30] make price the 30 entry, and the 39 line is struck
        // through.
        price = prices.isEmpty() ? null : prices.get(prices.size() - 1);
        LinearLayout layout = ShopBlockViews.column(context);
        titleView = ShopBlockViews.title(context, layout, title);
        for (int i = 0; i < prices.size(); i++)
        {
            PriceInfo item = prices.get(i);
            // The colon is a full-width character and is part of the shown text.
            TextView line = ShopBlockViews.line(context, layout, item.name + "："
                    + UrlChecker.formatPrice(item.value) + context.getString(R.string.paperbookprice_units_price));
            // Every line but the last is struck through, so a single price is never struck.
            if (i < prices.size() - 1)
            {
                // OR keeps the line's existing paint flags while adding the strike-through.
                line.setPaintFlags(line.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            priceViews.add(line);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cartButton = new Button(context);
        cartButton.setId(R.id.price_block_cart_button);
        cartButton.setText(R.string.shop_add_to_cart);
        cartButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addToCart();
            }
        });
        buyButton = new Button(context);
        buyButton.setId(R.id.price_block_buy_button);
        buyButton.setText(R.string.shop_buy_now);
        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // buyNow is called only from the callback handed to LoginHelper.runWithLogin, not
                // directly by the click.
                LoginHelper.runWithLogin(PriceBlock.this.context, new LoginCallback()
                {
                    @Override
                    public void execute()
                    {
                        buyNow();
                    }
                });
            }
        });
        buttons.addView(cartButton);
        buttons.addView(buyButton);
        // With no price both buttons stay disabled, so their clicks never reach a null price.
        cartButton.setEnabled(price != null);
        buyButton.setEnabled(price != null);
        layout.addView(buttons);
        view = layout;
        updateUIResource();
    }

    final void addToCart()
    {
        LoginManager.init(context);
        if (LoginManager.isLoggedIn())
        {
            Bundle bundle = new Bundle();
            // The request asks for one copy ("count" "1") of the last price's content under its
            // cp, with type "1".
            bundle.putString("contentId", price.contentId);
            bundle.putString("count", "1");
            bundle.putString("type", "1");
            bundle.putString("cpId", price.cpId);
            new ModifyCartItemPresenter(context, resultHandler).sendRequest(bundle);
        }
        else
        {
            // Signed out, the row stored on the phone has the content and count "1" but no cp, and
            // the toast does not wait for any reply.
            new ShoppingCartDb(price.contentId, "1").add();
            ShoppingCartDb.logOperation("d", "addcartitem");
            Toast.makeText(context, R.string.shop_cart_added, Toast.LENGTH_SHORT).show();
        }
    }

    final void buyNow()
    {
        Intent intent = new Intent(context, PaperBookCreatOrder.class);
        // type "1" and the last price's content and cp are what the order screen receives.
        intent.putExtra("type", "1");
        intent.putExtra("contentId", price.contentId);
        intent.putExtra("cpId", price.cpId);
        context.startActivity(intent);
    }

    @Override
    public void updateUIResource()
    {
        ShopBlockViews.paintTitle(titleView);
        for (int i = 0; i < priceViews.size(); i++)
        {
            // The last line, the price to buy at, is red; the struck-through lines before it are
            // gray.
            priceViews.get(i).setTextColor(ThemeResources.getColor(i == priceViews.size() - 1 ? R.color.Unite_Red_Text
                    : R.color.Unite_Gray_Text));
        }
        for (Button button : new Button[] { cartButton, buyButton })
        {
            button.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            button.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
        }
    }
}
