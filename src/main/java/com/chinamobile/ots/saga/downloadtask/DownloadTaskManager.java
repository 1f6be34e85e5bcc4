/*
 * Downloads the case scripts named in a JSON task list and saves each one in a directory.
 * startDownload hands the body to a new thread, which runs executeDownload. That method picks the
 * cases not yet in DownloadCodeSet and fetches them one by one in ascending numeric case-id order.
 * It reports every step to the listener. For each case, the shared downloadBean is filled in and
 * then downloadFile POSTs its JSON to the script URL and writes the response to disk.
 */
package com.chinamobile.ots.saga.downloadtask;

import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the class to manage the download operators.</p>
 * It provides the method to download a file and save it to the 
 * given directory.
 */
public class DownloadTaskManager {
    
    /**
     * Gains a trailing separator the first time a file is saved, and keeps it afterwards.
     */
    private String saveDir = ""; //The direction to store the downloaded file.
    
    private DownloadBean downloadBean = new DownloadBean(); //To store the downloaded file's url and task id;
    
    private IDownloadTaskListener listener; //The Listener to listen the UI State changes.
    
    public DownloadTaskManager(String dir) {
        saveDir = dir;
    }
    
    public DownloadTaskManager(String dir, IDownloadTaskListener listener) {
        this(dir);
        this.listener = listener;
    }
    
    public IDownloadTaskListener getListener() {
        return listener;
    }
    
    public void setListener(IDownloadTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Start to download.
     * @param body
     */
    public void startDownload(String body) {
        // Each call starts its own thread, and every thread uses the same downloadBean and
        // saveDir.
        Thread t = new Thread(new DownloadTaskRunnable(this,body));
        t.start();
    }
    
    /**
     * Execute the download.
     * @param body
     * @throws InterruptedException 
     * @throws JSONException
     */
    final void executeDownload(String body) throws InterruptedException,
            JSONException {

            // An empty body returns before any listener call. Bad JSON or a missing "mbox" array
            // throws JSONException to the runnable.
            if (body == null || body.equals(""))
                return;
            JSONObject jsonResult;
            
            jsonResult = new JSONObject(body);
            JSONArray arr = jsonResult.getJSONArray("mbox");
            
            // Pre-Download.
           
            if (arr == null)
                return;
            
            if (body != null && !"".equals(body)) {
                // Counts entries whose trimmed caseid is not yet cached. If even one is new,
                // onPreDownload gets the full array length, not this count.
                int preNum = 0;
                for (int i = 0; i < arr.length(); i++) {
                    if (!DownloadCodeSet.contains(
                            arr.getJSONObject(i).getString("caseid").trim()))
                    {
                        preNum++;
                    }

                }
                if(preNum > 0){
                    // The listener is called without a null check, so one must be set before
                    // downloading.
                    listener.onPreDownload(arr.length());
                }
            }
            
            // A TreeMap sorts downloads by numeric case id. A repeated caseid keeps the last
            // script, so "7","3","7" gives two downloads, 3 then 7.
            Map<Integer, String> map = new TreeMap<Integer, String>();
            for (int i = 0; i < arr.length(); i++) {
                if (body == null || "".equals(body)) {
                    continue;
                }
                if (!DownloadCodeSet.contains(
                        arr.getJSONObject(i).getString("caseid").trim()))
                {
                    int caseid = Integer.parseInt(arr.getJSONObject(i)
                            .getString("caseid"));
                    String script = arr.getJSONObject(i).getString("script");
                    map.put(caseid, script);
                }
            }

            Iterator iter = map.entrySet().iterator();

            ArrayList<String> successFilesList = new ArrayList<String>();
            ArrayList<String> failedFilesList = new ArrayList<String>();

            int num = 0;
            while (iter.hasNext()) {

                Map.Entry entry = (Map.Entry) iter.next();
                String caseid = "" + entry.getKey();
                String script = (String) entry.getValue();
                // downloadFile reads its URL and task id from this shared bean, so both must be
                // set before each call.
                downloadBean.setTaskid(caseid);
                downloadBean.setDownloadUrl(script);
                
                boolean success = true;
                ArrayList<String> files = null;
                try{
                files = downloadFile();
                if(files == null || files.size() == 0){
                    success = false;
                    failedFilesList.addAll(files);
                }
                else{
                    // Only a successful case is cached, so a failed case is tried again on the
                    // next task list.
                    DownloadCodeSet.add(caseid, files);
                    successFilesList.addAll(files);
                }
                }
                catch(Exception e){
                    if (files != null) {
                        failedFilesList.addAll(files);
                    }
                    success = false;
                }
                
                // The progress number counts processed cases from 1, whether they succeeded or
                // failed.
                listener.onDownloading(caseid, ++num, files, success);
            }
            Thread.sleep(2000);
            listener.onDownloadFinish(successFilesList, failedFilesList);

        }

    /**
     * Download the file and save it to the save directory.
     * 
     * @throws Exception
     */

    private ArrayList<String> downloadFile() throws Exception {
        ArrayList<String> retFiles = new ArrayList<String>();
        if (downloadBean == null)
            throw new Exception("Download information is not complete!");
        
        // SagaUrl.toServer turns the stored script URL into the request address.
        URL url = new URL(SagaUrl.toServer(downloadBean.getDownloadUrl()));
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        con.addRequestProperty("Content-type", "application/json");
        con.addRequestProperty("Accept", "application/x-gzip");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setRequestMethod("POST");

        OutputStreamWriter writer = new OutputStreamWriter(
                con.getOutputStream(), "utf8");

        // The request body comes from postStr, so it carries the client id, task id and auth
        // cookie.
        writer.write(downloadBean.postStr());

        writer.flush();

        InputStream is = con.getInputStream();

        // Header names are searched without regard to case, because the server's spelling of
        // Content-Disposition may vary. If no match is found, the standard spelling is used.
        Map<String, List<String>> map = con.getHeaderFields();
        String contentDisposition = "Content-Disposition";
        if (map != null) {
            Iterator<String> keyIter = map.keySet().iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                if (key != null
                        && key.toLowerCase().contains("content-disposition")) {
                    contentDisposition = key;
                    break;
                }
            }
        }

        String defaultName = "" + System.currentTimeMillis();
        String filename = defaultName;
        try {
            String fileFullName = con.getHeaderField(contentDisposition);
            // HttpURLConnection decodes header bytes as ISO-8859-1. Re-encoding them and decoding
            // as UTF-8 gets back a UTF-8 file name.
            fileFullName = new String(fileFullName.getBytes("ISO-8859-1"),
                    "utf8");
            // Skips the 10 characters of filename=" and drops the last character. For attachment;
            // filename="a.zip" this gives a.zip. A missing header gives a null, which is caught
            // here, and the name falls back to the timestamp.
            filename = fileFullName.substring(
                    fileFullName.indexOf("filename") + 10,
                    fileFullName.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps only the last path part, so a name such as ../x.zip is saved as x.zip in saveDir.
        // An empty name, ".", or ".." also falls back to the timestamp.
        filename = new File(filename).getName();
        if (filename.length() == 0 || ".".equals(filename)
                || "..".equals(filename)) {
            filename = defaultName;
        }
        if (!saveDir.endsWith(File.separator)) {
            saveDir += File.separator;
        }
        saveFile(is, saveDir, filename);
        // The returned path is reported even when saveFile skipped the write because the file
        // already existed.
        retFiles.add(saveDir + filename);
        return retFiles;
    }

    /*
     * Save the InputStream to a file, unless it already exists.
     */
    private void saveFile(InputStream is, String saveDir, String filename)
            throws Exception {
        if (!saveDir.endsWith(File.separator)) {
            saveDir += File.separator;
        }

        // An existing file of the same name is kept and the response stream is not read. A null
        // from WriteFile counts as a failure.
        if (!FileUtils.isExists(saveDir + filename)) {
            File file = FileUtils.WriteFile(saveDir, filename, is);
            if (file == null) {
                throw new Exception("Writing file error!");
            }
        }
    }
}
