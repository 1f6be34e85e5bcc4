/*
 * Builds a PluginInfoData snapshot for one plugin from the fixed facts a subclass supplies (id,
 * package name, path, size, resources, type and an in-use check), plus what it finds on the device
 * and in ChannelConfig. getPluginInfo first decides whether the plugin is installed: ZIP and FONT
 * types are judged by a folder check, and APK and SKIN types by the package manager. It records a
 * version along the way. It then reads the stored download fields keyed by the plugin id and
 * derives a PluginStatus from installation, download progress and isInUse. The updateVersion and
 * versionCode fields carry the version from readManifestVersion or the package scan into the
 * returned data.
 */
package com.obletec.bplusc.plugin.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Xml;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.plugin.PluginStatus;
import com.obletec.bplusc.plugin.PluginType;
import com.melderio.client.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Description:插件信息创建者
 */
public abstract class AbsPluginBuilder {

    /**
     * 获取最新版本的版本号
     */
    private String updateVersion;
    
    /**
     * 获取最新版本的versionCode
     */
    private int versionCode;
    
    /**
     * @return 返回插件信息
     */
    public final PluginInfoData getPluginInfo(Context context) {
        PluginInfoData data = new PluginInfoData();
        // 设置插件Id
        data.pluginId = getPluginId();
        // 设置包名
        data.packageName = getPackageName();
        // 设置大小
        data.sizeText = getSizeText();
        // 设置本地路径
        data.installPath = getPluginPath();
        // 设置默认icon
        data.defaultIconResId = R.drawable.icon;
        // 设置icon
        data.iconResId = getIconResId();
        // 设置名称
        data.name = getNameResId();
        // 设置插件类型
        data.pluginType = getPluginType();
        // 判断是否已安装
        boolean installed = false;
        // Each type has its own install test; a type with no case here leaves installed false, so
        // its status comes from the stored download fields alone.
        switch (getPluginType()) {
            case ZIP_PLUG_IN:
                // 判断本地路径是否非空
                String pluginPath = getPluginPath();
                // A null path means there is no folder to inspect, so the plugin stays not
                // installed.
                if (null == pluginPath) {
                    break;
                }
                // 判断本地路径下是否有文件
                File file = new File(pluginPath);
                // listFiles returns null when the path is missing or is not a directory, so an
                // absent folder counts as not installed; any entry at all, whatever its name,
                // counts as installed.
                File[] files = file.listFiles();
                if (null == files) {
                    break;
                }
                if (files.length > 0) {
                    installed = true;
                    // On this path the version comes only from manifest.xml in the plugin folder;
                    // versionCode is not touched.
                    readManifestVersion();
                }
                break;
            case APK_PLUG_IN:
            case SKIN:
                // Scans every installed package for an exact package-name match, and both
                // versionName and versionCode come from the matched PackageInfo. A null package
                // name never matches, because equals(null) is false.
                List<PackageInfo> packages = context.getPackageManager()
                        .getInstalledPackages(0);
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    if (packageInfo.packageName.equals(getPackageName())) {
                        installed = true;
                        updateVersion = packageInfo.versionName;
                        versionCode = packageInfo.versionCode;
                        break;
                    }
                }
                break;
            case FONT:
                // 判断本地路径是否非空
                String fontPath = getPluginPath();
                if (null == fontPath) {
                    break;
                }

                File fontFile = new File(fontPath);
                File[] fontFiles = fontFile.listFiles();
                if (null == fontFiles) {
                    break;
                }
                if (fontFiles.length > 0) {
                    for (File f : fontFiles) {
                        // Only a name ending in lower-case ".ttf" marks the font installed, so a
                        // folder holding only "a.TTF" or "a.otf" leaves it not installed.
                        if (f.getName().endsWith(".ttf")) {
                            installed = true;
                            readManifestVersion();
                            break;
                        }
                    }
                }
                break;
        }
        // 设置是否已安装
        data.installed = installed;
        // 设置更新版本号
        data.version = updateVersion;
        // Both values are whatever was last written on this builder; on a fresh builder with no
        // manifest tag and no matching package they are null and 0.
        data.versionCode = versionCode;
        // 设置下载总大小
        data.totalSize = ChannelConfig
                .getValue(getPluginId(), "totalSize");
        // 设置下载进度
        data.downloadedSize = ChannelConfig.getValue(getPluginId(),
                "downloadSize");
        // 设置本地路径
        data.localPath = ChannelConfig.getValue(getPluginId(),
                "localPath");
        // 设置下载地址
        data.downloadUrl = ChannelConfig.getValue(getPluginId(), "url");
        // 设置状态
        if (data.installed) {
            if (isInUse()) {
                data.status = PluginStatus.USING;
            } else {
                data.status = PluginStatus.CAN_USE;
            }
        } else if (data.totalSize != null && data.downloadedSize != null) {
            // Equal sizes mean the download finished, for example totalSize "3.36" and
            // downloadSize "3.36". The plugin is installable only if localPath is stored and that
            // file still exists; otherwise progress is reset to "0.0" and a fresh download is
            // offered. Because the comparison is on text, "3.36" against "3.360" falls to the
            // in-progress branch.
            if (data.totalSize.equals(data.downloadedSize)) {
                if (data.localPath == null) {
                    // 设置进度
                    data.downloadedSize = "0.0";
                    data.status = PluginStatus.CAN_DOWNLOAD;
                } else {
                    File downloadedFile = new File(data.localPath);
                    if (downloadedFile.exists()) {
                        data.status = PluginStatus.CAN_INSTALL;
                    } else {
                        // 设置进度
                        data.downloadedSize = "0.0";
                        data.status = PluginStatus.CAN_DOWNLOAD;
                    }
                }
            } else {
                String statusString = ChannelConfig.getValue(getPluginId(),
                        "status"); 
                // Stored codes are DownloadState ordinals: waiting or starting is downloading,
                // pause is paused. Any other value, or null, leaves status as PluginInfoData
                // initialises it.
                if (null != statusString) {
                    if (statusString.equals(String.valueOf(DownloadState.DOWNLOAD_WAITING.ordinal()))
                            || statusString.equals(String.valueOf(DownloadState.DOWNLOAD_STARTING.ordinal()))) {
                        data.status = PluginStatus.DOWNLOADING;
                    } else if (statusString.equals(String.valueOf(DownloadState.DOWNLOAD_PAUSE.ordinal()))) {
                        data.status = PluginStatus.PAUSE;
                    }
                }
            }
        } else {
            // If either size is missing, the plugin is simply offered for download.
            data.status = PluginStatus.CAN_DOWNLOAD;
        }
        return data;
    }

    /**
     * @return 返回插件Id
     */
    protected abstract String getPluginId();

    /**
     * @return 返回插件包名
     */
    protected abstract String getPackageName();

    /**
     * @return 返回本地路径
     */
    protected abstract String getPluginPath();

    /**
     * @return 返回大小，带后缀
     */
    protected abstract String getSizeText();

    /**
     * @return 返回图标资源Id
     */
    protected int getIconResId() {
        // The default of 0 means no specific icon; getPluginInfo always sets defaultIconResId
        // separately.
        return 0;
    }

    /**
     * @return 返回名称资源Id
     */
    protected abstract int getNameResId();

    /**
     * @return 返回插件类型
     */
    protected abstract PluginType getPluginType();

    /**
     * @return 返回是否正在使用
     */
    protected abstract boolean isInUse();

    /**
     * 解析manifest.xml，获取它的版本号
     */
    private void readManifestVersion() {
        String filePath = getPluginPath();
        if (filePath == null)
            return;

        // The file name is appended with no separator, so getPluginPath must end with "/". For
        // example, "Plugins/pdf/" gives "Plugins/pdf/manifest.xml".
        String manifestPath = filePath + "manifest.xml";

        XmlPullParser parser = Xml.newPullParser();
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            is = new FileInputStream(manifestPath);
            isr = new InputStreamReader(is);
            parser.setInput(isr);

            int event = parser.getEventType();
            // 对整个xml进行循环
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    // 对开始标签进行处理
                    case XmlPullParser.START_TAG: {
                        String tag = parser.getName();

                        if (tag.equals("updateVersion")) 
                        {
                            updateVersion = parser.nextText();
                            // Returning here still runs the finally block, so the streams are
                            // closed; any later updateVersion tags are ignored.
                            return;
                        }

                        break;
                    }
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Any failure, such as a missing manifest.xml or malformed XML, is printed and
            // swallowed. updateVersion keeps its earlier value and getPluginInfo carries on.
            e.printStackTrace();
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
                if (null != isr) {
                    isr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
