/*
 * Uploads one recording in two steps against the server at serverIp:serverPort. uploadFile finds
 * the file's metadata in Mos_Database through a slice of its name, apply4upload posts a request
 * built from that metadata, and when the reply carries status "200" the file is posted to a URL
 * ending in the returned upload code. On success the database row is marked "waiting", the local
 * file is deleted and a result Message goes to the handler; the listener is told the outcome at
 * the end. appId, testMode and audioSampleId are written by uploadFile and read by apply4upload,
 * so the apply step depends on that earlier lookup.
 */
package com.chinamobile.ots.saga.report.uploadwav;

import com.chinamobile.ots.saga.url.SagaUrl;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.saga.moscheck.db.Mos_Database;
import com.chinamobile.ots.saga.report.uploadutil.UploadFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadWavFilewrapper {
	private String testMode="";
	private String devType="Mobile";
	private String devModel="";
	private String devImei="";
	private String serverIp;
	private String serverPort;
	private String code ="";
	private String appId="";
	private String audioSampleId;
	private String []uploadFiles=null;
	private Context mContext;
	private Handler handler;
	public UploadWavFilewrapper(Context context,String devType,String devModel,String devImei,String serverIp,String serverPort,String code,Handler handler) {
		this.devModel=devModel;
		this.devImei=devImei;
		this.serverIp=serverIp;
		this.serverPort=serverPort;
		this.devType=devType;
		this.code=code;
		this.mContext=context;
		this.handler=handler;
	}
	/**
	 * @return the testMode
	 */
	public String getTestMode() {
		return testMode;
	}
	/**
	 * @param testMode the testMode to set
	 */
	public void setTestMode(String testMode) {
		this.testMode = testMode;
	}
	/**
	 * @return the devType
	 */
	public String getDevType() {
		return devType;
	}
	/**
	 * @param devType the devType to set
	 */
	public void setDevType(String devType) {
		this.devType = devType;
	}
	/**
	 * @return the devModel
	 */
	public String getDevModel() {
		return devModel;
	}
	/**
	 * @param devModel the devModel to set
	 */
	public void setDevModel(String devModel) {
		this.devModel = devModel;
	}
	/**
	 * @return the devImei
	 */
	public String getDevImei() {
		return devImei;
	}
	/**
	 * @param devImei the devImei to set
	 */
	public void setDevImei(String devImei) {
		this.devImei = devImei;
	}

	/**
	 * Posts a Bundle flagged isUploadWav so the handler can tell it apart from other messages,
	 * carrying the result, the name slice used as the database key and the upload code.
	 */
	private void sendUploadResult(boolean isUpload,String mosTime,String uploadwavid){
		Message msg = Message.obtain();
		Bundle b = new Bundle();
		b.putBoolean("isUploadWav", true);
		b.putBoolean("isUpload", isUpload);
		b.putString("uploadWavFile", mosTime);
		b.putString("uploadWavId",uploadwavid);
		msg.setData(b);
		handler.sendMessage(msg);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * 申请上传并上传录音文件，结束后通知listener
	 * @param uploadNames
	 * @param uploadFiles
	 * @param listener
	 * @return whether upload succeed or not
	 */
	public boolean uploadFile(String[]uploadNames,String []uploadFiles,IUploadWavListener listener){
		boolean result=false;
		// A null or empty list returns false without calling the listener.
		if(uploadFiles!=null && uploadFiles.length!=0){
			this.uploadFiles=uploadFiles;
			String mostime=null;
			try {
				// The lookup key drops the name's first 22 and last 11 characters: a 40-character
				// name gives characters 22 to 28. Names shorter than 33 characters throw here,
				// leaving mostime null so no lookup runs and the result stays false.
				mostime=new File(this.uploadFiles[0]).getName().substring(22,new File(this.uploadFiles[0]).getName().length()-11);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Cursor tagfile = null;
			if (mostime!=null) {
				tagfile = Mos_Database.getInstance(mContext).selectmostime(mostime);
			}
			if(tagfile != null && tagfile.getCount()!=0){
				// Columns 3, 4 and 5 feed appId, audioSampleId and testMode; if several rows
				// match, the last one wins.
				while(tagfile.moveToNext()){
					appId=tagfile.getString(3);
					testMode=tagfile.getString(5);
					audioSampleId=tagfile.getString(4);
				}
				String args[] = apply4upload(serverIp, serverPort);
				// Proceeds only when the apply reply has exactly two parts and the status part is
				// "200"; any other reply leaves the result false.
				if(args!=null && args.length==2 && args[0].equals("200")) {	
					String uploadUrl = "http://"+ serverIp + ":" + serverPort + "/ctp/" + args[1];
					result = uploadFile(uploadUrl , uploadFiles, true);					
					String mos_name = "";
					if (result==true) {
						File file =new File(uploadFiles[0]);
						mos_name=file.getName();
						// The row is updated with "waiting", the name without its last 11
						// characters and the same slice used for the lookup; the file is deleted
						// only after a successful upload.
						Mos_Database.getInstance(mContext).updatemos("waiting", mos_name.substring(0, mos_name.length()-11),mos_name.substring(22,mos_name.length()-11));
						file.delete();
					}
					// mos_name is set only on success, so the handler hears only about successful
					// uploads; failures reach just the listener.
					if(!mos_name.equals("")){
						sendUploadResult(result,mos_name.substring(22,mos_name.length()-11),args[1]);//将上传结果发送给handler
					}
				}
				
			} else {
				result=false;
			}
			if (tagfile!=null) {
				tagfile.close();
			}
			if (listener!=null) {
				// The listener receives the bare file name, which is the preference key
				// FileSearchingWav flags files under.
				listener.onUploadFinish(result, new String[]{new File(this.uploadFiles[0]).getName()});
			}
		}
		
		return result;
	}
	
	/**
	 * 发送控制请求至服务器，询问是否可以上传
	 * @return 服务器返回的状态和上传标识码uploadCode，询问出错则返回null
	 */
	public String[] apply4upload(String serverIp, String serverPort) {
		BufferedReader br = null;
		String postApplyURL = "http://"+ serverIp + ":" + serverPort + "/ctp/"+"uploadSpecifiedFileApply";
		// Values go by position into BuildXML's slots, so devImei lands in the element BuildXML
		// names SN and audioSampleId in AUDIOSAMPLEID.
		String body = UploadWavUtil.BuildXML(new String[]{testMode,devType,devModel,devImei,appId,code,audioSampleId});
		URL url;
		OutputStreamWriter osw=null;
		try {
			url = new URL(SagaUrl.toServer(postApplyURL));
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.addRequestProperty("Content-type", "application/xml");
			connection.addRequestProperty("Accept", "application/xml");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			osw = new OutputStreamWriter(connection.getOutputStream(),
					"utf8");
			osw.write(body);
			osw.flush();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				br = new BufferedReader(new InputStreamReader(in));
				StringBuilder resultStr = new StringBuilder("");
				String line = "";
				// Lines are joined without separators, so line breaks in the reply are dropped
				// before parsing.
				while ((line = br.readLine()) != null) {
					resultStr.append(line);
				}
				br.close();
				String res = resultStr.toString();
				return UploadWavUtil.parseXMLContent(res,"UploadCode");
			} else {
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every return path, closing the writer and the reader if they were opened.
			try {
				if (osw!=null) {
					osw.flush();
					osw.close();
				}
				if (null != br) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	public boolean uploadFile(String urlStr,String []filePaths,boolean needFastDns) {  
		boolean result =false;
		// Only true sends anything; false reports success without any network call.
		if (needFastDns) {
			result = uploadFileAction(urlStr, filePaths);
		} else {
			result = true;
		}
		return result;
		
	}
	public boolean uploadFileAction(String urlStr,String []filePaths) {   
		boolean result=false;
		File[] files=new File[filePaths.length];
		for (int i = 0; i < files.length; i++) {
			// Null or empty paths leave null slots in the array handed to UploadFile.
			if (filePaths[i]!=null && !filePaths[i].equals("")) {
				files[i]=new File(filePaths[i]);
			}
		}
		UploadFile uploadFile = new UploadFile();
		String uploadResult=uploadFile.execute(urlStr, files);
		// Success needs the response text to contain both "200" and "Successed" anywhere; a null
		// response counts as failure.
		result=uploadResult!=null && uploadResult.contains("200") && uploadResult.contains("Successed");
		return result;
	}
}
