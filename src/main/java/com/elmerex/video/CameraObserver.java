/*
 * Launches the system camera or picture picker for a result on the engine activity; the two
 * request codes tell the activity which one came back.
 */
package com.elmerex.video;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Opens the camera or the picture album for the engine, once PermissionManager has the camera and
 * storage permissions.
 */
public class CameraObserver {
	public static final int REQUEST_CAMERA = 201;
	public static final int REQUEST_ALBUM = 202;

	private VenusActivity venusActivity;

	public CameraObserver(VenusActivity va) {
		venusActivity = va;
	}

	/** Takes a photo into camera.jpg in the app folder. */
	public void runCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the photo into this file rather than into the result, so the
		// caller reads camera.jpg once REQUEST_CAMERA returns, and each new shot overwrites the
		// last.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(VenusApplication.appAbsPath, "camera.jpg")));
		venusActivity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** Picks count pictures from the album; more than one allows several. */
	public void runAlbum(int count) {
		Intent intent;
		// A count of 0 or 1 takes the single pick from the media store; only larger counts use
		// GET_CONTENT.
		if (count > 1) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		}
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
		venusActivity.startActivityForResult(intent, REQUEST_ALBUM);
	}
}
