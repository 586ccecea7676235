/*
 * Bridges calls from a web page into native payment screens, keeping one Order that every bridge
 * method fills in. paymentRequest and paymentRequestFilm record the order id and pay types, then
 * ask the server to verify the order; when the reply code is 0, the server's amount and user id
 * are stored and handler opens the confirmation screen with the order. paymentRequestAliPay
 * reports a payment result: it may update the order's service type or voucher id, shows a toast,
 * and two seconds later handlerVo opens a result screen and finishes the hosting activity. Both
 * handlers are built with this object, so the screen changes run on the thread that built it.
 */
package com.lorvitro.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.sopaylife.order.Order_ChargeActivity;
import com.lorvitro.sopaylife.order.Order_VoucherActivity;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.exception.HttpException;
import com.cysalio.panjintong.PaymentConfirmActivity;
import com.cysalio.panjintong.PaymentSuccessActivity;

import java.util.HashMap;
import java.util.Map;

public class WebAppInterface {

    /**
     * Must be an Activity, because handlerVo casts it to finish the screen after navigating.
     */
    private Context mContext;
    private JsonService js;
    /**
     * One order shared by every bridge call and read by both handlers when they fire; the
     * constructor gives it the platform url.
     */
    private Order order;
    /**
     * Message codes for handlerVo: 1 and 2 open the success screen, and 4 and 5 open the recharge
     * or voucher list.
     */
    public static final int PAY_NORMAL = 1;
    public static final int PAY_SHOP = 2;
    public static final int PAY_GIVEUP_PREPAID_RECHARGE = 4;
    public static final int PAY_GIVEUP_PREFERENTIAL_VOLUME = 5;
    /**
     * Set only when a successful result arrives for business id "2"; it is passed to the success
     * screen as "voucherId" and stays null otherwise.
     */
    private String vocherId;

    public WebAppInterface(Context c, String url) {
        mContext = c;
        js = new JsonService(mContext);
        order = new Order();
        order.setPlatUrl(url);
    }

    /**
     * @param userNo 用户号码
     * @param type   支付方式，以逗号分隔，格式如：“0,1”
     */
    @JavascriptInterface
    public void paymentRequest(String userNo, String seriNum, String money, String type) {
        Log.i("aaa", "userNo=" + userNo + ";" + seriNum + ";" + money + ";" + type);
        // A type such as "0,1" becomes {"0","1"} on the order, while the raw string is still sent
        // to the server as paytype.
        String[] payType = type.split(",");
        order.setCount(1);
        order.setOrderId(seriNum);
        // userNo and money are only logged; the price comes from the server reply in checkOrder.
        order.setServiceType(ServiceType.Lottery);
        order.setPayType(payType);
        checkOrder(type);
    }

    @JavascriptInterface
    public void paymentRequestFilm(String seriNum) {
        Log.i("aaaa", "seriNum:" + seriNum);
        order.setCount(1);
        order.setOrderId(seriNum);
        order.setServiceType(ServiceType.Cinemacket);
        // This fixed list matches the "0,1,2,4" string sent to the server on the next line.
        order.setPayType(new String[]{"0", "1", "2", "4"});
        checkOrderFilm("0,1,2,4");
    }

    /**
     * @param orderId    订单号
     * @param vocherId   代金券ID
     * @param businessId 业务类型   2 优惠券   4  燃气 5 充值 6 彩票 7 anybi    8 电影票   shop 商品
     * @param status     支付状态
     */
    @JavascriptInterface
    public void paymentRequestAliPay(String orderId, String vocherId, String businessId, String status) {
        Log.i("aaa", "orderId:" + orderId + ";vocherId" + vocherId + ";status" + status);
        // Statuses "1" and "3" both schedule message 1 (success screen), and "4" and "5" schedule
        // the matching give-up screens. Any other status only shows a toast and does not navigate.
        if (status.equals("1")) {
            Toast.makeText(mContext, "\u05a7\ufffd\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();
            // Business id "2" replaces the order id and keeps the voucher id but leaves the
            // service type as it was; the other known ids only change the service type, and
            // unknown ids leave the order untouched.
            if (businessId.equals("2")) {
                order.setOrderId(orderId);
                this.vocherId = vocherId;
            } else if (businessId.equals("4")) {
                order.setServiceType(ServiceType.Watelegas);
            } else if (businessId.equals("6")) {
                order.setServiceType(ServiceType.Lottery);
            } else if (businessId.equals("5")) {
                order.setServiceType(ServiceType.Charge);
            } else if (businessId.equals("7")) {
                order.setServiceType(ServiceType.AnyBi);
            } else if (businessId.equals("8")) {
                order.setServiceType(ServiceType.Cinemacket);
            } else if (businessId.equals("shop")) {
                order.setServiceType(ServiceType.Good);
            }
            // The two-second delay lets the toast show before the hosting activity is finished.
            handlerVo.sendEmptyMessageDelayed(1, 2000);
        } else if (status.equals("3")) {
            Toast.makeText(mContext, "\u05a7\ufffd\ufffd\u0221\ufffd\ufffd", Toast.LENGTH_SHORT).show();
            handlerVo.sendEmptyMessageDelayed(1, 2000);
        } else if (status.equals("4")) {
            Toast.makeText(mContext, "\ufffd\ufffd\ufffd\ufffd\u05a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
            handlerVo.sendEmptyMessageDelayed(4, 2000);
        } else if (status.equals("5")) {
            Toast.makeText(mContext, "\ufffd\ufffd\ufffd\ufffd\u05a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
            handlerVo.sendEmptyMessageDelayed(5, 2000);
        } else {
            Toast.makeText(mContext, "\u05a7\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 电影订单
     */
    private void checkOrderFilm(String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderNumber", order.getOrderId());
        params.put("paytype", type);
        js.setShowingDialog(true);
        js.request(RequestFactory.FILM_DDYZ, params, Map.class, new JsonService.OnResponseListener() {
            @Override
            public void onResponseSuccess(Object result) {
                Map<String, Object> map_det = (Map<String, Object>) result;
                // The code is compared as text, so it matches only when its string form is exactly
                // "0".
                if (("" + map_det.get("code")).equals("0")) {
                    double money = 0;
                    try {
                        // A missing money value becomes the text "null", which fails to parse, so
                        // the price stays 0.
                        money = Double.parseDouble("" + map_det.get("money"));
                    } catch (NumberFormatException e) {
                    }
                    order.setPrice(money);
                    order.setUserNum("" + map_det.get("userid"));
                    // Unlike checkOrder, the film flow replaces the order id with the id returned
                    // by the server.
                    order.setOrderId(("" + map_det.get("orderid")));
                    handler.sendEmptyMessage(0);
                } else {
                    Toast.makeText(mContext, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05a4\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onResponseFailure(HttpException error, String msg) {

            }
        });
    }

    private void checkOrder(String formatSaveMoney) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("serilNumber", order.getOrderId());
        params.put("paytype", formatSaveMoney);
        js.setShowingDialog(true);
        js.request(RequestFactory.DDYZ, params, Map.class, new JsonService.OnResponseListener() {
            @Override
            public void onResponseSuccess(Object result) {
                Map<String, Object> map_det = (Map<String, Object>) result;
                if (("" + map_det.get("code")).equals("0")) {
                    double money = 0;
                    try {
                        money = Double.parseDouble("" + map_det.get("money"));
                    } catch (NumberFormatException e) {
                    }
                    order.setPrice(money);
                    order.setUserNum("" + map_det.get("userid"));
                    handler.sendEmptyMessage(0);
                } else {
                    Toast.makeText(mContext, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05a4\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(HttpException error, String msg) {

            }
        });
    }


    /**
     * Ignores the message code and always opens the confirmation screen with the current order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(mContext, PaymentConfirmActivity.class);
            intent.putExtra("order", order);
            mContext.startActivity(intent);
        }
    };

    /**
     * Chooses the next screen from msg.what and always finishes the hosting activity afterwards.
     */
    private Handler handlerVo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PAY_GIVEUP_PREPAID_RECHARGE) {
                Intent intent = new Intent(mContext, Order_ChargeActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            } else if (msg.what == PAY_GIVEUP_PREFERENTIAL_VOLUME) {
                Intent intent = new Intent(mContext, Order_VoucherActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            } else {
                Intent intent = new Intent(mContext, PaymentSuccessActivity.class);
                switch (msg.what) {
                    case PAY_NORMAL:
                        intent.putExtra("order", order);
                        break;
                    case PAY_SHOP:
                        // PAY_SHOP expects the sender to attach a serializable "orders" entry to
                        // the message data.
                        intent.putExtra("orders", msg.getData().getSerializable("orders"));
                        break;
                }
                // Tells the success screen which caller opened it; the voucher id is added even
                // when it is null.
                String flag = "webAppinteface";
                intent.putExtra("flag", flag);
                intent.putExtra("voucherId", vocherId);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            }
        }
    };
}
