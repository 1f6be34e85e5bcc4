/*
 * Records an upload's outcome for FileSearchingWav's next scan: on success the file name's
 * preference key is removed, on failure it is set true so the file is retried.
 */
package com.chinamobile.ots.saga.report.uploadwav;

class UploadFinishListener  implements IUploadWavListener {
	final FileSearchingWav searcher;
    UploadFinishListener(FileSearchingWav searcher) {
    	this.searcher=searcher;
    }
    @Override
    public void onUploadFinish(boolean succeeded,String[]wavFileNames) {
        if(succeeded){
        	searcher.sharedPrefs.setBoolean(wavFileNames[0], false);
        	searcher.sharedPrefs.removeKey(wavFileNames[0]);
        }else{
        	searcher.sharedPrefs.setBoolean(wavFileNames[0], true);
        }
    }
}
