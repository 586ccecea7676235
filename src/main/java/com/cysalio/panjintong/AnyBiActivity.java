/*
 * Runs a top-up for AnyBi in two steps. The user must be logged in and enter a target number in
 * mQq and an amount. getMsgCode then asks for a code for the login phone, and a dialog collects
 * that code for checkMsgCode, which submits the top-up and, on success, opens the payment-success
 * screen. mLoginUser is shared state: it is set in onCreate and refreshed when the login screen
 * returns. A radio group switches between the mQq input panel and a grid that initGames fills with
 * ten identical local rows.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.view.MyInputDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任意币充值Activity
 * @Description: 任意币充值Activity
 */
@ContentView(R.layout.activity_charge_bi)
public class AnyBiActivity extends AbActivity implements RadioGroup.OnCheckedChangeListener{

    @ViewInject(R.id.radio_anybi)
    private RadioGroup radioAnybi;
    @ViewInject(R.id.layout_qqb)
    private LinearLayout qqb;
    @ViewInject(R.id.gv_games)
    private GridView gvGames;
    @ViewInject(R.id.et_qqnum)
    private EditText mQq;
    @ViewInject(R.id.et_amount)
    private EditText mAmount;

    private JsonService mJs;
    private UserInfo mLoginUser;
    private List<Map<String,String>> games;
    private MyInputDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mJs = new JsonService(this);
        UserInfoDao userInfoDao = new UserInfoDao(this);
        // mLoginUser may be null here; every request path is reached only after btnBtnConfirmClick
        // has checked it.
        mLoginUser = userInfoDao.getCurrentLoginUser();
        radioAnybi.setOnCheckedChangeListener(this);
        initGames();
        if (mLoginUser == null){
            toNeedLogin();
        }
    }

    private void toNeedLogin(){
        showToast(R.string.toast_pleaselogin);
        Intent intent = new Intent(this,LoginActivity.class);
        // onActivityResult matches request code 0 to reload the user, whatever resultCode the
        // login screen returns.
        startActivityForResult(intent,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0){//登录返回后重新获取用户信息
            // The user is reread regardless of resultCode, so a cancelled login leaves mLoginUser
            // null and the next confirm sends the user to login again.
            mLoginUser = new UserInfoDao(this).getCurrentLoginUser();
        }
    }

    /**
     * 返回按钮点击事件
     * @Description:  返回按钮点击事件
     */
    @OnClick({ R.id.act_back })
    public void btnActBackClick(View v) {
        finish();
    }

    @OnClick(R.id.btn_ok)
    public void btnBtnConfirmClick(View v) {
        // Checks run in order: login first, then the mQq text, then the amount. Only blank or
        // whitespace-only input is rejected; the values themselves are not validated here.
        if (mLoginUser == null)toNeedLogin();//登录再下单
        else if(TextUtils.isEmpty(mQq.getText().toString().trim()))showToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04aa\ufffd\ufffd\u05b5\ufffd\ufffdQQ\ufffd\ufffd\ufffd\ufffd");
        else if(TextUtils.isEmpty(mAmount.getText().toString().trim()))showToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05b5\ufffd\ufffd\ufffd\ufffd");
        else{
            getMsgCode();
        }
    }

    /**
     * 获取验证码
     * @Description: 获取验证码
     */
    private void getMsgCode(){
        Map<String, Object> mParams = new HashMap<String, Object>();
        // The login user name is passed as the phone for the code request.
        mParams.put("phone", mLoginUser.getUserName());
        mJs.request(RequestFactory.GETCODE, mParams, Map.class, new JsonService.OnResponseListener() {

            @Override
            public void onResponseSuccess(Object resp) {
                Map<String, Object> map = (Map<String, Object>) resp;
                // status and msg are read as text, so a numeric 0 and a string "0" both count as
                // success; a missing status becomes "null" and falls through to the toast.
                String status = map.get("status") + "";
                String msg = map.get("msg") + "";
                if (status.equals("0")) {// 发送验证码成功
                    // Each successful code request builds a new dialog and stores it in the dialog
                    // field, which checkMsgCode later closes.
                    dialog = new MyInputDialog(AnyBiActivity.this);
                    dialog.getDiaPos().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The positive button submits whatever is typed without closing the
                            // dialog; the dialog stays open when the top-up fails, so the code can
                            // be typed again.
                            checkMsgCode(dialog.getInputText());
                        }
                    });
                    dialog.getDiaNeg().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.disDialog();
                        }
                    });
                    dialog.showDialog();
                } else {
                    showToast(msg);
                }
            }

            @Override
            public void onResponseFailure(HttpException error, String msg) {}
        });
    }

    private void checkMsgCode(String code){
        Map<String, Object> params = new HashMap<String, Object>();
        // mQq and mAmount are sent as typed, not trimmed, together with the code under the key
        // safe.
        params.put("userId",mLoginUser.getUserId());
        params.put("phone",mLoginUser.getUserName());
        params.put("qq",mQq.getText().toString());
        params.put("amount",mAmount.getText().toString());
        params.put("safe",code);
        mJs.request(RequestFactory.QQBPAY, params, Map.class, new JsonService.OnResponseListener() {

            @Override
            public void onResponseSuccess(Object resp) {
                Map<String,Object> map = (Map<String, Object>) resp;
                String status = map.get("status") + "";
                String msg = map.get("msg") + "";
                if (status.equals("0")) {// 充值成功
                    //创建订单
                    dialog.disDialog();
                    Order order = new Order();
                    // Only the service type is set on this Order; the success screen gets no other
                    // order data.
                    order.setServiceType(ServiceType.AnyBi);
                    toSuccess(order);
                } else {
                    showToast(msg);
                }
            }

            @Override
            public void onResponseFailure(HttpException error, String msg) {
            }
        });
    }

    private void toSuccess(Order order){
        Intent intent = new Intent(this, PaymentSuccessActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
        // Finishing here means that going back from the success screen skips the filled-in form.
        finish();
    }

    private void initGames(){
        games = new ArrayList<Map<String,String>>();
        // Ten identical rows with a fixed icon URL and name; nothing from the server feeds this
        // grid.
        for(int i=0;i<10;i++){
            Map<String,String> map = new HashMap<String, String>();
            map.put("icon","http://img.joyiphone.net/Icon/2011-2/xlxezacd.png");
            map.put("name","\ufffd\ufffd\u016d\ufffd\ufffd\u0421\ufffd\ufffd");
            games.add(map);
        }
        MySimpleAdapter<Map<String,Object>> adapter = new MySimpleAdapter<Map<String, Object>>(this,games,R.layout.gv_games_item,
                new String[]{"icon","name"},new int[]{R.id.game_icon,R.id.game_name});
        gvGames.setAdapter(adapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id leaves both views as they are, so the starting visibility comes from the
        // layout.
        switch (checkedId){
            case R.id.btn_qqbi:
                qqb.setVisibility(View.VISIBLE);
                gvGames.setVisibility(View.GONE);
                break;
            case R.id.btn_gamebi:
                qqb.setVisibility(View.GONE);
                gvGames.setVisibility(View.VISIBLE);
                break;
        }
    }
}
