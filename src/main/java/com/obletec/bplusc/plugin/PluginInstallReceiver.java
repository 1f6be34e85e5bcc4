/*
 * Handles two broadcasts: one passes an APK path to ErrorMessages.installApk, the other unpacks a
 * plugin zip into a folder. Each entry is checked to land inside the target folder before anything
 * is written. On success the zip is deleted, ChannelConfig is told of the plugin, and a completion
 * broadcast goes out, which the detail screen's receiver turns into a refresh.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.util.ErrorMessages;
import com.melderio.client.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PluginInstallReceiver extends BroadcastReceiver
{

    public PluginInstallReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Action names are compared without regard to case.
        if(action.equalsIgnoreCase("PLUGIN_INSTALL_ACTION_com.melderio.client"))
        {
            String filePath = intent.getStringExtra("APK_PATH");
            ErrorMessages.installApk(context, filePath);
        } else
        if(action.equalsIgnoreCase("PLUGIN_UNZIP_ACTION_com.melderio.client"))
        {
            String zipPath = intent.getStringExtra("ZIP_PATH");
            String unzipPath = intent.getStringExtra("UNZIP_PATH");
            byte buf[] = new byte[4096];
            try
            {
                ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
                // The canonical base is computed once, and each entry's canonical path must lie
                // within it.
                String basePath = new File(String.valueOf(unzipPath)).getCanonicalPath();
                ZipEntry zipentry;
                while((zipentry = zipinputstream.getNextEntry()) != null)
                {
                    // The entry name is appended to unzipPath as is, so unzipPath must end with a
                    // separator; the detail screen sends one ending in "/".
                    File file = new File((new StringBuilder()).append(unzipPath).append(zipentry.getName()).toString());
                    // An entry such as "../x" resolves outside the base. The whole install then
                    // stops with the failure toast and no completion broadcast.
                    if(!isInside(file, basePath))
                    {
                        zipinputstream.close();
                        throw new IOException("Zip entry outside target directory: " + zipentry.getName());
                    }
                    if(!zipentry.isDirectory())
                    {
                        File f = file.getParentFile();
                        // Parent folders are created on demand, because a file entry can come
                        // before its directory entry or have none.
                        if(!f.exists())
                            f.mkdirs();
                        FileOutputStream fileoutputstream = new FileOutputStream(file);
                        int count;
                        while((count = zipinputstream.read(buf)) > 0)
                            fileoutputstream.write(buf, 0, count);
                        fileoutputstream.close();
                    } else
                    {
                        file.mkdirs();
                    }
                    zipinputstream.closeEntry();
                }
                // The zip is deleted only after every entry has been written; on failure it is
                // left in place.
                Toast.makeText(context, R.string.plug_in_manage_status_install_success, 0).show();
                (new File(zipPath)).delete();
            }
            catch(IOException e)
            {
            	e.printStackTrace();
                Toast.makeText(context, R.string.plug_in_manage_status_install_failed, 0).show();
                return;
            }
            // Reached only on success; the broadcast lets the detail screen reread the cache.
            String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
            ChannelConfig.updatePlugin(pluginId);
            Intent i = new Intent("PLUGIN_UNZIP_COMPLETED_com.melderio.client");
            i.putExtra("PLUGIN_ID_TAG", pluginId);
            context.sendBroadcast(i);
        }
    }

    /**
     * Compares canonical paths, so symbolic links and ".." are resolved first. The separator added
     * to the prefix stops a sibling such as "/x/Plugins2/a" from passing for base "/x/Plugins".
     */
    private static boolean isInside(File file, String basePath) throws IOException
    {
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }
}
