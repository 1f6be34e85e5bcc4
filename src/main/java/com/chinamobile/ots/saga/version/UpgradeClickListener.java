/*
 * Button listener for accepting an upgrade: it opens downloadUrl with an ACTION_VIEW intent, with
 * NEW_TASK so it can start from a non-activity context. It logs any failure and restarts periodic
 * checks either way.
 */
package com.chinamobile.ots.saga.version;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpgradeClickListener implements DialogInterface.OnClickListener {
	final VersionManager manager;

	UpgradeClickListener(final VersionManager versionManager, String downloadUrl) {
		this.manager = versionManager;
		this.downloadUrl = downloadUrl;
	}

	private final String downloadUrl;

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		try {
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(this.downloadUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.manager.mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.manager.startCheck();
	}
};
