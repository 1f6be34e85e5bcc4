package com.obletec.bplusc.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.AdapterView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.reader.pdf.chapterlist.BlockListView;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OptionVersionType extends CMActivity {
    private List versionTypes;
    private BlockListView versionListView;
    private HashMap typeItem;
    private String[] typeNames;
    private AdapterView.OnItemClickListener itemClickListener = new VersionTypeClickListener(this);
    VersionTypeAdapter adapter;
    int selectedIndex;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_version_content);
        AppSettings.init(this);
        if (AppSettings.getVersionType() == -1) {
            selectedIndex = 0;
        } else {
            selectedIndex = AppSettings.getVersionType();
        }
        typeNames=getResources().getStringArray(R.array.type_item);
        versionTypes = new ArrayList();
        for (int i = 0; i < typeNames.length; i++) {
            typeItem = new HashMap();
            typeItem.put("VersionType", typeNames[i]);
            versionTypes.add(typeItem);
        }

        versionListView = (BlockListView) findViewById(R.id.version_list);
        
        int[] viewIds = new int[] { R.id.version_type };
        adapter = new VersionTypeAdapter(this,this,versionTypes,new String[]{"VersionType"});
        versionListView.setAdapter(adapter);
        versionListView.setOnItemClickListener(itemClickListener);

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        AppSettings.setVersionType(selectedIndex);
        AppSettings.save();
        return super.onKeyDown(keyCode, event);
    }
}
