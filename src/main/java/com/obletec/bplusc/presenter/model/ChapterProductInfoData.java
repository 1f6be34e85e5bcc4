/*
 * Turns the ProductInfo element of a server reply into one offer object through the static parse
 * method, which is the only place the private fields are filled. parse finds the element, then
 * copies each named child element's text into a field with the private text helper, turning the
 * flag and type fields into ints through UrlChecker.parseInt. The chapter products become
 * ChapterProduct objects built from their description and code. After parse returns, the object is
 * only read through getters, apart from the public price and batchDownloadInfo fields.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.parser.ChapterProduct;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.UrlChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A purchase offer for a content: the product itself, and where the server offers them the
 * catalog (monthly package), the volume, batch download and single chapter products. Read from the
 * ProductInfo element of a reply (the server answers it when a chapter needs buying).
 */
public class ChapterProductInfoData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** Price text of the product. */
    public String price;

    /** Text of the batch download offer; null when there is none. */
    public String batchDownloadInfo;

    /**
     * The private fields have no setters; parse is the only code that fills them.
     */
    private String productId;
    private String productInfoId;
    private String productName;
    private String productDesc;
    private String productButtonText;
    private int productBindFlag;
    private String chargeMode;
    private int payType;
    private String contentName;
    private String catalogId;
    private String catalogName;
    private String catalogDesc;
    private String catalogButtonText;
    private int catalogRecommendType;
    private int catalogBindFlag;
    private String prepayType;
    private String prepayButtonText;
    private String fascicleId;
    private String fascicleName;
    private String fascicleDesc;
    private String fascicleButtonText;
    private int batchDownloadType;
    private int batchBindFlag;
    private String chapterInfo;
    /**
     * Raw list whose elements are ChapterProduct objects added by parse, so callers cast each
     * element they read.
     */
    private ArrayList chapterProducts;

    /**
     * The offer in a reply (Response.&lt;Op&gt;Rsp.ProductInfo); null when the reply has none.
     */
    public static ChapterProductInfoData parse(ResponseTree tree)
    {
        // A missing tree or root gives null, the same answer as a reply without ProductInfo, so
        // callers test only one case.
        if (tree == null || tree.getRoot() == null)
        {
            return null;
        }
        ResponseNode node = null;
        // Each direct child of the root is one operation reply; the search stops at the first
        // reply holding a ProductInfo, and later replies are ignored.
        for (ResponseNode rsp : tree.getRoot().getChildren())
        {
            ArrayList<ResponseNode> found = rsp.getChildren("ProductInfo");
            if (!found.isEmpty())
            {
                // When one reply holds several ProductInfo elements, only the first is read.
                node = found.get(0);
                break;
            }
        }
        if (node == null)
        {
            return null;
        }
        // Each field below is filled from the node; an element the reply lacks leaves its String
        // field null.
        ChapterProductInfoData data = new ChapterProductInfoData();
        data.price = text(node, "price");
        data.batchDownloadInfo = text(node, "batchDownloadInfo");
        data.productId = text(node, "productId");
        data.productInfoId = text(node, "productInfoId");
        data.productName = text(node, "productName");
        data.productDesc = text(node, "productDesc");
        data.productButtonText = text(node, "productButtonText");
        // Every int field goes through UrlChecker.parseInt with 0 as its second argument, and the
        // text passed in may be null when the element is missing.
        data.productBindFlag = UrlChecker.parseInt(text(node, "productBindFlag"), 0);
        data.chargeMode = text(node, "chargeMode");
        data.payType = UrlChecker.parseInt(text(node, "payType"), 0);
        data.contentName = text(node, "contentName");
        data.catalogId = text(node, "catalogId");
        data.catalogName = text(node, "catalogName");
        data.catalogDesc = text(node, "catalogDesc");
        data.catalogButtonText = text(node, "catalogButtonText");
        data.catalogRecommendType = UrlChecker.parseInt(text(node, "catalogRecommendType"), 0);
        data.catalogBindFlag = UrlChecker.parseInt(text(node, "catalogBindFlag"), 0);
        data.prepayType = text(node, "prepayType");
        data.prepayButtonText = text(node, "prepayButtonText");
        data.fascicleId = text(node, "fascicleId");
        data.fascicleName = text(node, "fascicleName");
        data.fascicleDesc = text(node, "fascicleDesc");
        data.fascicleButtonText = text(node, "fascicleButtonText");
        data.batchDownloadType = UrlChecker.parseInt(text(node, "batchDownloadType"), 0);
        data.batchBindFlag = UrlChecker.parseInt(text(node, "batchBindFlag"), 0);
        data.chapterInfo = text(node, "chapterInfo");
        ArrayList<ResponseNode> list = node.getChildren("ChapterProduct");
        // The list is created only here, so a reply without ChapterProduct elements never yields
        // an empty list.
        if (!list.isEmpty())
        {
            data.chapterProducts = new ArrayList();
            for (ResponseNode item : list)
            {
                // Products keep the order of their elements in the reply; a missing description or
                // code reaches the ChapterProduct constructor as null.
                data.chapterProducts.add(new ChapterProduct(text(item, "description"), text(item, "code")));
            }
        }
        return data;
    }

    /**
     * Returns the value of the first child with this name, or null when there is none. For example
     * a node with two price children gives the first one's value, and the second is ignored.
     */
    private static String text(ResponseNode node, String name)
    {
        ArrayList<ResponseNode> children = node.getChildren(name);
        return children.isEmpty() ? null : children.get(0).getValue();
    }

    /** The chapter products (ChapterProduct); null when none are offered. */
    public ArrayList getChapterProducts()
    {
        return chapterProducts;
    }

    public String getProductId()
    {
        return productId;
    }

    public String getProductInfoId()
    {
        return productInfoId;
    }

    public String getProductName()
    {
        return productName;
    }

    public String getProductDesc()
    {
        return productDesc;
    }

    public String getProductButtonText()
    {
        return productButtonText;
    }

    public int getProductBindFlag()
    {
        return productBindFlag;
    }

    public String getChargeMode()
    {
        return chargeMode;
    }

    public int getPayType()
    {
        return payType;
    }

    public String getContentName()
    {
        return contentName;
    }

    public String getCatalogId()
    {
        return catalogId;
    }

    public String getCatalogName()
    {
        return catalogName;
    }

    public String getCatalogDesc()
    {
        return catalogDesc;
    }

    public String getCatalogButtonText()
    {
        return catalogButtonText;
    }

    public int getCatalogRecommendType()
    {
        return catalogRecommendType;
    }

    public int getCatalogBindFlag()
    {
        return catalogBindFlag;
    }

    public String getPrepayType()
    {
        return prepayType;
    }

    public String getPrepayButtonText()
    {
        return prepayButtonText;
    }

    public String getFascicleId()
    {
        return fascicleId;
    }

    public String getFascicleName()
    {
        return fascicleName;
    }

    public String getFascicleDesc()
    {
        return fascicleDesc;
    }

    public String getFascicleButtonText()
    {
        return fascicleButtonText;
    }

    public int getBatchDownloadType()
    {
        return batchDownloadType;
    }

    public int getBatchBindFlag()
    {
        return batchBindFlag;
    }

    public String getChapterInfo()
    {
        return chapterInfo;
    }
}
