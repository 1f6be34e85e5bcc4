/*
 * Fetches the plugin list and turns it into plain objects before the handler sees it: onResponse
 * walks every Plugin node under Response.GetPluginListRsp.PluginList, fills one PluginInfoData per
 * node through value, and sends that list, not the tree, together with the status.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.UrlChecker;

import java.util.ArrayList;

/**
 * Loads the plugins the server offers (getPluginList). The handler gets what = REQUEST_CODE,
 * arg1 = the result code, obj = an ArrayList of PluginInfoData (pluginId, version, sizeText,
 * downloadUrl; empty when the request failed) and data "status".
 */
public class PluginInfoLoader extends AbsPresenter
{
    /**
     * Equal to RecommendAppPresenter.REQUEST_CODE, so a handler that serves both cannot tell the
     * two replies apart by what alone.
     */
    public static final int REQUEST_CODE = 63;

    public PluginInfoLoader(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getPluginList";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        String status = extras.getString(RESULT_CODE);
        ArrayList list = new ArrayList();
        ResponseTree tree = parseResponse(resultMsg);
        // The list is filled only for status "0" with a parsed tree; any other status, or a null
        // tree, still sends the empty list.
        if ("0".equals(status) && tree != null)
        {
            for (ResponseNode plugin : tree.getNodes("Response.GetPluginListRsp.PluginList.Plugin"))
            {
                PluginInfoData data = new PluginInfoData();
                data.pluginId = value(plugin, "pluginID");
                data.version = value(plugin, "version");
                data.sizeText = value(plugin, "size");
                data.downloadUrl = value(plugin, "url");
                list.add(data);
            }
        }
        if (handler != null)
        {
            Message msg = handler.obtainMessage(REQUEST_CODE, UrlChecker.parseInt(status, -1), 0, list);
            Bundle data = new Bundle();
            data.putString("status", status);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns the value of the first child called name, or null when there is none; for example, a
     * Plugin node without a size child leaves sizeText null.
     */
    private static String value(ResponseNode node, String name)
    {
        ArrayList<ResponseNode> children = node.getChildren(name);
        return children.isEmpty() ? null : children.get(0).getValue();
    }
}
