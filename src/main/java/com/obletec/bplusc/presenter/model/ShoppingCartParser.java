/*
 * Builds ShoppingCartInfo objects, each with its ShoppingCartItem list, from a cart reply and
 * keeps them in one static list shared by every parser instance. A caller creates a parser with
 * the reply, calls parse, then reads the result through the static getCartList; before any parse
 * that list is empty. Each parse replaces the whole list, so the carts of the latest reply, server
 * or local, are the ones returned.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.parser.ResponseValues;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.UrlChecker;

import java.util.ArrayList;

/**
 * Reads the carts of a cart reply (CartList.Cart, each with ContentList.Content). The carts read
 * last stay in getCartList() until the next parse.
 */
public class ShoppingCartParser
{
    /** Cart from the server (the signed-in account's). */
    public static final int TYPE_SERVER = 0;

    /** Cart kept on the phone and priced by the server. */
    public static final int TYPE_LOCAL = 1;

    /**
     * Shared by all instances. It starts empty and is only ever replaced by a new list, so
     * getCartList never returns null.
     */
    private static ArrayList<ShoppingCartInfo> cartList = new ArrayList<ShoppingCartInfo>();

    private final ResponseTree response;

    /** TYPE_SERVER or TYPE_LOCAL: which request the reply answers (both read alike). */
    private final int type;

    public ShoppingCartParser(ResponseTree response, int type)
    {
        this.response = response;
        this.type = type;
    }

    public void parse()
    {
        // The carts are collected in a new list and swapped in at the end, so a list a caller got
        // from an earlier getCartList stays as it was.
        ArrayList<ShoppingCartInfo> carts = new ArrayList<ShoppingCartInfo>();
        for (ResponseNode node : ResponseValues.nodes(response, "CartList.Cart"))
        {
            ShoppingCartInfo cart = new ShoppingCartInfo();
            cart.cpId = ResponseValues.value(node, "cpId");
            cart.shopTitle = ResponseValues.value(node, "cpName");
            cart.totalAmount = ResponseValues.value(node, "totalAmount");
            cart.deliveryAmount = ResponseValues.value(node, "deliveryAmount");
            cart.deliveryTip = ResponseValues.value(node, "deliveryTip");
            // Items keep the order of their elements in the reply; a cart without
            // ContentList.Content children keeps an empty items list.
            for (ResponseNode content : node.getChildren("ContentList.Content"))
            {
                ShoppingCartItem item = new ShoppingCartItem();
                item.contentId = ResponseValues.value(content, "contentId");
                item.name = ResponseValues.value(content, "contentName");
                // count is the only value turned into a number, through UrlChecker.parseInt with 0
                // as its second argument; prices and amounts stay strings.
                item.count = UrlChecker.parseInt(ResponseValues.value(content, "count"), 0);
                item.price = ResponseValues.value(content, "price");
                item.saleStatus = ResponseValues.value(content, "saleStatus");
                cart.items.add(item);
            }
            carts.add(cart);
        }
        cartList = carts;
    }

    /** The carts of the last parse, server or local ones alike. */
    public static ArrayList getCartList()
    {
        return cartList;
    }
}
