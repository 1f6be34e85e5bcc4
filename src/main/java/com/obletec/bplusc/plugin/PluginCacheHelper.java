/*
 * Maps the fixed plugin ids to their builder classes and asks the builder for the plugin's state.
 * The PDF and TTS checks go through the same lookup with the context from ChannelConfig. Besides
 * that, it only deletes files recursively and asks PackageManager whether an APK package is
 * present.
 */
package com.obletec.bplusc.plugin;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.plugin.model.AbsPluginBuilder;
import com.obletec.bplusc.plugin.model.Plugin0101;
import com.obletec.bplusc.plugin.model.Plugin0202;
import com.obletec.bplusc.plugin.model.Plugin0203;
import com.obletec.bplusc.plugin.model.Plugin0204;
import com.obletec.bplusc.plugin.model.Plugin0301;
import com.obletec.bplusc.plugin.model.Plugin0302;
import com.obletec.bplusc.plugin.model.Plugin0303;
import com.obletec.bplusc.plugin.model.Plugin0401;
import com.obletec.bplusc.plugin.model.Plugin0402;
import com.obletec.bplusc.plugin.model.PluginInfoData;

import java.io.File;

/**
 * Looks up the state of the known plugins by id and removes their files.
 */
public final class PluginCacheHelper {

    private PluginCacheHelper() {
    }

    /** The builder of a plugin id, or null for an unknown id. */
    private static AbsPluginBuilder builderOf(String pluginId) {
        // A new builder is made on every call and nothing is cached; a null id matches no branch
        // and gives null.
        if ("0101".equals(pluginId)) {
            return new Plugin0101();
        } else if ("0202".equals(pluginId)) {
            return new Plugin0202();
        } else if ("0203".equals(pluginId)) {
            return new Plugin0203();
        } else if ("0204".equals(pluginId)) {
            return new Plugin0204();
        } else if ("0301".equals(pluginId)) {
            return new Plugin0301();
        } else if ("0302".equals(pluginId)) {
            return new Plugin0302();
        } else if ("0303".equals(pluginId)) {
            return new Plugin0303();
        } else if ("0401".equals(pluginId)) {
            return new Plugin0401();
        } else if ("0402".equals(pluginId)) {
            return new Plugin0402();
        }
        return null;
    }

    /** The current state of a plugin; an unknown id gives an empty record. */
    public static PluginInfoData getPluginInfo(Context context, String pluginId) {
        AbsPluginBuilder builder = builderOf(pluginId);
        // An unknown id gets a fresh record with installed false and status CAN_DOWNLOAD.
        return builder == null ? new PluginInfoData() : builder.getPluginInfo(context);
    }

    /** Deletes a file or a folder with everything in it; null does nothing. */
    public static void remove(String path) {
        if (path == null) {
            return;
        }
        // A missing path ends quietly: listFiles gives null and delete returns false.
        deleteTree(new File(path));
    }

    private static void deleteTree(File file) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Runs after the children, since File.delete fails on a non-empty folder. Its result is
        // ignored.
        file.delete();
    }

    /** An APK package (such as the night skin) is installed on the device. */
    public static boolean isPluginInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not on the device;
            // flags 0 asks for no extra data.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The PDF plugin (0203) is unpacked. */
    public static boolean isPdfPluginInstalled() {
        // Asks the builder for id 0203 on each call; nothing is cached.
        return getPluginInfo(ChannelConfig.getContext(), "0203").installed;
    }

    /** A TTS voice (male or female) is installed. */
    public static boolean isTtsInstalled() {
        return TtsResourceChecker.isMaleVoiceInstalled() || TtsResourceChecker.isFemaleVoiceInstalled();
    }
}
