/*
 * Lets the user pick or type an amount of migu to charge, shows the account's current balances,
 * and requests a charge order from the server. Preset tiles and the free-input EditText both write
 * chargeMiguNum and chargeMoneyNum, and setChargeButtonAndTextAmount mirrors them on screen. The
 * go-charge button builds a signed, partly encrypted request and posts it through OkHttpUtil. The
 * reply comes back as a Message on handler, which checks it and opens MiGuChargePayActivity with
 * the new orderId. Balances are fetched from MiguMoneyRemainingUtil on create and again in
 * onNewIntent.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.ChargeRequestParams;
import com.cmcc.migupaysdk.exception.OkhttpException;
import com.cmcc.migupaysdk.util.AESUtil;
import com.cmcc.migupaysdk.util.BeanConvert;
import com.cmcc.migupaysdk.util.FormatValueStringUtil;
import com.cmcc.migupaysdk.util.GlobalParamsUtil;
import com.cmcc.migupaysdk.util.MiguMoneyRemainingUtil;
import com.cmcc.migupaysdk.util.OkHttpUtil;
import com.cmcc.migupaysdk.util.ProgressDialogUtil;
import com.cmcc.migupaysdk.util.ResourceUtil;
import com.cmcc.migupaysdk.util.SignUtil;
import com.cmcc.migupaysdk.util.UIDUtil;
import com.cmcc.migupaysdk.util.XmlConvert;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 充值中心
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class ChargeMiguMoneyActivity extends BaseActivity implements View.OnClickListener {
    //all
    private LinearLayout llAll;
    //头部
    private ImageView ivTitleBack;
    private TextView tvTitleName;

    //用户信息展示 用户名
    private TextView tvChargeAccount;
    //余额
    private TextView tvAccountAvailable;
    //可充值
    private TextView tvAccountAvailableCharge;
    //可赠送
    private TextView tvAccountAvailableSend;

    //选择充值金额
    private LinearLayout llCharge1000;
    private LinearLayout llCharge5000;
    private LinearLayout llCharge10000;
    private EditText etChargeAmountOther;
    private TextView tvChargeAmount;

    //去充值按钮
    private Button btnGoChargePay;

    //数据
    private String passId;
    private String accountName;

    // chargeMiguNum is the migu count entered or picked, and chargeMoneyNum is that count divided
    // by 100; for example, 5000 gives 50.0. Every path that sets one also sets the other.
    private double chargeMoneyNum;
    private int chargeMiguNum;

    private Handler handler;
    // This is the Message.what that handler treats as the charge reply. The same value and tag are
    // passed to OkHttpUtil when sending.
    private final int typeRequestCharge = 1;
    private final String tagRequestCharge = "tagRequestCharge";

    private String TAG = "ChargeMiguMoneyActivity";
    private final Context context = this;
    private ProgressDialogUtil progressDialogUtil;

    //充值入口类型
    private int chargeEntrance;
    //充值订单号
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_money_charge"));

        // initView runs first because initData and initEvent use the views it finds, and
        // getMyMiGuInfo needs the passId it reads.
        initView();
        initData();
        initEvent();
        //拉取最新的可充值的咪咕数
        getMyMiGuInfo();
    }

    //活动多实例启动，直接重新拉取一遍数据
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //先将初始化数据值置为false
        GlobalParamsUtil.setIsFirstFromPayToCharge(context, false);
        getMyMiGuInfo();
    }

    //设置咪咕金额及充值按钮的点击状态
    private void setChargeButtonAndTextAmount() {
        // A zero count disables the button and shows 0. Otherwise the money is formatted; for
        // example, 123456 migu gives 1234.56 and shows as 1,234.56.
        if (chargeMiguNum == 0) {
            //充值按钮的点击状态
            btnGoChargePay.setEnabled(false);
            //咪咕金额
            tvChargeAmount.setText("0");
        } else {
            //充值按钮的点击状态
            btnGoChargePay.setEnabled(true);
            //咪咕金额
            tvChargeAmount.setText(fomatDoubleString(chargeMoneyNum));
        }
    }

    /**
     * 控件初始化
     */
    private void initView() {
        progressDialogUtil = new ProgressDialogUtil(context);

        //充值中心入口方式
        chargeEntrance = getIntent().getIntExtra("entrance_type", 0);
        // Entrance type 1 marks that this screen was reached from payment, so the next successful
        // balance fetch caches the chargeable count through setPayInitMigu.
        if (chargeEntrance == 1) {
            GlobalParamsUtil.setIsFirstFromPayToCharge(context, true);
        }

        //用户passId
        passId = getIntent().getStringExtra("passId");
        //获取缓存用户账号
        accountName = GlobalParamsUtil.getAccountName(context);

        //初始化控件
        ivTitleBack = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        tvTitleName = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        tvChargeAccount = (TextView) findViewById(ResourceUtil.getId(context, "tv_charge_account"));
        //充值金额
        tvChargeAmount = (TextView) findViewById(ResourceUtil.getId(context, "tv_charge_amount_other"));
        //账号
        tvChargeAccount.setText(accountName);

        //可流转的咪咕总数
        tvAccountAvailable = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available"));
        //可充值的咪咕数
        tvAccountAvailableCharge = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available_charge"));
        //不可充值的咪咕数（可赠送）
        tvAccountAvailableSend = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available_send"));

        etChargeAmountOther = (EditText) findViewById(ResourceUtil.getId(context, "et_charge_amount_other"));
        etChargeAmountOther.setOnEditorActionListener(mWriteListener);
        btnGoChargePay = (Button) findViewById(ResourceUtil.getId(context, "btn_go_charge_pay"));

        llCharge1000 = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_charge_1000"));
        llCharge5000 = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_charge_5000"));
        llCharge10000 = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_charge_10000"));

        llAll = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_all"));
        llAll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideSoftKey(view);
                // Returning false lets the touch still reach the child views after the keyboard is
                // hidden.
                return false;
            }
        });
    }

    /**
     * 数据初始化
     */
    private void initData() {
        tvTitleName.setText(getString(ResourceUtil.getStringId(context, "migu_money_charge_title")));

        llCharge1000.setSelected(true);
        chargeMoneyNum = 10;
        tvChargeAmount.setText(FormatValueStringUtil.fomatDoubleString(chargeMoneyNum));

        etChargeAmountOther.setCursorVisible(false);

        // The handler is created on the main thread here, so its messages run there and may touch
        // views. It dismisses the progress dialog for every message before branching on what.
        // typeRequestCharge carries the reply body, 9999 and 9998 are shown as network and system
        // errors, and any other code only closes the dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialogUtil.dismiss();
                if (msg.what == typeRequestCharge) {
                    String result = (String) msg.obj;
                    parseRequestChargeResult(result);
                } else if (msg.what == 9999) {
                    Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "http请求超时");
                } else if (msg.what == 9998) {
                    //网关错误
                    Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "http请求返回500");
                }

            }
        };
    }

    /**
     * 事件初始化
     */
    private void initEvent() {
        etChargeAmountOther.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text holding a comma was written by addCommaChargeAmountContent rather than
                // typed, so it is skipped and the count set by the tile click stays. Plain digits
                // are parsed; for example, 250 gives 250 migu and 2.5 money. Empty or blank text
                // sets both to zero.
                if (!(s.toString().contains(","))) {
                    //非空且非空格时转成字符串然后算出金额
                    if (s.toString() != null && !s.toString().trim().equals("")) {
                        chargeMiguNum = Integer.parseInt(s.toString());
                        chargeMoneyNum = chargeMiguNum / 100.0;
                    } else {
                        chargeMiguNum = 0;
                        chargeMoneyNum = 0;
                    }
                    setChargeButtonAndTextAmount();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edt) {

            }
        });

        ivTitleBack.setOnClickListener(this);
        llCharge1000.setOnClickListener(this);
        llCharge5000.setOnClickListener(this);
        llCharge10000.setOnClickListener(this);
        etChargeAmountOther.setOnClickListener(this);
        btnGoChargePay.setOnClickListener(this);
    }

    //全部恢复默认
    protected void resetOthers() {
        // Clears the selected state of every tile and of the EditText, so the caller can then
        // select exactly one.
        llCharge1000.setSelected(false);
        llCharge5000.setSelected(false);
        llCharge10000.setSelected(false);
        etChargeAmountOther.setSelected(false);
        etChargeAmountOther.setCursorVisible(false);
    }

    //EditText内容添加千分位
    private void addCommaChargeAmountContent() {
        // Only non-empty text without a comma is reformatted, so repeated tile clicks do not
        // format it twice. Input switches to plain text and the length limit rises from 8 to 10 so
        // the separators fit. The setText fires the TextWatcher, which ignores the result when it
        // contains a comma.
        if (etChargeAmountOther.getText().toString() != null && !etChargeAmountOther.getText().toString().equals("") && !(etChargeAmountOther.getText().toString().contains(","))) {
            int temp = Integer.parseInt(etChargeAmountOther.getText().toString());
            etChargeAmountOther.setInputType(InputType.TYPE_CLASS_TEXT);
            //8位数字加千分位逗号，共10位
            setEditTextLength(etChargeAmountOther, 10);
            etChargeAmountOther.setText(FormatValueStringUtil.fomatIntString(temp));
        }
    }

    //EditText内容去除千分位
    private void deleteCommaChargeAmonutContent() {
        // Reverses addCommaChargeAmountContent: commas are removed, the field returns to numeric
        // input, and the limit goes back to 8. The limit is set before setText so the cleaned text
        // is held to 8 characters. The TextWatcher then parses the plain digits; for example,
        // 12,345 becomes 12345.
        if (etChargeAmountOther.getText().toString() != null && !etChargeAmountOther.getText().toString().equals("")) {
            setEditTextLength(etChargeAmountOther, 8);
            String temp = removeAllComma(etChargeAmountOther.getText().toString());
            etChargeAmountOther.setInputType(InputType.TYPE_CLASS_NUMBER);
            setEditTextLength(etChargeAmountOther, 8);
            etChargeAmountOther.setText(temp);
        }
    }

    //千分位格式，至多保留两位小数 #,###.##
    private String fomatDoubleString(double value) {
        // Shows at most two decimals with trailing zeros dropped; for example, 10.0 gives 10 and
        // 1234.5 gives 1,234.5.
        DecimalFormat df = new DecimalFormat("#,###.##");
        return String.valueOf(df.format(value));
    }

    //去除字符串中的千分位“,”
    private String removeAllComma(String value) {
        return value.replace(",", "");
    }

    //解析充值请求返回请求，跳转到充值支付页
    private void parseRequestChargeResult(String result) {
        try {

            //解析XML
            Map<String, String> resultMap = SignUtil.parseXml(result);
            Log.e(TAG, result);

            // The order goes on only when code is 200 and the signature over the returned fields
            // verifies. Either failure shows a toast and stays on this screen.
            if (resultMap.get("code").equals("200")) {
                //校验签名signature
                boolean isVerify = SignUtil.verify(resultMap, "YOUR_SIGN_KEY");
                if (isVerify) {
                    orderId = resultMap.get("orderId");
                    //跳转到充值支付页
                    Intent payIntent = new Intent(context, MiGuChargePayActivity.class);

                    payIntent.putExtra("orderId", orderId);
                    payIntent.putExtra("passId", passId);

                    // The amount is sent as the double's string form, so 10 money becomes 10.0.
                    payIntent.putExtra("chargeAmount", String.valueOf(chargeMoneyNum));
                    payIntent.putExtra("entrance_type", chargeEntrance);

                    startActivity(payIntent);

                } else {
                    Toast.makeText(context, "响应报文验签失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
        }
    }

    /**
     * 请求 去充值支付页
     */
    private void goToChargePay() {
        requestCharge();
    }

    //请求充值
    private void requestCharge() {
        // The dialog stays up until handler receives the reply. The catch blocks close it when
        // building or sending the request fails.
        progressDialogUtil.show("请求中...");

        try {
            //请求参数
            ChargeRequestParams chargeRequestParams = new ChargeRequestParams();

            //请求类型
            chargeRequestParams.setType("1");
            //账号类型 1：手机号，3：邮箱，其他按手机号处理
            if (GlobalParamsUtil.getAccountType(context) == 1) {
                chargeRequestParams.setPhoneNo(accountName);
            } else if (GlobalParamsUtil.getAccountType(context) == 3) {
                chargeRequestParams.setEmail(accountName);
            }else{
                chargeRequestParams.setPhoneNo(accountName);
            }
            //passId AES加密
            chargeRequestParams.setPassid(AESUtil.encrypt(passId.getBytes("UTF-8"), "YOUR_AES_KEY"));

            //digestAlg String 标识生成signature使用的算法
            chargeRequestParams.setDigestAlg("MD5");
            //商户号
            chargeRequestParams.setCompanyID("06");
            //交易流水号
            chargeRequestParams.setTransactionId(UIDUtil.generateString(16));
            //渠道签名 防篡改
            String signature = SignUtil.getSignverify(BeanConvert.toMap(chargeRequestParams), "YOUR_SIGN_KEY");
            //1.bean对象转成xml
            String sendXml = XmlConvert.BeanToXml(chargeRequestParams, signature);
            //2.post请求
            String urlAddress = GlobalParamsUtil.getUrlHost(context) + "/pay/ask-for.html";
            // Posted as a form body with the XML under xml and nav set to sdk. The reply arrives
            // on handler with what equal to typeRequestCharge.
            String sendData = "xml=" + sendXml + "&nav=sdk";
            OkHttpUtil.stringEnqueueWithHandler(OkHttpUtil.METHOD_POST, sendData, urlAddress, tagRequestCharge, typeRequestCharge, handler);
        } catch (OkhttpException e) {
            progressDialogUtil.dismiss();
            Toast.makeText(context, "内部错误", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            progressDialogUtil.dismiss();
            Toast.makeText(context, "内部错误", Toast.LENGTH_SHORT).show();
        }
    }

    //输入完成时切换软键盘
    private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the done action toggles the keyboard away. Returning true for every action
            // consumes it, so the default editor handling never runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                //隐藏软键盘
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return true;
        }
    };

    //设置长度
    private void setEditTextLength(EditText editText,int length) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    //光标所在位置
    public void setEditTextCursorLocation(EditText editText) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            // Moves the cursor to the end of the text; for example, after 12345 it lands at
            // position 5.
            Selection.setSelection(spanText, text.length());
        }
    }

    //拉取最新的剩余咪咕信息
    private void getMyMiGuInfo() {
        MiguMoneyRemainingUtil miguMoneyRemainingUtil = new MiguMoneyRemainingUtil(context, passId);
        miguMoneyRemainingUtil.getMiguMoneyRemain(new MiguMoneyRemainingUtil.MiguMoneyRemainListener() {
            @Override
            public void success(final Long total, Long charged, Long donate) {
                // Every successful fetch enables the button, whatever amount is currently chosen.
                btnGoChargePay.setEnabled(true);
                //缓存支付时的可充值的咪咕数
                if (GlobalParamsUtil.getIsFirstFromPayToCharge(context)) {
                    GlobalParamsUtil.setPayInitMigu(context, charged);
                }
                tvAccountAvailable.setText(FormatValueStringUtil.fomatLongString(total));
                tvAccountAvailableCharge.setText(FormatValueStringUtil.fomatLongString(charged));
                tvAccountAvailableSend.setText(FormatValueStringUtil.fomatLongString(donate));
            }

            @Override
            public void fail(String errorCode, String errMsg) {

            }
        });

    }

    //隐藏软键盘
    private void hideSoftKey(View view) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        //返回
        if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(context, "btn_go_charge_pay")) {
            goToChargePay();
        } else if (v.getId() == ResourceUtil.getId(context, "ll_charge_1000")) {
            // Order matters here. addCommaChargeAmountContent may rewrite the text, and for values
            // under 1000, which gain no comma, the TextWatcher parses them into the counts. The
            // preset values assigned after it override that.
            resetOthers();
            addCommaChargeAmountContent();
            llCharge1000.setSelected(true);
            chargeMoneyNum = 10;
            chargeMiguNum = 1000;
            setChargeButtonAndTextAmount();
            hideSoftKey(llAll);
        } else if (v.getId() == ResourceUtil.getId(context, "ll_charge_5000")) {
            resetOthers();
            addCommaChargeAmountContent();
            llCharge5000.setSelected(true);
            chargeMoneyNum = 50;
            chargeMiguNum = 5000;

            setChargeButtonAndTextAmount();
            hideSoftKey(llAll);
        } else if (v.getId() == ResourceUtil.getId(context, "ll_charge_10000")) {
            resetOthers();
            addCommaChargeAmountContent();
            llCharge10000.setSelected(true);
            chargeMoneyNum = 100;
            chargeMiguNum = 10000;
            setChargeButtonAndTextAmount();
            hideSoftKey(llAll);
        } else if (v.getId() == ResourceUtil.getId(context, "et_charge_amount_other")) {
            // Tapping the field removes its commas, selects it, and recomputes the amounts from
            // its text; for example, 2500 gives 25 money. Empty text gives zero, which disables
            // the button.
            resetOthers();
            deleteCommaChargeAmonutContent();
            etChargeAmountOther.setCursorVisible(true);
            etChargeAmountOther.setSelected(true);
            if (etChargeAmountOther.getText().toString() != null && !etChargeAmountOther.getText().toString().trim().equals("")) {
                chargeMiguNum = Integer.parseInt(etChargeAmountOther.getText().toString().trim());
                chargeMoneyNum = chargeMiguNum / 100.0;

            } else {
                chargeMiguNum = 0;
                chargeMoneyNum = 0;
            }
            //光标移到末尾
            setEditTextCursorLocation(etChargeAmountOther);
            setChargeButtonAndTextAmount();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
