/*
 * Reports one overall outcome together with the wav file names involved.
 */
package com.chinamobile.ots.saga.report.uploadwav;

/**
 * 录音文件上传结果回调
 */
public interface IUploadWavListener {

	public void onUploadFinish(boolean succeeded, String[] wavFileNames);
}
