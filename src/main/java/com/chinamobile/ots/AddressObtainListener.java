/*
 * Handles the reverse-geocoding reply for a LocationReportTask. It reads province and city from
 * result.addressComponent in the JSON and strips administrative suffix characters from both. It
 * stores them as the province and district of the owning library's init info, then calls
 * syncRegisterInfo. A failure reply is only logged, so nothing is stored or synced.
 */
package com.chinamobile.ots;

import com.chinamobile.ots.util.gps.BDWebServiceUtil;
import com.chinamobile.ots.util.log.OTSLog;

import org.json.JSONException;
import org.json.JSONObject;

class AddressObtainListener implements BDWebServiceUtil.InverseGeocoderListener {
    AddressObtainListener(OTSLibraryInit.LocationReportTask initTask) {
        this.initTask = initTask;
    }

    /**
     * Reached through initTask.libraryInit for the shared init info and the sync call.
     */
    final OTSLibraryInit.LocationReportTask initTask;

    @Override
    public void onSuccess(String response) {
        OTSLog.d("", "111--obtainAddressInfoByCoordinate-onSuccess-response-->" + response);

        String province = "";
        String city = "";
        try {
            // City is read before province. If a key is missing or the body is not JSON, the catch
            // leaves both values empty, or keeps city when only province failed. The sync below
            // still runs with those values.
            JSONObject json = new JSONObject(response)
                    .getJSONObject("result").getJSONObject("addressComponent");
            city = json.getString("city");// 城市
            province = json.getString("province");
        } catch (JSONException e) {
            OTSLog.d("", "111--baidu webapi address exception->" + e.getMessage());
        }
        // 对省值进行处理，去掉单位属性值
        if (province.contains("省")) {
            // replace removes every occurrence, not only a trailing one: 广东省 becomes 广东.
            province = province.replace("省", "");
        }
        if (province.contains("市")) {
            province = province.replace("市", "");
        }
        if (province.contains("自治区")) {
            province = province.replace("自治区", "");
        }
        // 对城市值进行处理，去掉单位属性值
        if (city.contains("省")) {
            city = city.replace("省", "");
        }
        if (city.contains("市")) {
            city = city.replace("市", "");
        }
        if (city.contains("盟")) {
            city = city.replace("盟", "");
        }
        initTask.libraryInit.libraryInitInfo.setProvince(province);
        initTask.libraryInit.libraryInitInfo.setDistrict(city);

        initTask.libraryInit.syncRegisterInfo();// 同步注册信息
    }

    @Override
    public void onFailure(String response) {
        OTSLog.e("", "111--obtainAddressInfoByCoordinate-onFailure-response-->" + response);
    }
}
