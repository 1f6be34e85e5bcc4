/*
 * A singleton that builds one ACTION_SEND intent and opens the system chooser over the app
 * activity; both public methods end in share, which decides between an image send and a text send.
 */
package com.elmerex.video.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.elmerex.video.VenusActivity;

import java.io.File;

/**
 * Shares to Fetion through the system share sheet: the text, and the image when the file exists.
 * No result comes back from the other app.
 */
public class FetionManager {
	private static FetionManager instance = null;
	private Context mContext;

	private FetionManager(Context cxt) {
		mContext = cxt;
	}

	public static FetionManager getInstance(Context cxt) {
		if (instance == null) {
			instance = new FetionManager(cxt);
		}
		return instance;
	}

	public void shareByFetion(String text, String imagePath) {
		share(text, imagePath);
	}

	/** The video link goes after the text; the picture is the image, else the video's thumbnail. */
	public void shareByFetionFriends(String text, String imagePath, String imageThumbPath, String videoUrl, String videoThumbPath) {
		// An empty videoUrl leaves the text as it is; e.g. "hi" and "v1" give "hi v1".
		String content = videoUrl.length() > 0 ? text + " " + videoUrl : text;
		// When imagePath is not an existing file, the video thumbnail path is used; share still
		// falls back to text if that file is missing too.
		share(content, new File(imagePath).exists() ? imagePath : videoThumbPath);
	}

	private void share(String text, String imagePath) {
		Log.d("abc", "[fetion]...share...text==" + text + "...imagePath==" + imagePath);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		File image = new File(imagePath);
		// The image goes out only when the path is non-empty and the file exists; otherwise the
		// type is text/plain and only the text is sent.
		if (imagePath.length() > 0 && image.exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			intent.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(intent, "Fetion");
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		VenusActivity.appActivity.startActivity(chooser);
	}
}
