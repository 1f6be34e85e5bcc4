/*
 * Sends files to the report server as one multipart/form-data POST, with one part per file and a
 * fixed "submit" field. The response is decoded with OTSCTPEncryptionUtil, and an XML Status of
 * 500 becomes the string "500". execute encodes the module, wraps each file in an UploadFileBean
 * and returns null when post throws. UploadFileBean reads the whole file into memory for its part.
 */
package com.chinamobile.ots.saga.report.uploadutil;

import com.chinamobile.ots.saga.url.SagaUrl;
import android.text.TextUtils;

import com.chinamobile.ots.saga.util.OTSCTPEncryptionUtil;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadFile {
	String contentType = "multipart/form-data";
	String boundaryPrefix = "--";
	String boundary = "---------------------------104592755625663";
	/**
	 * Bytes 13 and 10 are CR and LF, the line ending multipart bodies use.
	 */
	byte[] crlfBytes = { 13, 10 };
	String crlf = new String(crlfBytes);

	/**
	 * Send an HTTP POST request to the specified URL.
	 */
	public String post(String urlString, UploadFileBean[] fbs) {
		DataOutputStream dos = null;
		String rst = "";
		BufferedReader br = null;
		HttpURLConnection con = null;
		try {
			// SagaUrl.toServer turns the encoded module string into the target URL.
			URL url = new URL(SagaUrl.toServer(urlString));
			con = (HttpURLConnection) url.openConnection();
			
			con.setConnectTimeout(30*1000);
			con.setReadTimeout(30*1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "keep-alive");
			con.setRequestProperty("Content-Type", this.contentType
					+ "; boundary=" + this.boundary);
			con.connect();
			dos = new DataOutputStream(con.getOutputStream());
			// Order matters: the file parts, then the submit part, then the closing delimiter
			// written below.
			writeFileParts(fbs, dos);
			writeSubmitPart(dos);
			// The closing delimiter is "--", the boundary, then "--" again.
			dos.writeBytes(this.boundaryPrefix + this.boundary
					+ this.boundaryPrefix + this.crlf);
			dos.flush();
			int intResponseCode = con.getResponseCode();
			OTSLog.d("", "111---uploadreport post code-->" + intResponseCode);
			// A non-200 code throws, and the catch below wraps it again, so callers see a
			// RuntimeException.
			if (intResponseCode != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("请求‘" + urlString + "’失败！");
			}
			br = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			String line = null;
			StringBuilder result = new StringBuilder();
			while((line = br.readLine())!= null){
				// readLine strips line endings, so each line gets CRLF back.
				result.append(line+this.crlf);
			}
			rst = result.toString();
			// The same urlString given to post is passed to the decoder along with the raw body.
			String str = OTSCTPEncryptionUtil.decode(urlString, rst);
			rst = str;
			OTSLog.d("", "111---uploadreport response-->" + str);
        String Status = UploadXMLUtil.parseServiceStatus(str, "UploadFileResponse",
            "Status");
        if (!TextUtils.isEmpty(Status)) {
            // Only a Status of exactly "500" replaces the result; any other or missing status
            // returns the decoded body.
            if (Status.equals("500")) {
                rst = "500";
            }
        }
        return rst;
    } catch (Exception e) {
        OTSLog.d("", "111---uploadreport Exception-->" + e.getMessage());
        throw new RuntimeException(e);
    } finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Each part is a delimiter line, a Content-Disposition with the form and file names, a
	 * Content-Type, a blank line, then the raw bytes and a CRLF.
	 */
	private void writeFileParts(UploadFileBean[] rfbs, DataOutputStream dos) {
		for (UploadFileBean uploadFileBean : rfbs) {
			StringBuilder sb = new StringBuilder();
			sb.append(boundaryPrefix + boundary + crlf);
			sb.append("Content-Disposition: form-data; name=\""
					+ uploadFileBean.getFormName() + "\"; filename=\""
					+ uploadFileBean.getFileName() + "\"" + crlf);
			sb.append("Content-Type: " + uploadFileBean.getContentType() + crlf);
			sb.append(crlf);
			try {
				dos.writeBytes(sb.toString());
				dos.write(uploadFileBean.getData(), 0,
						uploadFileBean.getData().length);
				dos.writeBytes(crlf);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * A plain form field named "submit" with the value "Commit" and no file.
	 */
	private void writeSubmitPart(DataOutputStream dos) {
		StringBuilder sb = new StringBuilder();
		sb.append(boundaryPrefix + boundary + crlf);
		sb.append("Content-Disposition: form-data; name=\"submit\"" + crlf);
		sb.append(crlf).append("Commit").append(crlf);
		try {
			dos.writeBytes(sb.toString());
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public String execute(String module, File[] files) {
		// The module is encoded before post uses it as the URL source.
		module = OTSCTPEncryptionUtil.encodeUrl(module);
		int cnt = files.length;
		UploadFileBean[] uploadFiles = new UploadFileBean[cnt];
		for (int i = 0; i < uploadFiles.length; i++) {
			uploadFiles[i] = new UploadFileBean();
			// Form names follow the file index: two files give myFile0 and myFile1.
			uploadFiles[i].setFormName("myFile" + i);
			uploadFiles[i].setFile(files[i]);
		}
		String response = null;
		try {
			response = post(module, uploadFiles);
		} catch (Exception e) {
			// a failed upload yields null
		}
		return response;
	}

	/**
	 * Parts default to the content type application/gzip.
	 */
	public class UploadFileBean {
		String formName = "";
		File file = null;
		String contentType = "application/gzip";

		public UploadFileBean() {

		}

		public UploadFileBean(String formName, File file) {
			this.formName = formName;
			this.file = file;
		}

		public String getContentType() {
			return this.contentType;
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		public String getFileName() {
			// Needs file to be set, or this call fails.
			return this.file.getName();
		}

		public String getFilePath() {
			return this.file.getAbsolutePath();
		}

		public String getFormName() {
			return this.formName;
		}

		public void setFormName(String formName) {
			this.formName = formName;
		}

		public File getFile() {
			return this.file;
		}

		public void setFile(File file) {
			this.file = file;
		}

		public byte[] getData() {
			FileInputStream fis = null;
			try {
				fis = (file != null) ? new FileInputStream(file) : null;
				if (fis != null) {
					// The buffer is sized by available() and filled with a single read; null is
					// returned when there is no file or opening or reading fails.
					byte[] data = new byte[fis.available()];
					fis.read(data);
					return data;
				}
				return null;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
