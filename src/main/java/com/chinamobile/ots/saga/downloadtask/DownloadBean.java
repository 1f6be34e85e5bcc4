/*
 * Holds the task id and script URL for one case to download, and turns them into the JSON body of
 * the download request. The body sends the client id and auth cookie from the heartbeat singleton
 * together with the task id. The URL is not part of the body; the manager uses it as the request
 * address.
 */
package com.chinamobile.ots.saga.downloadtask;

import com.chinamobile.ots.saga.heartbeat.HeartbeatBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the class to store the data to download.</p>
 * It stores the downloadUrl and downloadTaskId.
 * It also provides the method to change it to a String format for sending.
 */
public class DownloadBean {
    private String downloadUrl = ""; //The download Url.
    private String taskid = ""; //The taskID of downloading.
    
    public DownloadBean() {
        
    }
    
    /**
     * Get the downloadUrl.
     * @return String 
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }
    
    /**
     * Set the downloadUrl
     * @param downloadUrl
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    
    /**
     * Get the downloadTaskID.
     */
    public String getTaskid() {
        return taskid;
    }
    
    /**
     * Set the downloadTaskID.
     * @param taskid
     */
    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }
    
    /**
     * Change the DownloadBean to a String to send.
     */
    public String postStr() {
        // Stays empty if building the JSON fails, so callers can get "" and not an exception.
        String jsonstr = "";
        try {
            JSONObject object = new JSONObject();
            object.put("clientid",
                    HeartbeatBean.getInstance().getCliendID());
            // A null task id is sent as "" and the key is still present.
            object.put("taskid", taskid == null ? "" : taskid);
            object.put("authcookie",
                    HeartbeatBean.getInstance().getAuthcookie());
            jsonstr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonstr;
    }
}
