/*
 * Runs an edit screen for one delivery recipient: name, phone, a province, city and area picked
 * from three linked spinners, a street address and a postcode. onCreate reads the launch extras
 * and then takes one of two paths. With a real addressId it first fetches that address, and
 * applyUserAddress then requests the region tree; otherwise it blanks the form and requests the
 * region tree at once. Every server reply comes back through the one RecipientHandler. Save sends
 * an add or modify request depending on entryFlag, and success either hands the values back to the
 * caller or simply finishes. Back, the title button and Next all go through hasChanged, which
 * compares the edit boxes against the kept fields.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.presenter.AddUserAddressPresenter;
import com.obletec.bplusc.presenter.GetRecipientInfoPresenter;
import com.obletec.bplusc.presenter.GetUserAddressPresenter;
import com.obletec.bplusc.presenter.ModifyUserAddressPresenter;
import com.obletec.bplusc.presenter.model.RecipientAddress;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 收货人信息编辑界面<br>
 * 类详细描述：收货人信息编辑界面界面
 * 
 */
public class RecipientInfo extends CMActivity {
    /**
     * 当前对象的静态实例
     */
    static RecipientInfo instance;

    /**
     * 加载等待视图
     */
    LoadingDialog progressDialog;

    /**
     * 标题栏
     */
    private RelativeLayout titleLayout;

    /**
     * 标题栏返回按钮
     */
    private ImageButton titleButton;

    /**
     * 标题栏名称文本框
     */
    private TextView titleView;

    /**
     * 主编辑界面Layout
     */
    RelativeLayout editLayout;

    /**
     * 主编辑界面收货人姓名编辑框
     */
    EditText nameInput;

    /**
     * 主编辑界面收货人电话编辑框
     */
    EditText phoneInput;

    /**
     * 主编辑界面收货人省份下拉框
     */
    Spinner provinceSpinner;

    /**
     * 主编辑界面收货人城市下拉框
     */
    Spinner citySpinner;

    /**
     * 主编辑界面收货人乡镇下拉框
     */
    Spinner areaSpinner;

    /**
     * 主编辑界面收货人详细地址编辑框
     */
    EditText detailAddInput;

    /**
     * 主编辑界面收货人邮政编码编辑框
     */
    EditText zipCodeInput;

    /**
     * 主编辑界面收货人姓名字符串
     */
    CharSequence nameText;

    /**
     * 主编辑界面收货人电话字符串
     */
    CharSequence phoneText;

    /**
     * 主编辑界面收货人邮政编码字符串
     */
    CharSequence zipCodeText;

    /**
     * 主编辑界面收货人详细地址字符串
     */
    CharSequence detailAddText;

    /**
     * 主编辑界面地址选择按钮
     */
    private Button addSelectButton;

    /**
     * 保存按钮
     */
    private Button saveButton;

    /**
     * 下一步按钮
     */
    private Button nextButton;

    /**
     * 取消按钮
     */
    private Button cancelButton;

    /**
     * Button所属Layout
     */
    private RelativeLayout buttonLayout;

    /**
     * 按退回键标志
     */
    private boolean backPressed = false;

    /**
     * 类第一个生成对象标志
     */
    boolean created;

    /**
     * 加载标志
     */
    boolean loaded = false;

    /**
     * 是否需要刷新标志
     */
    boolean needsRefresh = true;

    /**
     * 保持打开标志
     */
    boolean keepOpen = true;

    /**
     * 无效输入标志
     */
    boolean inputInvalid = false;

    /**
     * 第一次加载标志
     */
    boolean firstLoad = true;

    /**
     * 保存标志
     */
    boolean saved = false;

    /**
     * 是否可以保存标志
     */
    boolean canSave = true;

    boolean reservedFlag = false;

    /**
     * 跳过确认标志
     */
    boolean skipConfirm = false;

    /**
     * 初始化标志
     */
    boolean isInitializing = false;

    boolean spareFlag = false;

    int mode = 0;

    /**
     * 收货人信息中的姓名字符串
     */
    String recipientName;

    /**
     * 收货人信息中的电话字符串
     */
    String recipientPhone;

    /**
     * 收货人信息中的省份名称字符串
     */
    String provinceName;

    /**
     * 收货人信息中的城市名称字符串
     */
    String cityName;

    /**
     * 收货人信息中的乡镇名称字符串
     */
    String areaName;

    /**
     * 收货人信息中的详细地址字符串
     */
    String detailAddress;

    /**
     * 收货人信息中的邮政编码字符串
     */
    String zipCode;

    /**
     * 触摸初始X坐标值
     */
    float touchStartX = 0;

    /**
     * 触摸初始Y坐标值
     */
    float touchStartY = 0;

    /**
     * 收货人信息中的省份ID字符串
     */
    String selectedProvinceId = "0";

    /**
     * 收货人信息中的城市ID字符串
     */
    String selectedCityId = "0";

    /**
     * 收货人信息中的乡镇ID字符串
     */
    String selectedAreaId = "0";

    /**
     * 返回Messge
     */
    Intent resultIntent = new Intent();

    /**
     * 界面状态（onCreate后为1，onDestroy后为0）
     */
    private int activityState = 0;

    float scale = 0.0f;

    /**
     * 入口标志（"add"、"update"） 默认为-1,页面跳转时传
     */
    String entryFlag = "-1";

    /**
     * 地址类型 默认为-1
     */
    String addressType = "-1";

    /**
     * 地址编号 默认为-1,页面跳转时传
     */
    String addressId = "-1";

    /**
     * 内容ID 默认为-1,页面跳转时传
     */
    String contentId = "-1";

    /**
     * 开发商ID 默认为-1,页面跳转时传
     */
    String cpId = "-1";

    /**
     * 订单编号 默认为-1,页面跳转时传
     */
    String orderId = "-1";

    /**
     * 修改用户标志："true"时返回收货人信息
     */
    String modUserFlag;

    /**
     * 加载的省id
     */
    String loadProvinceId = null;
    /**
     * 加载的市id
     */
    String loadCityId = null;
    /**
     * 加载的县id
     */
    String loadAreaId = null;

    /**
     * 当前保存的省id
     */
    String savedProvinceId = null;

    /**
     * 当前保存的市id
     */
    String savedCityId = null;
    /**
     * 当前保存的县id
     */
    String savedAreaId = null;

    /**
     * 省份列表
     */
    ArrayList provinceList;

    /**
     * 从服务器读取的RecipientAddress对象
     */
    RecipientAddress currentAddress = new RecipientAddress();

    /**
     * 当前编辑界面状态的RecipientAddress对象
     */
    RecipientAddress editedAddress = new RecipientAddress();

    String lastQuery = null;

    /**
     * 省Spinner的Index
     */
    int provinceIndex = 0;

    /**
     * 市Spinner的Index
     */
    int cityIndex = 0;

    /**
     * 乡镇Spinner的Index
     */
    int areaIndex = 0;

    int pendingProvince = 0;

    int pendingCity = 0;

    int pendingArea = 0;

    /**
     * One handler takes the replies of all four presenters and routes them by msg.what. It is
     * created with the object, so it exists before onCreate starts any request.
     */
    Handler handler = new RecipientHandler(this);

    /**
     * 读取并校验编辑框内容
     * 
     * @param info
     * @return 姓名、电话、省id、市id、县id、详细地址、邮编
     */
    static String[] collectRecipientInput(RecipientInfo info) {
        // On any empty field the slots stay null, so callers must test inputInvalid rather than
        // the array, as NextClickListener does. Fields are checked in the order name, phone,
        // street, postcode, and only the first empty one is reported. For example, with both phone
        // and postcode empty, only the phone toast shows.
        String[] values = new String[7];
        // Trimming here means a field holding only spaces counts as empty.
        info.nameText = info.nameInput.getText().toString().trim();
        info.phoneText = info.phoneInput.getText().toString().trim();
        info.zipCodeText = info.zipCodeInput.getText().toString().trim();
        info.detailAddText = info.detailAddInput.getText().toString().trim();

        if (info.nameText.length() == 0) {
            Toast.makeText(info, info.getString(R.string.address_input_name), Toast.LENGTH_SHORT).show();
            info.inputInvalid = true;
        } else if (info.phoneText.length() == 0) {
            Toast.makeText(info, info.getString(R.string.address_input_phone), Toast.LENGTH_SHORT).show();
            info.inputInvalid = true;
        } else if (info.detailAddText.length() == 0) {
            Toast.makeText(info, info.getString(R.string.address_input_address), Toast.LENGTH_SHORT).show();
            info.inputInvalid = true;
        } else if (info.zipCodeText.length() == 0) {
            Toast.makeText(info, info.getString(R.string.address_input_zipcode), Toast.LENGTH_SHORT).show();
            info.inputInvalid = true;
        } else {
            info.inputInvalid = false;
            // The casts hold because each text field was just assigned a trimmed String.
            values[0] = (String) info.nameText;
            values[1] = (String) info.phoneText;
            // Region ids come from the spinner listeners, not from typed text. They are "" when
            // the chosen province has no cities or the city has no areas, because the placeholder
            // row is selected then.
            values[2] = info.selectedProvinceId;
            values[3] = info.selectedCityId;
            values[4] = info.selectedAreaId;
            values[5] = (String) info.detailAddText;
            values[6] = (String) info.zipCodeText;
        }
        return values;
    }

    static void resetAreaIndex(RecipientInfo info) {
        // Called by showAreas so the stored index matches the first row of the newly built area
        // list.
        info.areaIndex = 0;
    }

    static void markSkipConfirm(RecipientInfo info) {
        // Set by ConfirmDialogListener just before it finishes the screen.
        info.skipConfirm = true;
    }

    public static RecipientInfo getInstance() {
        // Holds the activity last assigned in onCreate or onResume, and is null after onDestroy.
        // initViews reads resources through it.
        return instance;
    }

    /**
     * 解析 省、市、区、县列表
     * 
     * @param response
     */
    final void parseProvinceList(ResponseTree response) {
        // Builds a Province to City to Area tree into provinceList, which must already exist;
        // initRegionSpinners creates it. Each id and name is the value of the first matching child
        // node. A missing child throws, which ends the whole parse at the catch below, so the list
        // keeps only the provinces finished before the failure.
        try {
            ArrayList provinceNodeList = response.getNodes("Response.GetRecepterInfoRsp.ProvinceList.Province");

            // A null or empty province list leaves provinceList empty, and initRegionSpinners then
            // returns early.
            if (provinceNodeList != null && provinceNodeList.size() > 0) {
                for (int i = 0; i < provinceNodeList.size(); i++) {
                    Province province = new Province();
                    ResponseNode provinceNode = (ResponseNode) provinceNodeList.get(i);
                    province.id = ((ResponseNode) provinceNode.getChildren("provinceId").get(0)).getValue();
                    province.name = ((ResponseNode) provinceNode.getChildren("provinceName").get(0)).getValue();

                    ArrayList cityNodeList = provinceNode.getChildren("CityList.City");
                    // A city with no AreaList is still added, with an empty areas list. A province
                    // with no CityList is likewise added with no cities.
                    if (cityNodeList != null && cityNodeList.size() > 0) {
                        for (int j = 0; j < cityNodeList.size(); j++) {
                            City city = new City();
                            ResponseNode cityNode = (ResponseNode) cityNodeList.get(j);
                            city.id = ((ResponseNode) cityNode.getChildren("cityId").get(0)).getValue();
                            city.name = ((ResponseNode) cityNode.getChildren("cityName").get(0)).getValue();

                            ArrayList areaNodeList = cityNode.getChildren("AreaList.Area");
                            if (areaNodeList != null && areaNodeList.size() > 0) {
                                for (int k = 0; k < areaNodeList.size(); k++) {
                                    Area area = new Area();
                                    ResponseNode areaNode = (ResponseNode) areaNodeList.get(k);
                                    area.id = ((ResponseNode) areaNode.getChildren("areaId").get(0)).getValue();
                                    area.name = ((ResponseNode) areaNode.getChildren("areaName").get(0)).getValue();

                                    city.areas.add(area);
                                }
                            }

                            province.cities.add(city);
                        }
                    }

                    // A province is added only after all its cities were parsed, so a failure
                    // inside one province leaves that province out entirely.
                    provinceList.add(province);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including a missing child node, is shown to the user as a network
            // error.
            Toast.makeText(this, this.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 根据省、市、区列表初始化三个下拉框
     * 
     * @param info
     * @param response
     */
    static void initRegionSpinners(RecipientInfo info, ResponseTree response) {
        // A fresh list on every reply, so loading the regions a second time does not append
        // duplicate provinces.
        info.provinceList = new ArrayList<>();
        info.parseProvinceList(response);

        int provinceCount = info.provinceList.size();
        // With no provinces the spinners are left as they were, and only the loading dialog is
        // closed.
        if (provinceCount == 0) {
            dismissProgress(info);
            return;
        }
        String[] provinceIds = new String[provinceCount];
        String[] provinceNames = new String[provinceCount];

        // An empty list returns above, so at least one province is present here. The city and
        // area spinners start with the cities of that first
        // province and the areas of its first city.
        Province firstProvince = (Province) info.provinceList.get(0);
        // The city and area arrays are sized for that first province; the arrays are never left
        // empty. For example, a first province with 0 cities gets one-slot arrays for cities and
        // areas, each later filled with "".
        int cityCount = firstProvince.cities.size();
        String[] cityNames;
        String[] cityIds;
        String[] areaNames;
        String[] areaIds;
        if (cityCount == 0) {
            cityIds = new String[1];
            cityNames = new String[1];
            areaIds = new String[1];
            areaNames = new String[1];
        } else {
            cityIds = new String[cityCount];
            cityNames = new String[cityCount];
            int areaCount = ((City) firstProvince.cities.get(0)).areas.size();
            if (areaCount == 0) {
                areaIds = new String[1];
                areaNames = new String[1];
            } else {
                areaIds = new String[areaCount];
                areaNames = new String[areaCount];
            }
        }

        // provinceIds and provinceNames are filled in provinceList order, so a spinner position
        // indexes provinceList directly, as the selection listeners rely on.
        for (int i = 0; i < info.provinceList.size(); i++) {
            Province province = (Province) info.provinceList.get(i);
            provinceNames[i] = province.name;
            provinceIds[i] = province.id;
        }

        if (firstProvince.cities.size() != 0) {
            for (int i = 0; i < firstProvince.cities.size(); i++) {
                City city = (City) firstProvince.cities.get(i);
                cityNames[i] = city.name;
                cityIds[i] = city.id;
            }

            City firstCity = (City) firstProvince.cities.get(0);
            if (firstCity.areas.size() == 0) {
                // A single blank row stands in for a city that has no areas, which makes
                // selectedAreaId "".
                areaNames[0] = "";
                areaIds[0] = "";
            } else {
                for (int i = 0; i < firstCity.areas.size(); i++) {
                    Area area = (Area) firstCity.areas.get(i);
                    areaNames[i] = area.name;
                    areaIds[i] = area.id;
                }
            }
        } else {
            cityNames[0] = "";
            cityIds[0] = "";
            areaNames[0] = "";
            areaIds[0] = "";
        }

        // areaIndex is not reset here; it is set further down from loadAreaId or areaName.
        info.provinceIndex = 0;
        info.cityIndex = 0;

        // 省份下拉框
        info.provinceSpinner = (Spinner) info.findViewById(R.id.recipient_info_province_record);
        info.provinceSpinner.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.myspace_btn_dropdown));
        info.provinceSpinner.setFocusable(false);
        // The first province is the default, so selectedProvinceId has a value even when no name
        // matches below.
        info.selectedProvinceId = provinceIds[0];
        ArrayAdapter provinceAdapter = new ArrayAdapter<>(info, R.layout.simple_spinner_item_recipient_info,
                provinceNames);
        provinceAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdowm_item_recipient);
        info.provinceSpinner.setAdapter(provinceAdapter);
        // The listener is attached before setSelection. Because provinceIndex already equals the
        // position being selected, the spinner's selection callback only records the id and does
        // not rebuild the city list.
        info.provinceSpinner.setOnItemSelectedListener(new ProvinceSelectedListener(info, provinceIds));
        // Name matching is case-insensitive, and the last match wins. It applies only while
        // provinceName still holds text, because requestRegionData clears the three names after
        // each request.
        if (info.provinceName != null && info.provinceName.length() > 0) {
            for (int i = 0; i < provinceNames.length; i++) {
                if (info.provinceName.equalsIgnoreCase(provinceNames[i])) {
                    info.provinceIndex = i;
                    info.selectedProvinceId = provinceIds[i];
                }
            }
        }
        info.provinceSpinner.setSelection(info.provinceIndex);

        // 城市下拉框
        info.citySpinner = (Spinner) info.findViewById(R.id.recipient_info_city_record);
        info.citySpinner.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.myspace_btn_dropdown));
        info.citySpinner.setFocusable(false);
        info.selectedCityId = cityIds[0];
        ArrayAdapter cityAdapter = new ArrayAdapter<>(info, R.layout.simple_spinner_item_recipient_info, cityNames);
        cityAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdowm_item_recipient);
        info.citySpinner.setAdapter(cityAdapter);
        // The city list shown here always comes from the first province, whatever province index
        // is selected above.
        info.citySpinner.setOnItemSelectedListener(new CitySelectedListener(info, cityIds));
        if (info.cityName != null && info.cityName.length() > 0) {
            for (int i = 0; i < cityNames.length; i++) {
                if (info.cityName.equalsIgnoreCase(cityNames[i])) {
                    info.cityIndex = i;
                    info.selectedCityId = cityIds[i];
                }
            }
        }
        info.citySpinner.setSelection(info.cityIndex);

        // 乡镇下拉框
        info.areaSpinner = (Spinner) info.findViewById(R.id.recipient_info_area_record);
        info.areaSpinner.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.myspace_btn_dropdown));
        info.areaSpinner.setFocusable(false);
        ArrayAdapter areaAdapter = new ArrayAdapter<>(info, R.layout.simple_spinner_item_recipient_info, areaNames);
        areaAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdowm_item_recipient);
        info.areaSpinner.setAdapter(areaAdapter);
        // The loaded area id is looked up only among the first city's areas. A null id selects the
        // first row. An empty or unmatched id leaves areaIndex and selectedAreaId as they were.
        if (info.loadAreaId != null) {
            if (info.loadAreaId.length() > 0) {
                for (int i = 0; i < areaIds.length; i++) {
                    if (info.loadAreaId.equalsIgnoreCase(areaIds[i])) {
                        info.areaIndex = i;
                        info.selectedAreaId = areaIds[i];
                    }
                }
            }
        } else {
            info.areaIndex = 0;
            info.selectedAreaId = areaIds[0];
        }
        info.areaSpinner.setOnItemSelectedListener(new AreaSelectedListener(info, areaIds));
        // A non-empty areaName overrides the id match from just above, because it runs afterwards.
        if (info.areaName != null && info.areaName.length() > 0) {
            for (int i = 0; i < areaNames.length; i++) {
                if (info.areaName.equalsIgnoreCase(areaNames[i])) {
                    info.areaIndex = i;
                    info.selectedAreaId = areaIds[i];
                }
            }
        }
        info.areaSpinner.setSelection(info.areaIndex);

        // Unlike dismissProgress, this assumes progressDialog is non-null; onCreate creates it
        // before any request is sent.
        if (info.progressDialog.isShowing()) {
            info.progressDialog.dismiss();
        }
    }

    /**
     * 解析 读取用户地址
     * 
     * @param response
     * @return 读取到的收货人地址
     */
    final RecipientAddress parseAddress(ResponseTree response) {
        // Fills currentAddress in place from the first RecepterInfo node and always returns that
        // same object. If parsing fails, the fields set before the error keep their new values and
        // the rest keep their old ones.
        try {
            ArrayList addressNodeList = response.getNodes("Response.GetUserAddressRsp.RecepterInfo");

            // An empty node list throws here and falls into the catch below, leaving
            // currentAddress unchanged.
            ResponseNode addressNode = (ResponseNode) addressNodeList.get(0);

            currentAddress.addressId = ((ResponseNode) addressNode.getChildren("addressId").get(0)).getValue();
            currentAddress.name = ((ResponseNode) addressNode.getChildren("name").get(0)).getValue();

            currentAddress.phone = ((ResponseNode) addressNode.getChildren("phone").get(0)).getValue();
            currentAddress.provinceId = ((ResponseNode) addressNode.getChildren("provinceId").get(0)).getValue();
            currentAddress.provinceName = ((ResponseNode) addressNode.getChildren("provinceName").get(0)).getValue();
            currentAddress.cityId = ((ResponseNode) addressNode.getChildren("cityId").get(0)).getValue();
            currentAddress.cityName = ((ResponseNode) addressNode.getChildren("cityName").get(0)).getValue();
            currentAddress.areaId = ((ResponseNode) addressNode.getChildren("areaId").get(0)).getValue();
            currentAddress.areaName = ((ResponseNode) addressNode.getChildren("areaName").get(0)).getValue();
            currentAddress.address = ((ResponseNode) addressNode.getChildren("address").get(0)).getValue();
            currentAddress.zipCode = ((ResponseNode) addressNode.getChildren("zipCode").get(0)).getValue();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, this.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        }

        return currentAddress;
    }

    /**
     * 读取用户地址后填充界面
     * 
     * @param info
     * @param response
     */
    static void applyUserAddress(RecipientInfo info, ResponseTree response) {
        // Copies the loaded address into the kept fields that hasChanged and returnRecipient read.
        // The loadXxxId fields drive the next region request and the area preselection in
        // initRegionSpinners.
        info.currentAddress = info.parseAddress(response);
        info.recipientName = info.currentAddress.name;
        info.recipientPhone = info.currentAddress.phone;
        info.provinceName = info.currentAddress.provinceName;
        info.cityName = info.currentAddress.cityName;
        info.areaName = info.currentAddress.areaName;
        info.detailAddress = info.currentAddress.address;
        info.zipCode = info.currentAddress.zipCode;
        info.loadProvinceId = info.currentAddress.provinceId;
        info.loadCityId = info.currentAddress.cityId;
        info.loadAreaId = info.currentAddress.areaId;

        // Reset whenever a new address arrives, both here and in onActivityResult.
        info.pendingProvince = 0;
        info.pendingCity = 0;
        info.pendingArea = 0;

        // Only the first address reply after a firstLoad reset requests the region tree;
        // onActivityResult sets firstLoad back to true before loading a picked address.
        if (info.firstLoad) {
            info.requestRegionData();
            info.firstLoad = false;
        }
        // Rebuilt so the edit boxes show the loaded values; it also attaches fresh click
        // listeners.
        info.initViews();
    }

    /**
     * 拷贝本地缓存
     */
    public static void copyRecipientCache() {
        // Copies a cached region file to a sibling name, if the source exists. The source name
        // ends in "_null" because Java turns a null reference into the text null when
        // concatenating, and the copy ends in "_1".
        String cacheDir = "/data/data/com.melderio.client/obletec/cache/";
        String fileName = "getRecepterInfo" + "_" + null;

        File f = new File(cacheDir + fileName);
        if (!f.exists())
            return;

        FileInputStream cacheIn = null;
        FileOutputStream cacheOut = null;
        try {
            String tempName = cacheDir + "getRecepterInfo" + "_" + "1";
            cacheIn = new FileInputStream(f);
            cacheOut = new FileOutputStream(new File(tempName));
            byte data[] = new byte[1024];
            int len;
            // Each chunk read, up to 1024 bytes, is written one byte at a time. Only the first len
            // bytes are used, so the stale tail of the buffer from a longer earlier read is never
            // written.
            while ((len = cacheIn.read(data)) != -1) {
                for (int i = 0; i < len; i++) {
                    cacheOut.write(data[i]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cacheIn != null) {
                    cacheIn.close();
                }
                if (cacheOut != null) {
                    cacheOut.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    static void dismissProgress(RecipientInfo info) {
        // Tolerates a dialog already released by onDestroy, where progressDialog becomes null.
        if (info.progressDialog != null && info.progressDialog.isShowing()) {
            info.progressDialog.dismiss();
        }
    }

    /**
     * 初始化界面
     */
    final void initViews() {
        // Reads resources through the static instance, so instance must be set first; onCreate
        // assigns it before its first call here.
        int editBoxHorizontalPadding = (int) RecipientInfo.getInstance().getResources().getDimension(
                R.dimen.EditText_Padding_Left);

        // 编辑条目名称预设文本框
        ((TextView) findViewById(R.id.recipient_info_name_pre)).setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        ((TextView) findViewById(R.id.recipient_info_phone_pre)).setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        ((TextView) findViewById(R.id.recipient_info_province_pre)).setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        ((TextView) findViewById(R.id.recipient_info_city_pre)).setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        ((TextView) findViewById(R.id.recipient_info_area_pre)).setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        ((TextView) findViewById(R.id.recipient_info_detailadd_pre)).setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));
        ((TextView) findViewById(R.id.recipient_info_zipcode_pre)).setTextColor(ThemeResources
                .getColor(R.color.Unite_Black_Text));

        // 可编辑界面
        editLayout = (RelativeLayout) findViewById(R.id.recipient_info_edit_layout);
        // Views are looked up again on every call, so calling this after an address or picker
        // result refreshes the same widgets rather than creating new ones.
        editLayout.setVisibility(View.VISIBLE);

        // 地址填充按钮
        addSelectButton = (Button) findViewById(R.id.recipient_info_add_select);
        addSelectButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.issue_button_background));
        addSelectButton.setPadding(0, 0, 0, 0);
        addSelectButton.setTextColor(ThemeResources.getColor(R.color.white));
        addSelectButton.setFocusable(false);
        addSelectButton.setOnClickListener(new AddSelectClickListener(this));

        // 收货人姓名编辑框
        nameInput = (EditText) findViewById(R.id.recipient_info_name);
        nameInput.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_editview_style));
        nameInput.setPadding(editBoxHorizontalPadding, 0, editBoxHorizontalPadding, 0);
        // setText with null shows an empty box. The cursor is moved to the end only when there is
        // text to move past.
        nameInput.setText(recipientName);

        if (recipientName != null) {
            nameInput.setSelection(nameInput.getText().length());
        }

        // 收货人电话编辑框
        phoneInput = (EditText) findViewById(R.id.recipient_info_phone);
        phoneInput.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_editview_style));
        phoneInput.setPadding(editBoxHorizontalPadding, 0, editBoxHorizontalPadding, 0);
        phoneInput.setText(recipientPhone);
        if (recipientPhone != null) {
            phoneInput.setSelection(phoneInput.getText().length());
        }

        // 收货人详细地址编辑框
        detailAddInput = (EditText) findViewById(R.id.recipient_info_detailadd);
        detailAddInput.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_editview_style));
        detailAddInput.setPadding(editBoxHorizontalPadding, 0, editBoxHorizontalPadding, 0);
        detailAddInput.setHintTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
        detailAddInput.setText(detailAddress);
        if (detailAddress != null) {
            detailAddInput.setSelection(detailAddInput.getText().length());
        }
        // Lets the street box keep vertical drags for its own scrolling instead of the surrounding
        // page taking them.
        detailAddInput.setOnTouchListener(new DetailAddTouchListener(this));

        // 邮政编码编辑框
        zipCodeInput = (EditText) findViewById(R.id.recipient_info_zipcode);
        zipCodeInput.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_editview_style));
        zipCodeInput.setPadding(editBoxHorizontalPadding, 0, editBoxHorizontalPadding, 0);
        zipCodeInput.setText(zipCode);
        if (zipCode != null) {
            zipCodeInput.setSelection(zipCodeInput.getText().length());
        }

        // 保存按钮
        saveButton = (Button) findViewById(R.id.recipient_info_save_button);
        saveButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
        saveButton.setPadding(0, 0, 0, 0);
        saveButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        saveButton.setFocusable(false);
        saveButton.setOnClickListener(new SaveClickListener(this));

        // 下一步按钮
        nextButton = (Button) findViewById(R.id.recipient_info_next_button);
        nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
        nextButton.setPadding(0, 0, 0, 0);
        nextButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        nextButton.setFocusable(false);
        // Cleared on every rebuild, so a failed earlier Next does not carry over into the
        // refreshed form.
        inputInvalid = false;
        nextButton.setOnClickListener(new NextClickListener(this));

        // 取消按钮
        cancelButton = (Button) findViewById(R.id.recipient_info_cancel_button);
        cancelButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        cancelButton.setFocusable(false);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        // 添加或修改收货人时隐藏地址填充按钮和下一步按钮
        if (entryFlag.equals("add") || entryFlag.equals("update")) {
            addSelectButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        // The rest of this method pushes the button row down so it sits near the bottom of a tall
        // screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;

        // title_bar高度（含上间距）
        int titleBarHeight = (int) (Math.ceil(25 * dm.density))
        // titlelayout高度
                + (int) this.getResources().getDimension(R.dimen.Title_Second_Height);

        // RecipientInfoView 高度
        int totalEditSubhead = (int) getResources().getDimension(R.dimen.EditText_Single_Height) * 4;
        int totalRecpople = (int) getResources().getDimension(R.dimen.Recipient_Rank_Height) * 3;
        int recipientEditHeight = totalEditSubhead
        // 总标题高度
                + totalRecpople
                // 人标题
                + (int) getResources().getDimension(R.dimen.Recipient_Detailadd_Height)
                // 填充地址弹框
                + (int) getResources().getDimension(R.dimen.Recipient_Button_Height)
                // 按钮高度
                + (int) getResources().getDimension(R.dimen.Recipient_Margin_Top)
                // RecipientInfoView marginTop
                + (int) getResources().getDimension(R.dimen.EditText_Margin_Left) * 4
                // 编辑条目之间间距
                + (int) getResources().getDimension(R.dimen.Order_Margin_Top) * 3;// 表格之间的间距

        // The free height becomes the top margin. For example, a 1920 px screen with 207 px of
        // title and 1400 px of form gives 1920 - 1607 = 313. When the form is taller than the
        // screen, the margin falls back to Order_Margin_Top.
        int buttonMarginTop = (screenHeight > (titleBarHeight + recipientEditHeight)) ? (screenHeight - (titleBarHeight + recipientEditHeight))
                : (int) getResources().getDimension(R.dimen.Order_Margin_Top);
        int buttonMarginButtom = (int) getResources().getDimension(R.dimen.Recipient_Margin_Top);

        buttonLayout = (RelativeLayout) this.findViewById(R.id.button_layout);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) buttonLayout.getLayoutParams();
        // The margins are changed on the existing layout params object of the button row.
        layoutParams.setMargins(0, buttonMarginTop, 0, buttonMarginButtom);
    }

    /**
     * 确认退出对话框
     */
    final void confirmExit() {

        // A changed form asks before dropping the edits. An unchanged form either returns the kept
        // values to the caller or shows a nothing-edited toast, and in both cases the screen
        // closes.
        if (hasChanged()) {
            // 收货人地址编辑框Dialog
            ConfirmDialog addChangeDialog = new ConfirmDialog(this, 2);
            addChangeDialog.setMessage(getString(R.string.address_add_alert))
                    .setPositiveButton(R.string.button_confirm, new ConfirmDialogListener(this, addChangeDialog))
                    .setNegativeButton(R.string.button_cancel, new CancelDialogListener(this, addChangeDialog)).show();
        } else {
            // Region ids are taken from the savedXxxId fields, which only commitEditedAddress
            // fills. Until then they go out as null.
            if ("true".equals(modUserFlag)) {

                Intent arrayIntent = this.getIntent();
                // 传输值
                arrayIntent.putExtra("name", recipientName);
                arrayIntent.putExtra("phone", recipientPhone);
                arrayIntent.putExtra("provinceId", savedProvinceId);
                arrayIntent.putExtra("cityId", savedCityId);
                arrayIntent.putExtra("areaId", savedAreaId);
                arrayIntent.putExtra("address", detailAddress);
                arrayIntent.putExtra("zipCode", zipCode);
                arrayIntent.putExtra("type", addressType);
                arrayIntent.putExtra("contentId", contentId);
                arrayIntent.putExtra("cpId", cpId);
                arrayIntent.putExtra("orderId", orderId);
                arrayIntent.putExtra("addressId", addressId);
                arrayIntent.putExtra("moduserflag", modUserFlag);
                // Every branch puts "false", so the result always carries defaultUserFlag false.
                if (!addressId.equals("-1") && !addressId.equals("-2")) {
                    if (!this.hasChanged()) {
                        arrayIntent.putExtra("defaultUserFlag", "false");
                    } else {
                        arrayIntent.putExtra("defaultUserFlag", "false");
                    }
                } else {
                    arrayIntent.putExtra("defaultUserFlag", "false");
                }

                setResult(Activity.RESULT_OK, arrayIntent);
            } else {
                // 返回应提示无更改
                Toast.makeText(this, R.string.personal_edit_nothing, Toast.LENGTH_LONG).show();
            }

            // Reached on both unchanged paths, so leaving without edits always closes the screen.
            finish();
            return;
        }
    }

    /**
     * 校验后提交新增收货人地址请求
     * 
     * @param info
     */
    static void addAddress(RecipientInfo info) {
        // Repeats the validation of collectRecipientInput but leaves inputInvalid alone. A request
        // is sent only when all four boxes hold non-blank text.
        info.nameText = info.nameInput.getText().toString().trim();
        info.phoneText = info.phoneInput.getText().toString().trim();
        info.zipCodeText = info.zipCodeInput.getText().toString().trim();
        info.detailAddText = info.detailAddInput.getText().toString().trim();

        if (info.nameText.length() == 0) {
            Toast.makeText(info, info.getString(R.string.address_input_name), Toast.LENGTH_SHORT).show();
        } else if (info.phoneText.length() == 0) {
            Toast.makeText(info, info.getString(R.string.address_input_phone), Toast.LENGTH_SHORT).show();
        } else if (info.detailAddText.length() == 0) {
            Toast.makeText(info, info.getString(R.string.address_input_address), Toast.LENGTH_SHORT).show();
        } else if (info.zipCodeText.length() == 0) {
            Toast.makeText(info, info.getString(R.string.address_input_zipcode), Toast.LENGTH_SHORT).show();
        } else {
            String name = String.valueOf(info.nameText);
            String phone = String.valueOf(info.phoneText);
            String provinceId = info.selectedProvinceId;
            String cityId = info.selectedCityId;
            String areaId = info.selectedAreaId;
            String address = String.valueOf(info.detailAddText);
            String zip = String.valueOf(info.zipCodeText);

            // The loading dialog stays up until RecipientHandler gets the reply and calls
            // dismissProgress.
            info.progressDialog.show();
            Bundle bundle = new Bundle();
            AddUserAddressPresenter taskInfo = new AddUserAddressPresenter(info, info.handler);
            bundle.putString("cpId", info.cpId);
            bundle.putString("name", name);
            bundle.putString("phone", phone);
            // No email field exists on this form, so the key is sent with null.
            bundle.putString("email", null);
            bundle.putString("provinceId", provinceId);
            bundle.putString("cityId", cityId);
            bundle.putString("areaId", areaId);
            bundle.putString("address", address);
            bundle.putString("zipCode", zip);
            taskInfo.sendRequest(bundle);
        }
    }

    /**
     * 判断收货人信息表内容是否有发生变化
     * 
     * @return 有变化时返回true
     */
    final boolean hasChanged() {
        // Also refreshes editedAddress from the boxes and selected ids, and commitEditedAddress
        // relies on that side effect. Because of trimming, a kept name "Li" and a box holding " Li
        // " compare equal.
        nameText = nameInput.getText().toString().trim();
        phoneText = phoneInput.getText().toString().trim();
        zipCodeText = zipCodeInput.getText().toString().trim();
        detailAddText = detailAddInput.getText().toString().trim();

        editedAddress.name = (String) nameText;
        editedAddress.phone = (String) phoneText;
        editedAddress.provinceId = selectedProvinceId;
        editedAddress.cityId = selectedCityId;
        editedAddress.areaId = selectedAreaId;
        editedAddress.address = (String) detailAddText;
        editedAddress.zipCode = (String) zipCodeText;

        // Each comparison is made on the trimmed edit value, so a null kept value never matches
        // and counts as a change.
        if (!editedAddress.name.equals(recipientName) || !editedAddress.phone.equals(recipientPhone)
                || !editedAddress.provinceId.equals(savedProvinceId) || !editedAddress.cityId.equals(savedCityId)
                || !editedAddress.areaId.equals(savedAreaId) || !editedAddress.address.equals(detailAddress)
                || !editedAddress.zipCode.equals(zipCode)) {
            return true;

        } else
            return false;
    }

    /**
     * 校验后提交修改收货人地址请求
     * 
     * @param info
     */
    static void updateAddress(RecipientInfo info) {
        // names and values are parallel lists: entry i of one pairs with entry i of the other.
        // totalRecordCount must stay equal to their length of 8.
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        names.add("addressId");
        names.add("name");
        names.add("phone");
        names.add("provinceId");
        names.add("cityId");
        names.add("areaId");
        names.add("address");
        names.add("zipCode");

        info.nameText = info.nameInput.getText().toString().trim();
        info.phoneText = info.phoneInput.getText().toString().trim();
        info.zipCodeText = info.zipCodeInput.getText().toString().trim();
        info.detailAddText = info.detailAddInput.getText().toString().trim();

        if (info.nameText.length() == 0) {
            Toast.makeText(info, info.getString(R.string.address_input_name), Toast.LENGTH_SHORT).show();
        } else if (info.phoneText.length() == 0) {
            Toast.makeText(info, info.getString(R.string.address_input_phone), Toast.LENGTH_SHORT).show();
        } else if (info.detailAddText.length() == 0) {
            Toast.makeText(info, info.getString(R.string.address_input_address), Toast.LENGTH_SHORT).show();
        } else if (info.zipCodeText.length() == 0) {
            Toast.makeText(info, info.getString(R.string.address_input_zipcode), Toast.LENGTH_SHORT).show();
        } else {
            // Values are added in the same order as the names above, starting with addressId.
            values.add(info.addressId);
            values.add(String.valueOf(info.nameText));
            values.add(String.valueOf(info.phoneText));
            values.add(info.selectedProvinceId);
            values.add(info.selectedCityId);
            values.add(info.selectedAreaId);
            values.add(String.valueOf(info.detailAddText));
            values.add(String.valueOf(info.zipCodeText));

            info.progressDialog.show();
            Bundle bundle = new Bundle();
            ModifyUserAddressPresenter taskInfo = new ModifyUserAddressPresenter(info, info.handler);
            bundle.putInt("totalRecordCount", 8);
            bundle.putStringArrayList("names", names);
            bundle.putStringArrayList("values", values);
            taskInfo.sendRequest(bundle);
        }
    }

    /**
     * 有变化时把编辑界面的内容记为当前保存的收货人信息
     * 
     * @param info
     */
    static void commitEditedAddress(RecipientInfo info) {
        // Runs hasChanged for both the test and its side effect of refreshing editedAddress. After
        // a commit, hasChanged returns false until the boxes or selections change again.
        if (info.hasChanged()) {
            info.recipientName = info.editedAddress.name;
            info.recipientPhone = info.editedAddress.phone;
            info.savedProvinceId = info.editedAddress.provinceId;
            info.savedCityId = info.editedAddress.cityId;
            info.savedAreaId = info.editedAddress.areaId;
            info.detailAddress = info.editedAddress.address;
            info.zipCode = info.editedAddress.zipCode;
        }
    }

    static void markSaved(RecipientInfo info) {
        // Set on a successful add or modify reply, before the edits are committed.
        info.saved = true;
    }

    /**
     * 上传省\市\区列表获取请求
     */
    public final void requestRegionData() {
        // Sends the loaded province and city ids, which may be null for a new address. The three
        // names are cleared right after the request is sent, so the next initRegionSpinners falls
        // back to the first entries and loadAreaId instead of matching by name, unless the names
        // are set again first.
        progressDialog.show();

        Bundle bundle = new Bundle();
        GetRecipientInfoPresenter taskInfo = new GetRecipientInfoPresenter(this, handler);
        // 设置开发商id
        bundle.putString("cpId", cpId);
        // 当前传来的省市县id
        bundle.putString("provinceId", loadProvinceId);
        bundle.putString("cityId", loadCityId);

        taskInfo.sendRequest(bundle);
        provinceName = null;
        cityName = null;
        areaName = null;
    }

    /*
     * 收货人信息编辑界面返回传送收货人信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the address picked in AddressManagement. The requestCode is not checked, so any
        // OK result carrying extras is treated as a pick.
        if (resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            if (b != null) {
                addressId = b.getString("addressId");
                addressType = b.getString("type");
                contentId = b.getString("contentId");
                cpId = b.getString("cpId");
                orderId = b.getString("orderId");
                recipientName = b.getString("name");
                recipientPhone = b.getString("phone");
                loadProvinceId = b.getString("provinceId");
                loadCityId = b.getString("cityId");
                loadAreaId = b.getString("areaId");
                detailAddress = b.getString("address");
                zipCode = b.getString("zipCode");

                pendingProvince = 0;
                pendingCity = 0;
                pendingArea = 0;

                // "-2" from the picker means start blank: the form is cleared and only the region
                // tree is fetched. Any other id fetches that address, and because firstLoad is set
                // to true, its reply fetches the regions as well.
                if (!addressId.equalsIgnoreCase("-2")) {
                    this.progressDialog.show();

                    firstLoad = true;
                    Bundle bundle = new Bundle();
                    GetUserAddressPresenter taskInfo = new GetUserAddressPresenter(this, handler);

                    bundle.putString("addressId", addressId);
                    taskInfo.sendRequest(bundle);
                }else{
                    loadProvinceId = null;
                    loadCityId = null;
                    loadAreaId = null;
                    recipientName = "";
                    recipientPhone = "";
                    detailAddress = "";
                    zipCode = "";
                    // Runs before the request so the boxes are already empty while the region tree
                    // loads.
                    initViews();
                    progressDialog.show();
                    Bundle bundle = new Bundle();
                    GetRecipientInfoPresenter taskInfo = new GetRecipientInfoPresenter(this, handler);
                    // 开发商id
                    bundle.putString("cpId", cpId);
                    bundle.putString("provinceId", loadProvinceId);
                    bundle.putString("cityId", loadCityId);

                    taskInfo.sendRequest(bundle);
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.recipient_info);
        LinearLayout recipientInfoLayout = (LinearLayout) findViewById(R.id.recipient_info_layout);
        recipientInfoLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

        // 标题栏
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        titleLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        titleLayout.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.recipient_info);
        titleView.setTextColor(ThemeResources.getColor(R.color.white));
        titleButton = (ImageButton) findViewById(R.id.title_button);
        titleButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));

        titleButton.setOnClickListener(new BackClickListener(this));

        // Cleared again in the first onResume.
        created = true;

        // Created before any request is sent, so show() works below and RecipientHandler can use
        // its null test to detect a destroyed screen.
        this.progressDialog = new LoadingDialog(this, false);
        this.progressDialog.prepare();
        this.progressDialog.setOnCancelListener(new DialogCallback(this));

        // Assigned before initViews, which reads resources through getInstance.
        instance = this;

        // Each extra replaces its "-1" default only when present, so missing extras keep the
        // sentinel values.
        if (getIntent().getStringExtra("flag") != null) {
            this.entryFlag = getIntent().getStringExtra("flag");
        }

        if (getIntent().getStringExtra("type") != null) {
            this.addressType = getIntent().getStringExtra("type");
        }
        if (getIntent().getStringExtra("contentId") != null) {
            this.contentId = getIntent().getStringExtra("contentId");
        }
        if (getIntent().getStringExtra("cpId") != null) {
            this.cpId = getIntent().getStringExtra("cpId");
        }
        if (getIntent().getStringExtra("orderId") != null) {
            this.orderId = getIntent().getStringExtra("orderId");
        }

        if (getIntent().getStringExtra("addressId") != null) {
            this.addressId = getIntent().getStringExtra("addressId");
        }

        if (getIntent().getStringExtra("moduserflag") != null) {
            this.modUserFlag = getIntent().getStringExtra("moduserflag");
        }

        // Both "-1" and "-2" mean there is no stored address to load.
        if (!addressId.equals("-1") && !addressId.equals("-2")) {
            this.progressDialog.show();
            Bundle bundle = new Bundle();
            GetUserAddressPresenter taskInfo = new GetUserAddressPresenter(this, handler);

            bundle.putString("addressId", addressId);
            taskInfo.sendRequest(bundle);
        } else {
            // addressId=-1添加 or 不填充 直接填接口中提供信息
            recipientName = "";
            recipientPhone = "";
            detailAddress = "";
            zipCode = "";
            requestRegionData();
        }

        // Runs right away with whatever the kept fields hold: empty strings on the new-address
        // path, or null until the loaded address arrives and applyUserAddress calls this again.
        initViews();
        activityState = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so getInstance no longer returns this screen. Replies that arrive after this are
        // ignored, because the handler returns early once progressDialog is null.
        instance = null;

        activityState = 0;
        recipientName = null;
        recipientPhone = null;
        provinceName = null;
        cityName = null;
        areaName = null;
        detailAddress = null;
        zipCode = null;
        addSelectButton = null;
        nameInput = null;
        phoneInput = null;
        provinceSpinner = null;
        citySpinner = null;
        areaSpinner = null;
        detailAddInput = null;
        zipCodeInput = null;
        saveButton = null;
        nextButton = null;
        cancelButton = null;
        nameText = null;
        nameText = null;
        phoneText = null;
        zipCodeText = null;
        detailAddText = null;
        selectedProvinceId = null;
        selectedCityId = null;
        selectedAreaId = null;
        editLayout = null;

        // Dismissed before release so a showing dialog is closed first.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            progressDialog.release();
            progressDialog = null;
        }

        resultIntent = null;

        titleView = null;
        titleLayout = null;
        addressId = null;

        loadProvinceId = null;
        loadCityId = null;
        loadAreaId = null;
        savedProvinceId = null;
        savedCityId = null;
        savedAreaId = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press is only recorded here and the event is consumed, so the platform's default
        // finish does not run; onKeyUp acts on it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                backPressed = true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Confirms only when the matching key-down was seen on this screen. A lone key-up, for
            // example one whose key-down went to a dialog, is ignored.
            if (backPressed) {
                backPressed = false;
                // 返回确认
                confirmExit();
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }

        return true;
    }

    @Override
    protected void onResume() {
        // Without a network connection the screen finishes, yet the rest of onResume still runs.
        boolean isConnected = NetworkChecker.getInstance(this).isNetworkAvailable();

        if (!isConnected) {
            finish();
        }

        created = false;

        super.onResume();

        // Re-assigned so getInstance points at this screen again after it returns to the
        // foreground.
        instance = this;
    }

    /**
     * Hands the recipient kept last to the screen that opened this one (modUserFlag "true"), as
     * confirmExit does for an unchanged form.
     */
    final void returnRecipient() {
        // Reuses the launching intent as the result. The region ids come from the savedXxxId
        // fields, so callers get values committed by commitEditedAddress.
        Intent arrayIntent = this.getIntent();
        arrayIntent.putExtra("name", recipientName);
        arrayIntent.putExtra("phone", recipientPhone);
        arrayIntent.putExtra("provinceId", savedProvinceId);
        arrayIntent.putExtra("cityId", savedCityId);
        arrayIntent.putExtra("areaId", savedAreaId);
        arrayIntent.putExtra("address", detailAddress);
        arrayIntent.putExtra("zipCode", zipCode);
        arrayIntent.putExtra("type", addressType);
        arrayIntent.putExtra("contentId", contentId);
        arrayIntent.putExtra("cpId", cpId);
        arrayIntent.putExtra("orderId", orderId);
        arrayIntent.putExtra("addressId", addressId);
        arrayIntent.putExtra("moduserflag", modUserFlag);
        arrayIntent.putExtra("defaultUserFlag", "false");
        setResult(Activity.RESULT_OK, arrayIntent);
        finish();
    }

    /** A new list of cities and areas after another province was chosen. */
    static void showCities(RecipientInfo info, Province province) {
        // The arrays are always at least one slot long. For example, with 3 cities they have 3
        // slots and the blank written to slot 0 is overwritten; with 0 cities they hold the single
        // blank, and showAreas gets a null city.
        String[] cityIds = new String[Math.max(1, province.cities.size())];
        String[] cityNames = new String[cityIds.length];
        cityIds[0] = "";
        cityNames[0] = "";
        for (int i = 0; i < province.cities.size(); i++) {
            City city = (City) province.cities.get(i);
            cityIds[i] = city.id;
            cityNames[i] = city.name;
        }
        ArrayAdapter cityAdapter = new ArrayAdapter<>(info, R.layout.simple_spinner_item_recipient_info, cityNames);
        cityAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdowm_item_recipient);
        info.citySpinner.setAdapter(cityAdapter);
        // The id is set now because the spinner's selection callback arrives later.
        info.selectedCityId = cityIds[0];
        // A new listener holds the new ids array; the old listener, with its old ids, is replaced.
        info.citySpinner.setOnItemSelectedListener(new CitySelectedListener(info, cityIds));
        // ProvinceSelectedListener has already set cityIndex to 0, so the callback from this
        // selection does not rebuild the area list a second time.
        info.citySpinner.setSelection(0);
        showAreas(info, province.cities.isEmpty() ? null : (City) province.cities.get(0));
    }

    /** A new list of areas after another city was chosen. */
    static void showAreas(RecipientInfo info, City city) {
        // A null city, from a province without cities, yields the single blank row and an area id
        // of "".
        int count = city == null ? 0 : city.areas.size();
        String[] areaIds = new String[Math.max(1, count)];
        String[] areaNames = new String[areaIds.length];
        areaIds[0] = "";
        areaNames[0] = "";
        for (int i = 0; i < count; i++) {
            Area area = (Area) city.areas.get(i);
            areaIds[i] = area.id;
            areaNames[i] = area.name;
        }
        ArrayAdapter areaAdapter = new ArrayAdapter<>(info, R.layout.simple_spinner_item_recipient_info, areaNames);
        areaAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdowm_item_recipient);
        info.areaSpinner.setAdapter(areaAdapter);
        resetAreaIndex(info);
        info.selectedAreaId = areaIds[0];
        info.areaSpinner.setOnItemSelectedListener(new AreaSelectedListener(info, areaIds));
        info.areaSpinner.setSelection(0);
    }

    /** A province the cp delivers to, with its cities. */
    static final class Province {
        String id;

        String name;

        /**
         * Holds City objects, in server order.
         */
        ArrayList cities = new ArrayList();
    }

    /** A city with its areas. */
    static final class City {
        String id;

        String name;

        /**
         * Holds Area objects, in server order.
         */
        ArrayList areas = new ArrayList();
    }

    static final class Area {
        String id;

        String name;
    }

    /**
     * Choosing another province lists its cities; the province of the loaded address keeps the
     * loaded city.
     */
    static final class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
        private final RecipientInfo info;

        private final String[] provinceIds;

        ProvinceSelectedListener(RecipientInfo info, String[] provinceIds) {
            this.info = info;
            this.provinceIds = provinceIds;
        }

        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            // The id is recorded on every callback, including the spinner's initial one. The city
            // list is rebuilt only when the position differs from provinceIndex. For example,
            // going from index 0 to 2 sets provinceIndex to 2, sets cityIndex to 0 and shows the
            // cities of provinceList entry 2.
            info.selectedProvinceId = provinceIds[position];
            if (position != info.provinceIndex) {
                info.provinceIndex = position;
                info.cityIndex = 0;
                showCities(info, (Province) info.provinceList.get(position));
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    }

    /**
     * Choosing another city lists its areas.
     */
    static final class CitySelectedListener implements AdapterView.OnItemSelectedListener {
        private final RecipientInfo info;

        private final String[] cityIds;

        CitySelectedListener(RecipientInfo info, String[] cityIds) {
            this.info = info;
            this.cityIds = cityIds;
        }

        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            // Position 0 can be the blank placeholder of a province with no cities. The size check
            // below then passes null, which gives the blank area row.
            info.selectedCityId = cityIds[position];
            if (position != info.cityIndex) {
                info.cityIndex = position;
                // provinceIndex is updated by ProvinceSelectedListener before showCities, so this
                // always finds the province whose cities are listed.
                Province province = (Province) info.provinceList.get(info.provinceIndex);
                showAreas(info, position < province.cities.size() ? (City) province.cities.get(position) : null);
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    }

    static final class AreaSelectedListener implements AdapterView.OnItemSelectedListener {
        private final RecipientInfo info;

        private final String[] areaIds;

        AreaSelectedListener(RecipientInfo info, String[] areaIds) {
            this.info = info;
            this.areaIds = areaIds;
        }

        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            // Only records the choice; no other list depends on the area.
            info.selectedAreaId = areaIds[position];
            info.areaIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    }

    /**
     * Receives the region list, a loaded address and the result of saving one.
     */
    static final class RecipientHandler extends Handler {
        private final RecipientInfo info;

        RecipientHandler(RecipientInfo info) {
            this.info = info;
        }

        @Override
        public void handleMessage(Message msg) {
            // A null dialog means onDestroy has run, so the reply is dropped.
            if (info.progressDialog == null) {
                return;
            }
            String status = msg.getData().getString("status");
            ResponseTree tree = (ResponseTree) msg.obj;
            // Only status "0" counts as success. Any other value, including a missing status,
            // closes the loading dialog and shows the message mapped from the status.
            if (!"0".equals(status)) {
                dismissProgress(info);
                Toast.makeText(info, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                return;
            }
            switch (msg.what) {
            case GetRecipientInfoPresenter.REQUEST_CODE:
                initRegionSpinners(info, tree);
                // Set only after the spinners have been built from the reply.
                info.loaded = true;
                break;
            case GetUserAddressPresenter.REQUEST_CODE:
                applyUserAddress(info, tree);
                break;
            case AddUserAddressPresenter.REQUEST_CODE:
            // Adding and modifying share one success path. commitEditedAddress re-reads the boxes,
            // which still hold the submitted values.
            case ModifyUserAddressPresenter.REQUEST_CODE:
                dismissProgress(info);
                markSaved(info);
                commitEditedAddress(info);
                Toast.makeText(info, R.string.recipient_saved, Toast.LENGTH_SHORT).show();
                // With modUserFlag "true" the saved values go back to the caller; otherwise the
                // screen just closes.
                if ("true".equals(info.modUserFlag)) {
                    info.returnRecipient();
                } else {
                    info.finish();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Cancelling the loading closes the screen.
     */
    static final class DialogCallback implements DialogInterface.OnCancelListener {
        private final RecipientInfo info;

        DialogCallback(RecipientInfo info) {
            this.info = info;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the loading dialog closes the whole screen, even while a request is still
            // pending.
            info.finish();
        }
    }

    /**
     * The title bar's back button asks before changes are dropped, like the back key.
     */
    static final class BackClickListener implements View.OnClickListener {
        private final RecipientInfo info;

        BackClickListener(RecipientInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Same path as the back key, so unsaved changes are confirmed first.
            info.confirmExit();
        }
    }

    /**
     * Picks one of the saved addresses to fill the form with.
     */
    static final class AddSelectClickListener implements View.OnClickListener {
        private final RecipientInfo info;

        AddSelectClickListener(RecipientInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // The picked address comes back in onActivityResult; request code 0 is not checked
            // there.
            Intent intent = new Intent(info, AddressManagement.class);
            intent.putExtra("type", info.addressType);
            intent.putExtra("contentId", info.contentId);
            intent.putExtra("cpId", info.cpId);
            intent.putExtra("orderId", info.orderId);
            // The order context extras are passed along so the picker can return them with its
            // result.
            info.startActivityForResult(intent, 0);
        }
    }

    /**
     * Saves the form: a changed address when editing one, a new address otherwise.
     */
    static final class SaveClickListener implements View.OnClickListener {
        private final RecipientInfo info;

        SaveClickListener(RecipientInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Any entryFlag other than "update", including "add" and the "-1" default, sends a new
            // address.
            if ("update".equals(info.entryFlag)) {
                updateAddress(info);
            } else {
                addAddress(info);
            }
        }
    }

    /**
     * Takes the form as the order's recipient without saving it.
     */
    static final class NextClickListener implements View.OnClickListener {
        private final RecipientInfo info;

        NextClickListener(RecipientInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Called for its validation and its inputInvalid flag; the returned array is not
            // needed here.
            collectRecipientInput(info);
            if (!info.inputInvalid) {
                // Commits the edits and returns them to the caller without any server request.
                commitEditedAddress(info);
                info.returnRecipient();
            }
        }
    }

    /**
     * The cancel button drops the form.
     */
    static final class CancelClickListener implements View.OnClickListener {
        private final RecipientInfo info;

        CancelClickListener(RecipientInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Closes without a confirmation or setResult, so the caller sees the default cancelled
            // result.
            info.finish();
        }
    }

    /**
     * Confirming drops the changes and closes the screen.
     */
    static final class ConfirmDialogListener implements View.OnClickListener {
        private final RecipientInfo info;

        private final ConfirmDialog dialog;

        ConfirmDialogListener(RecipientInfo info, ConfirmDialog dialog) {
            this.info = info;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before finish so it is not left attached to a closing
            // screen.
            dialog.dismiss();
            markSkipConfirm(info);
            info.finish();
        }
    }

    static final class CancelDialogListener implements View.OnClickListener {
        private final RecipientInfo info;

        private final ConfirmDialog dialog;

        CancelDialogListener(RecipientInfo info, ConfirmDialog dialog) {
            this.info = info;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Only closes the dialog, keeping the screen and its edits.
            dialog.dismiss();
        }
    }

    /**
     * Lets the several-line street field scroll itself: while a finger is on it the page does not
     * take the gesture.
     */
    static final class DetailAddTouchListener implements View.OnTouchListener {
        private final RecipientInfo info;

        DetailAddTouchListener(RecipientInfo info) {
            this.info = info;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While a finger is on the box, the parent may not intercept the gesture. This is
            // released on up or cancel so the page can scroll again.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                info.touchStartX = event.getX();
                info.touchStartY = event.getY();
                v.getParent().requestDisallowInterceptTouchEvent(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            // Returns false so the text box still handles the touch itself, for cursor placement
            // and its own scrolling.
            return false;
        }
    }
}
