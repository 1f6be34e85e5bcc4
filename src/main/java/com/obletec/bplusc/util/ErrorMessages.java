/*
 * Static helpers shared across screens. A result code becomes text by looking up, at runtime, a
 * string resource named after the code. The version and user agent come from the package manager
 * and Build. Asset text, apk install, video playback and toasts go through the given Context.
 * Methods that need a context read ChannelConfig.getContext() and fall back to the raw code or
 * "1.0" when it returns null.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.melderio.client.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Client facts and messages shared by the screens: the text for a server result code, the session
 * token, the version and user agent the client reports, asset pages, and a few device helpers.
 */
public final class ErrorMessages {

    /** The server family this build talks to. */
    public static ServerEnvironment environment = ServerEnvironment.FORMAL;

    /** Session token handed out by the server (authentication) or by a web page. */
    private static String token;

    /** Version of the notice (announcement) to show; null while there is none. */
    private static String noticeVersion;

    private ErrorMessages() {
    }

    /**
     * Text for a server result code: the string resource server_response_<code> when there is one,
     * the network text for -1/-2, otherwise the generic text with the code.
     */
    public static String getMessage(String code) {
        // With no shared context the code itself is returned, so callers still get text, e.g.
        // "503" shows as "503".
        Context context = ChannelConfig.getContext();
        if (context == null) {
            return code;
        }
        // A null code, "-1" and "-2" all map to the same network-error text.
        if (code == null || "-1".equals(code) || "-2".equals(code)) {
            return context.getString(R.string.network_error_hint);
        }
        // getIdentifier resolves the resource by name at runtime and returns 0 when none exists,
        // e.g. code "1001" looks for server_response_1001.
        int id = context.getResources().getIdentifier("server_response_" + code, "string",
                context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        }
        // The generic text is formatted with the code as its argument.
        return context.getString(R.string.server_response_default, code);
    }

    public static String getToken() {
        return token;
    }

    /**
     * No check is made, so passing null clears the token.
     */
    public static void setToken(String newToken) {
        token = newToken;
    }

    public static String getNoticeVersion() {
        return noticeVersion;
    }

    /** The client's version name, e.g. "1.0". */
    public static String getVersionString() {
        // Falls back to "1.0" when there is no context, when the package lookup fails (which is
        // logged), or when versionName is null.
        Context context = ChannelConfig.getContext();
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (info.versionName != null) {
                    return info.versionName;
                }
            } catch (Exception e) {
                Logger.e("ErrorMessages", "no package info: " + e);
            }
        }
        return "1.0";
    }

    /** The user agent the web views and requests send. */
    public static String getUserAgent() {
        // Built fresh on each call, e.g. "Reader/1.0 (Linux; Android <release>; <model>)".
        return "Reader/" + getVersionString() + " (Linux; Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }

    /** Upper-case extension of a file path ("a/b.css" gives "CSS"); "" when it has none. */
    public static String getFileType(String path) {
        if (path == null) {
            return "";
        }
        // Taking the name first means dots in folder names are ignored: "a.b/c" gives "",
        // "x.tar.gz" gives "GZ" and "a." gives "".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toUpperCase();
    }

    /** Reads an asset file as UTF-8 text; null when it cannot be read. */
    public static String readAssetFile(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            // The whole asset is buffered in memory and decoded only at the end, so a UTF-8
            // character split across two 4 KB reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.e("ErrorMessages", "asset " + name + ": " + e);
            return null;
        } finally {
            // The stream is closed on every path; a failure while closing is ignored because the
            // result is already settled.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /** Opens the system installer for an apk file. */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Plays the video a page names under "URL" in the system player. */
    public static void playVideo(Context context, HashMap info) {
        // A null map or a missing "URL" entry makes the call do nothing; the value is turned into
        // text with toString.
        Object url = info == null ? null : info.get("URL");
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url.toString()), "video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Point getDisplaySize(Display display) {
        Point size = new Point();
        // Display.getSize fills the point with the display's width and height in pixels.
        display.getSize(size);
        return size;
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
