/*
 * Records microphone audio as raw PCM in response to string actions sent to execute, passes each
 * buffer to the activity's native side, and reports volume and elapsed time to a registered
 * callback. A start action builds an AudioRecord and starts a background thread that reads buffers
 * and updates mVolumeDB. It also starts runnable1, which polls every 100 ms and posts
 * "VolumeDb:..,time:.." messages; handleMessage forwards these to the callback id stored by
 * setListen. Pausing stops and releases the recorder, and continuing builds a new one. The flags
 * isRecord, audioRecord and mVolumeDB are shared between the reader thread and the polling code,
 * and the timing fields statime and gaptime are shared across actions.
 */
package com.elmerex.video.record;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.elmerex.lib.luatojava.base.LuaContent;
import com.elmerex.lib.luatojava.base.LuaResult;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;
import com.elmerex.video.luatojava.LuaManager;

import java.io.File;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class RecordObserver extends LuaContent {
	
	//音频录制 start
	private  static final String ACTION_StartRecord = "startRecord";
	private  static final String ACTION_StopRecord = "stopRecord";
	private  static final String ACTION_FinishRecord = "FinishRecord";
	private  static final String ACTION_ContinueRecord = "continueRecord";
	private  static final String ACTION_SetListen = "setListen";
	private  static final String ACTION_Playmusic = "playMusic";
	private  static final String ACTION_isWiredHeadsetOn = "isWiredHeadsetOn";
	
	/**
	 * The only what-code that sendMsg sets and that handleMessage acts on.
	 */
	public static final int Imessage_id=0x102;
	//音频录制 end
	 public  Context m_context = null;
	
	
	//音频录制 start
    private int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * Audio is captured at 22050 Hz in stereo with 16-bit samples, so each frame holds two 2-byte
     * samples.
     */
    private static int sampleRateInHz = 22050;
    private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int bufferSizeInBytes = 0;
    private volatile AudioRecord audioRecord;
    /**
     * Volatile because the reader thread loops on it, and because recoderstop clears it from the
     * caller's thread to end that loop.
     */
    private volatile boolean isRecord = false;
    private ArrayAdapter<String> adapter;
	private ArrayList<String> recordFiles;
	public long rectime;
	public long statime;
	public long stoptime;
	/**
	 * Adds up the milliseconds of earlier segments across pauses. For example, 3000 ms of
	 * recording, a pause, and then 500 ms after continuing gives a reported time of 3500.
	 */
	public static long gaptime=0;
	public int mVolumeDB=0;
	private boolean isStopRecord;
	private ArrayList<String> list = new ArrayList<String>();
    private File myRecAudioFile;
    private File myRecAudioDir =null;
	private  File myPlayFile = null;
	
	

	
	        
	//暂停功能始
	 private   final String SUFFIX=".amr";
	 private boolean isPause = false;
	 private boolean inThePause = false; 
	 private String myfilepath="";
	 private String myfilename="";
	//暂停功能终
	
	//音频录制 end
	private static RecordObserver instance=null;
	
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static RecordObserver getInstance(){
		if(instance ==null) {
			instance = new RecordObserver();
		}
		return instance;
	}
	
	public RecordObserver()
    {
		m_context = VenusActivity.appActivity;
		mLock = new Object();
    }
	
	
	/**
	 * Holds the callback id from setListen; while it is null, handleMessage drops volume reports,
	 * and the finish action sets it back to null.
	 */
	public static String yinPing_Value=null;
	
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId)
	{
		 // Only the last else branch assigns a result, so the other actions return null unless
		 // they throw.
		 LuaResult result = null;
		 LuaResult.Status status = LuaResult.Status.OK;
		 String msg="";
		Util.Trace("=@@@=action ="+action);
		 try
		 {
			 if (action.equals(ACTION_SetListen)){
				 yinPing_Value=callbackId;
			 }
			 else if(action.equals(ACTION_StartRecord)){
				 // The first argument is the directory path and the second is the file name; a
				 // missing argument makes getString throw, which the catch turns into
				 // JSON_EXCEPTION.
				 String args0=args.getString(0);
				 String args1=args.getString(1);
				 Util.Trace("=@@@===startrecord args0="+args0+",args1="+args1);
				 list.clear();
				 statime = System.currentTimeMillis();
				 startRecord(args0,args1);
			 }
			 else if(action.equals(ACTION_StopRecord)){
				 Util.Trace("=@@@=$$$action==stoprecord");
				 stoptime = System.currentTimeMillis();
				 // Adds the length of the segment that just ended to the running total before the
				 // recorder is stopped.
				 rectime=stoptime-statime;
				 gaptime=gaptime+rectime;
				 recordPause();
			 }
			 else if(action.equals(ACTION_ContinueRecord)){
				 Util.Trace("=@@@=$$$action==Continuerecord");
				 statime = System.currentTimeMillis();
				 recordContinue();
			 }
			 else if(action.equals(ACTION_FinishRecord)){
				 Util.Trace("=@@@=$$$action==finishrecord");
				 stoptime = System.currentTimeMillis();
				 rectime=stoptime-statime;
				 gaptime=gaptime+rectime;
				 
				 // The timing fields are cleared and gaptime is zeroed after recordFinish, so the
				 // next start counts from zero.
				 statime= 0;
				 stoptime=0;
				 recordFinish();
				 gaptime=0;
				 yinPing_Value=null;
			 }
			else if (action.equals(ACTION_Playmusic)) {
				Util.Trace("=@@@=$$$action playmusic=="+args.getString(0));
				openFile(args.getString(0));
			}
			else {
				// Unknown actions also land here and return OK with an empty message.
				if(action.equals(ACTION_isWiredHeadsetOn)){
				 	Util.Trace("=@@@=$$$action ACTION_isWiredHeadsetOn==");
				 	msg = isWiredHeadsetOn();
				}
				result = new LuaResult(status, msg);
			}
		 }
		 catch(Exception e)
		 {
			 // Any exception is reported as JSON_EXCEPTION, not only JSON parsing errors.
			 result = new LuaResult(LuaResult.Status.JSON_EXCEPTION);    
		 }
		 
		return result;
	}
	
	
	@Override
	public boolean isSynch(String action)
	{    	
		return false;
	}
	
	public String isWiredHeadsetOn(){
		// "audio" is the value of Context.AUDIO_SERVICE.
		AudioManager localAudioManager = (AudioManager)VenusActivity.appActivity .getSystemService("audio");
		String result="";
		if (localAudioManager.isWiredHeadsetOn()){
			result="true";
		}else{
			result="false";
		}
		Util.Trace("=@@@=$$$result===isWiredHeadsetOn=="+result);
		
		return result;
	}
	
	
		
	

	//音频采样，并对外提供pcm数据	
	private void creatAudioRecord() {
		// The buffer is the platform minimum for this format, and each read asks for the whole of
		// it.
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		Util.Trace("=@@@=creatAudioRecord==bufferSizeInBytes=:"+bufferSizeInBytes);
		audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
	}

	private void writeDateTOFile() {
		Util.Trace("=@@@=writeDateTOFile");
		byte[] audiodata = new byte[bufferSizeInBytes];
		int readsize = 0;
		Util.Trace("=@@@=isRecord=writeDateTOFile=="+this.isRecord);
		AudioRecord record = audioRecord;
		// The loop ends when isRecord is cleared or when audioRecord is replaced or set to null,
		// so the thread of an earlier segment stops once continue creates a new recorder.
		while(this.isRecord == true && record != null && record == audioRecord) {
			readsize = record.read(audiodata, 0, bufferSizeInBytes);
			if (AudioRecord.ERROR_INVALID_OPERATION != readsize) {
				short [] audiodataShort=Bytes2Shorts(audiodata);
				long v=0;
				for (int i = 0; i < audiodataShort.length; i++) {
					v+=audiodataShort[i] * audiodataShort[i];
				}
				// The sum of squared samples is divided by the byte count. With every sample at
				// 100 over n samples, v is 10000n and readsize is 2n, giving 10·log10(5000) ≈
				// 36.99, stored as 36. Silence gives log10(0), which is negative infinity, and it
				// becomes Integer.MIN_VALUE when cast.
				double volume = 10 * Math.log10(v / (float) readsize);
				Util.Trace("=@@@=volume:"+volume);
				mVolumeDB = (int) volume;

					VenusActivity.getInstance().nativeAddRecData(audiodata, audiodata.length);
			}
		}

	} 


    /**
     * Converts each pair of bytes with getShort in native byte order and drops an odd trailing
     * byte. On a little-endian device, the bytes {0x01, 0x02} become 0x0201, which is 513.
     */
    public short[] Bytes2Shorts(byte[] buf){
        short[] s = new short[buf.length / 2];
              for(int iLoop = 0; iLoop < s.length; iLoop++)
              {
              	byte[] temp = new byte[2];
                  for (int jLoop = 0; jLoop < 2; jLoop++) {
                      temp[jLoop] = buf[ iLoop * 2 + jLoop ];
                  }
                  s[iLoop] = getShort(temp);
              }
              return s;
              }


    public short getShort(byte[] buf) {
        return getShort(buf, testCPU());
    }


    public boolean testCPU() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }


    /**
     * Masking with 0x00ff stops the sign of a byte from spreading into the higher bits. In
     * big-endian mode the first byte becomes the high byte, and an empty array returns 0.
     */
    public short getShort(byte[] buf, boolean bBigEnding) {
        if (buf == null) {
            throw new IllegalArgumentException("byte array is null!");
        }
        if (buf.length > 2) {
            throw new IllegalArgumentException("byte array size > 2 !");
        }
        short r = 0;

        if (bBigEnding == true) {
            for (int i = 0; i < buf.length; i++) {
                r <<= 8;
                r |= (buf[i] & 0x00ff);
            }
        } else {
            for (int i = buf.length - 1; i >= 0; i--) {
                r <<= 8;
                r |= (buf[i] & 0x00ff);
            }
        }
        return r;
    }
	
	/**
	 * One instance runs on a new thread for each startRecord call.
	 */
	class AudioRecordThread implements Runnable {
		@Override
		public void run() {
			writeDateTOFile();
		}
	}
	
	
    private boolean startRecord(String filepath,String filename) {
    	
         myRecAudioDir = new File(filepath);

         myPlayFile = new File(filename);
         myfilepath=filepath;
         myfilename=filename;
        	getTime();
        	creatAudioRecord();
        	audioRecord.startRecording();
        	this.isRecord = true;
        	new Thread(new AudioRecordThread()).start();
        	// Removing pending callbacks before running runnable1 keeps a continue from starting a
        	// second 100 ms polling chain. The first run happens at once on the caller's thread,
        	// and later runs are posted to m_Handler.
        	m_Handler.removeCallbacks(runnable1);
			runnable1.run();
        	return true;
    }
    
    
    /**
     * Pausing fully stops and releases the recorder, and continuing creates a new recorder rather
     * than resuming this one.
     */
    private void recordPause(){
        this.isPause = true;
        this.inThePause = true;
        recoderstop();
    }
    
    
    private void recordContinue(){
    	this.inThePause = false;
    	startRecord(myfilepath,myfilename);
    }
    
    
    /**
     * If the recording is still paused, the recorder is already released and only the flags are
     * reset. If it was continued after a pause, the active recorder is stopped.
     */
    private void recordFinish(){
	 	if(this.isPause){
	 		if(!inThePause){
	 			recoderstop();
	 		}		
	 			this.isPause = false;
	 			this.inThePause = false;
	 	}
	 	else{
	 		recoderstop();
	 	} 
    }
    
    
    private void recoderstop(){
        // Cleared before stopping so the reader loop exits; release and the reset to null happen
        // whether or not stop throws.
        this.isRecord =false;
		
        if(null != audioRecord){
        	try{
        		audioRecord.stop();
        		audioRecord.release();
        		audioRecord = null;
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        		audioRecord.release();
        		audioRecord = null;
			}
        	
        }
        
    }
    
    
	/**
	 * A Handler built without a Looper binds to the Looper of the thread that initializes this
	 * class, and handleMessage runs on that thread.
	 */
	public static  Handler m_Handler=
    		new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case Imessage_id:
                	if(yinPing_Value!=null){
                		// Passes the volume and time text to the callback as a JSON result with
                		// status OK.
                		LuaManager.getInstance().nativeAsyncRet(yinPing_Value,new LuaResult( LuaResult.Status.OK, (String)msg.obj).getJSONString());
                	}
                    break;
            }
        }
    }; 
    
    Object mLock;
    
    private static void sendMsg(String obj){
    	Message msg=m_Handler.obtainMessage();
    	msg.what=Imessage_id;
    	msg.obj=obj;
    	m_Handler.sendMessage(msg);
    }
    
    
    private String getTime() {
    	SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyyMMddHHmmss");     
        Date   curDate =   new   Date(System.currentTimeMillis());
        String   time= formatter.format(curDate);
		return time;
		
	}
    
    
    private void openFile(String path) {
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(uri, "audio/*");
		m_context.startActivity(it);
	}


	/**
	 * Reposts itself every 100 ms even after recording stops, but sends a report only while
	 * recording with a nonzero volume.
	 */
	private Runnable runnable1 = new Runnable() {

		@Override
		public void run()// 每100毫秒执行一次run方法

		{
			if (isRecord&&mVolumeDB!=0) {

				// The elapsed time is now minus statime plus gaptime, so segments before a pause
				// are included.
				long tstemp = System.currentTimeMillis()+gaptime;
				long time = tstemp - statime;
				String actime=Long.toString(time);
				// Double.toString of the int volume yields text such as "36.0", so a report reads
				// "VolumeDb:36.0,time:3500".
				String tes=Double.toString(mVolumeDB);
				String mess="VolumeDb:"+tes+",time:"+actime;
				sendMsg(mess);
			} 
			m_Handler.postDelayed(runnable1, 100);
		}

	};
   
}
