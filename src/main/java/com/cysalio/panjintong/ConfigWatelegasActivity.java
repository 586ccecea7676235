/*
 * Confirms a water, electricity or gas payment and creates its order on the server. initView reads
 * the bill details from the intent extras, shows them, and stores the shared request fields in
 * params. The "wate" extra chooses the title and a click listener with a fixed project id and
 * subname. Each click builds a new request body through resetBodyParameters and posts it. On
 * success an Order is built from the returned orderId and the displayed price and passed to
 * WaPaymentConfirmActivity; with no orderId, the server's errMsg is shown instead. The three
 * branches differ only in the title, project id and subname.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 水电煤确认支付
 */
@ContentView(R.layout.activity_config_watelegas)
public class ConfigWatelegasActivity extends AbActivity {

    @ViewInject(R.id.act_title)//标题
    private TextView acTitle;

    @ViewInject(R.id.tv_price)//价格
    private TextView tv_price;
    @ViewInject(R.id.tv_customername)//客户名称
    private TextView tv_customername;
    @ViewInject(R.id.tv_company)//类别
    private TextView tv_company;
    @ViewInject(R.id.tv_account)//缴费户号
    private TextView tv_account;

    @ViewInject(R.id.btn_next)//下一步
    private Button sureBtn;

    /**
     * Taken from the intent with a default of 0; it is sent as order_price and also shown in
     * tv_price.
     */
    private Float money;


    private UserInfo loginUser;
    private JsonService js;

    private Map<String,Object> params;
    private RequestParams rparams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        params = new HashMap<String, Object>();
        // The userId of this user goes into both params and every request body, so a login is
        // expected before this screen opens.
        loginUser = new UserInfoDao(ConfigWatelegasActivity.this)
                .getCurrentLoginUser();
        js = new JsonService(ConfigWatelegasActivity.this);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        final String wate = intent.getStringExtra("wate");
        String company = intent.getStringExtra("company");
        // A missing extra gives 0, which shows as "￥0.0".
        money = intent.getFloatExtra("money",0);
        String customername = intent.getStringExtra("customername");
        String account = intent.getStringExtra("account");
        String cityid = intent.getStringExtra("cityid");
        String unitid = intent.getStringExtra("unitid");


        tv_customername.setText(StringUtil.setNameStar(customername));
        tv_company.setText(company);
        tv_account.setText(account);
        // Example: money 35.5 shows "￥35.5", and the success callbacks strip the sign from this
        // text again to get the price.
        tv_price.setText("￥"+money);

        // resetBodyParameters later reads cityid, unitid and account from this map, so these puts
        // must happen before any click.
        params.clear();
        params.put("userId",loginUser.getUserId());
        params.put("businessId","4");
        params.put("cityid",cityid);
        params.put("unitid",unitid);
        params.put("account",account);

        if (intent != null){

            // Only "water", "ele" and "coal" get a title and a click listener; any other value
            // leaves the button without one.
            if (wate.equals("water")){
                acTitle.setText("水费");
                sureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        params.put("projectid","c2670");
                        params.put("subname","水");
                        params.put("order_price",money);

                        // A new body on each click keeps repeated taps from piling up duplicate
                        // fields.
                        resetBodyParameters();
                        rparams.addBodyParameter("subname","水");
                        rparams.addBodyParameter("projectid","c2670");
                        // The float is sent as text, e.g. 35.5 becomes "35.5".
                        rparams.addBodyParameter("order_price",money+"");
                        js.requestPost(RequestFactory.TJDD, rparams, new JsonService.OnResponseListener() {
                            @Override
                            public void onResponseSuccess(Object obj) {
                                Order order = new Order();
                                // A missing orderId becomes "", which takes the error branch below
                                // instead of opening the payment screen.
                                Object rawOrderId = ((Map<String,Object>)obj).get("orderId");
                                String orderId = rawOrderId == null ? "" : "" + rawOrderId;
                                String price = tv_price.getText().toString();
                                // Removes a leading full-width or half-width yen sign, e.g.
                                // "￥35.5" becomes "35.5".
                                if (price.contains("￥")){price = price.substring(1);}
                                if (price.contains("¥")){price = price.substring(1);}
                                order.setOrderId(orderId);
                                try {
                                    // If the text does not parse, the price is simply not set on
                                    // the order.
                                    order.setPrice(Double.parseDouble(price));
                                } catch (NumberFormatException e) {
                                }
                                order.setServiceType(ServiceType.Watelegas);
                                // Payment types "1" and "4" are offered on the next screen.
                                String[] mpaytype = {"1", "4"};
                                order.setPayType(mpaytype);
                                order.setGoodsName(tv_company.getText().toString());

                                // The order moves on only with a non-empty orderId; otherwise the
                                // server's errMsg is shown and the screen stays.
                                if (!TextUtils.isEmpty(orderId)) {
                                    Intent mIntent = new Intent(ConfigWatelegasActivity.this,
                                            WaPaymentConfirmActivity.class);
                                    mIntent.putExtra("order", order);
                                    startActivity(mIntent);
                                } else {
                                    showToast(""
                                            + ((Map<String, Object>) obj).get("errMsg"));
                                }
                            }


                            @Override
                            public void onResponseFailure(HttpException error, String msg) {

                            }
                        });
                    }
                });
            }else if (wate.equals("ele")){
                // Same flow as the water branch, with the electricity project id and subname.
                acTitle.setText("电费");
                sureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        params.put("projectid","c2680");
                        params.put("subname","电");
                        params.put("order_price",money);

                        resetBodyParameters();
                        rparams.addBodyParameter("subname","电");
                        rparams.addBodyParameter("projectid","c2680");
                        rparams.addBodyParameter("order_price",money+"");
                        // Same success handling as the water branch: orderId check, price taken
                        // from tv_price, payment types "1" and "4".
                        js.requestPost(RequestFactory.TJDD, rparams, new JsonService.OnResponseListener() {
                            @Override
                            public void onResponseSuccess(Object obj) {
                                Order order = new Order();
                                Object rawOrderId = ((Map<String,Object>)obj).get("orderId");
                                String orderId = rawOrderId == null ? "" : "" + rawOrderId;
                                String price = tv_price.getText().toString();
                                if (price.contains("￥")){price = price.substring(1);}
                                if (price.contains("¥")){price = price.substring(1);}
                                order.setOrderId(orderId);
                                try {
                                    order.setPrice(Double.parseDouble(price));
                                } catch (NumberFormatException e) {
                                }
                                order.setServiceType(ServiceType.Watelegas);
                                String[] mpaytype = {"1", "4"};
                                order.setPayType(mpaytype);
                                order.setGoodsName(tv_company.getText().toString());

                                if (!TextUtils.isEmpty(orderId)) {
                                    Intent mIntent = new Intent(ConfigWatelegasActivity.this,
                                            WaPaymentConfirmActivity.class);
                                    mIntent.putExtra("order", order);
                                    startActivity(mIntent);
                                } else {
                                    showToast(""
                                            + ((Map<String, Object>) obj).get("errMsg"));
                                }
                            }


                            @Override
                            public void onResponseFailure(HttpException error, String msg) {

                            }
                        });
                    }
                });
            }else if (wate.equals("coal")){
                // Same flow again, with the gas project id and subname.
                acTitle.setText("煤气费");
                sureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        params.put("projectid","c2681");
                        params.put("subname","煤");
                        params.put("order_price",money);

                        resetBodyParameters();
                        rparams.addBodyParameter("subname","煤");
                        rparams.addBodyParameter("projectid","c2681");
                        rparams.addBodyParameter("order_price",money+"");
                        // Same success handling as the other two branches.
                        js.requestPost(RequestFactory.TJDD, rparams, new JsonService.OnResponseListener() {
                            @Override
                            public void onResponseSuccess(Object obj) {
                                Order order = new Order();
                                Object rawOrderId = ((Map<String,Object>)obj).get("orderId");
                                String orderId = rawOrderId == null ? "" : "" + rawOrderId;
                                String price = tv_price.getText().toString();
                                if (price.contains("￥")){price = price.substring(1);}
                                if (price.contains("¥")){price = price.substring(1);}
                                order.setOrderId(orderId);
                                try {
                                    order.setPrice(Double.parseDouble(price));
                                } catch (NumberFormatException e) {
                                }
                                order.setServiceType(ServiceType.Watelegas);
                                String[] mpaytype = {"1", "4"};
                                order.setPayType(mpaytype);
                                order.setGoodsName(tv_company.getText().toString());

                                if (!TextUtils.isEmpty(orderId)) {
                                    Intent mIntent = new Intent(ConfigWatelegasActivity.this,
                                            WaPaymentConfirmActivity.class);
                                    mIntent.putExtra("order", order);
                                    startActivity(mIntent);
                                } else {
                                    showToast(""
                                            + ((Map<String, Object>) obj).get("errMsg"));
                                }
                            }


                            @Override
                            public void onResponseFailure(HttpException error, String msg) {

                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * A new body on each click with the parameters shared by all three fee types. Project id,
     * subname and amount are added by the click.
     */
    private void resetBodyParameters() {
        // cityid, unitid and account come from params, which initView filled from the intent
        // extras.
        rparams = new RequestParams();
        rparams.addBodyParameter("userId",loginUser.getUserId());
        rparams.addBodyParameter("businessId","4");
        rparams.addBodyParameter("cityid",(String) params.get("cityid"));
        rparams.addBodyParameter("unitid",(String) params.get("unitid"));
        rparams.addBodyParameter("account",(String) params.get("account"));
    }

    /**
     * 返回图片点击事件
     */
    @OnClick(R.id.act_back)
    public void btnActBackClick(View v) {
        finish();
    }
}
