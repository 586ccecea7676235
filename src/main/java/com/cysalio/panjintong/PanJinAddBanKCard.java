/*
 * Lists the bank cards bound to a user, and leads either to adding a card or to viewing one card's
 * details. onCreate reads userId and bangFlag from the launching intent and sends the card query.
 * The response handler picks which of two layouts is visible: the card list when cards exist, or
 * the add-card area when none do. The add-card button then reads that visibility as its state, so
 * a new binding can start only after an empty result. Bank logos are found by matching each card's
 * bank code against drawable resource names, and a broadcast with action "finish" can close the
 * screen from elsewhere.
 */
package com.cysalio.panjintong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lorvitro.utils.JsonService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_add_unionpay_card_pockage)
public class PanJinAddBanKCard extends Activity {

    @ViewInject(R.id.ll_addbankcard_return_id)
    private LinearLayout imageViewReturn;
    private SimpleAdapter adapter = null;
    /**
     * This map is overwritten for every card in the response loop, so after a load it holds only
     * the last card's id, phone and number halves.
     */
    private Map<String, Object> bankMap = new HashMap<String, Object>();
    @ViewInject(R.id.bank_message_lv)
    private ListView bankMsgLv;
    @ViewInject(R.id.bank_message_rl)
    private RelativeLayout relativeLayout;
    @ViewInject(R.id.bank_card_img_rl_id)
    private RelativeLayout reLayout;
    private JsonService js = null;
    private Map<String, Object> findUserBankParams = null;
    private String message = "";
    private String userId = "";
    private String userPhone = "";
    private String uId = "";
    private String userName = "";
    private List<Map<String, Object>> bankDataLists = null;
    /**
     * Read from the "bangFlag" extra. When it is 1, leaving by the return button or the back key
     * opens MainActivity before finishing, and the value is also passed on to BankCardDetails.
     */
    private int bangFlag = 0;
    private int backFlag = 0;
    /**
     * Registered for action "finish" in onCreate. It closes the screen only when the int extra
     * "bangCardSuccess" is 5, so a "finish" broadcast with any other value, or none, is ignored
     * here.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("bangCardSuccess", 0) == 5) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        registeBroadcast();
        // Every view field and the click handler below depend on this injection having run, so no
        // view may be touched before this line.
        ViewUtils.inject(this);
        // js must be created before getBankDataLists is called, because that method uses it.
        // Swapping this line with the call would raise a NullPointerException that the method's
        // catch only prints.
        js = new JsonService(this);
        Intent intentBank = getIntent();
        userId = intentBank.getStringExtra("userId");
        bangFlag = intentBank.getIntExtra("bangFlag", 0);
        getBankDataLists(userId);
        userPhone = intentBank.getStringExtra("userPhone");
        Log.i("aaaaa", "============000============" + userId);
    }

    @SuppressLint("NewApi")
    @OnClick({R.id.ll_addbankcard_return_id, R.id.add_bank_card_number_ib})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.ll_addbankcard_return_id:
                // When either flag is 1, MainActivity is started before this screen finishes.
                // Otherwise the screen just finishes and the previous activity on the back stack
                // shows again.
                if (bangFlag == 1 || backFlag == 1) {
                    Intent intent1 = new Intent(this, MainActivity.class);
                    startActivity(intent1);
                }
                finish();
                break;
            case R.id.add_bank_card_number_ib:
                // reLayout is made visible only when the card query returned no cards, so its
                // visibility stands for "no card bound yet". When the list is shown instead, a
                // dialog that cannot be cancelled and has a single dismiss button refuses a second
                // binding.
                if (reLayout.getVisibility() == reLayout.VISIBLE) {
                    Intent intent = new Intent(this, PanjinAddBankCardTwo.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialog.setCancelable(false);
                    dialog.setMessage("您已绑卡、不能连续绑定!");
                    dialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A fresh array is built on each call. The order matters because getBankImageId returns a
     * position in this array and callers index the same array with it; for example, bank_icbc sits
     * at index 20.
     */
    private int[] initBankImages() {
        int[] bankImgs = {
                R.drawable.bank_abc,// 农业银行
                R.drawable.bank_bcom,// 交通银行
                R.drawable.bank_bea,// 东亚银行
                R.drawable.bank_bjrcb,// 北京农村商业银行
                R.drawable.bank_bccb,// 北京银行
                R.drawable.bank_boc, // 中国银行
                R.drawable.bank_cbhb,// 渤海银行
                R.drawable.bank_ccb,// 建设银行
                R.drawable.bank_ceb, // 光大银行
                R.drawable.bank_cib, // 兴业银行
                R.drawable.bank_citic,// 中信银行
                R.drawable.bank_cmb,// 招商银行
                R.drawable.bank_cmbc,// 民生银行
                R.drawable.bank_czb, // 浙商银行
                R.drawable.bank_gdb, // 广发银行
                R.drawable.bank_gzcb,// 广州市商业银行
                R.drawable.bank_gzrcc,// 广州市农村信用社
                R.drawable.bank_hsb, // 徽商银行
                R.drawable.bank_hxb, // 华夏银行
                R.drawable.bank_hzb, // 杭州银行
                R.drawable.bank_icbc,// 工商银行
                R.drawable.bank_nbcb,// 宁波银行
                R.drawable.bank_njcb,// 南京银行
                R.drawable.bank_pab, // 平安银行
                R.drawable.bank_post, // 邮储银行
                R.drawable.bank_sdb, // 深发银行
                R.drawable.bank_shb, // 上海银行
                R.drawable.bank_shrcc,// 上海农村商业银行
                R.drawable.bank_spdb // 浦发银行
        };
        return bankImgs;
    }

    // 银行logo
    private int getBankImageId(String bankName) {
        // This is the default when no drawable name matches, so an unknown bank code falls back to
        // the first logo, bank_abc.
        int listIndex = 0;
        int[] bankImgs = initBankImages();
        View view = new View(this);
        for (int i = 0; i < bankImgs.length; i++) {
            int bankId = bankImgs[i];
            String bankResourceName = view.getResources().getResourceName(
                    bankId);
            // Resource names have the form "package:drawable/bank_icbc". Splitting on "_" leaves
            // the bank part at index 1, so the code "ICBC" matches case-insensitively at i = 20.
            String[] arrBank = bankResourceName.split("[_]");

            if (bankName.equalsIgnoreCase(arrBank[1])) {
                listIndex = i;
                break;
            }
        }
        return listIndex;
    }

    /**
     * Sends a "get_card_query" request whose jsonStr parameter carries {"user_id": userId}, then
     * fills the screen from the reply map in the listener below.
     */
    public void getBankDataLists(final String userId) {
        Log.e("aaaaa", userId + "==userId==");
        try {
            findUserBankParams = new HashMap<String, Object>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            findUserBankParams.put("marked", "get_card_query");
            findUserBankParams.put("jsonStr", jsonObject.toString());
            js.httpRequest_old(0, "http://203.0.113.10:19003/supayservice/YeePayBankCard",
                    findUserBankParams, Map.class,
                    new JsonService.OnResponseListener() {

                        @Override
                        public void onResponseSuccess(Object map) {
                            String resultCode = ((Map) map).get("return_code") + "";
                            // Only return code "0000" changes the screen. Any other code leaves
                            // both layouts as they were and shows no message.
                            if (resultCode.equals("0000")) {
                                List<Map<String, Object>> bankList = (List<Map<String, Object>>) ((Map) map)
                                        .get("list");

                                Log.i("aaaaa", "===============aadf================" + (bankList != null ? bankList.size() : 0));
                                // A null or empty list takes the else branch, which shows the
                                // add-card area and a toast asking the user to bind a card.
                                if (bankList != null && bankList.size() > 0) {
                                    // uId and userName are taken from the first card. userName is
                                    // then overwritten for each card in the loop, so it ends up as
                                    // the last card's owner.
                                    uId = ((Map) bankList.get(0)).get("cert_no") + "";
                                    userName = ((Map) bankList.get(0)).get("owner") + "";
                                    relativeLayout.setVisibility(View.VISIBLE);
                                    reLayout.setVisibility(View.GONE);
                                    final List<Map<String, Object>> bankMessageDataList = new ArrayList<Map<String, Object>>();
                                    for (int i = 0; i < bankList.size(); i++) {
                                        Map<String, Object> bankParams = new HashMap<String, Object>();
                                        String bankType = ((Map) bankList.get(i)).get("card_type") + "";
                                        // card_type "2" is labelled as a credit card and "1" as a
                                        // debit card. Any other value leaves no cardType key in
                                        // the row.
                                        if (bankType.equals("2")) {
                                            bankParams.put("cardType", "信用卡");
                                        } else if (bankType.equals("1")) {
                                            bankParams.put("cardType", "借记卡");
                                        }
                                        userName = ((Map) bankList.get(i)).get("owner") + "";
                                        String cardId = ((Map) bankList.get(i)).get("card_id") + "";
                                        String phone = ((Map) bankList.get(i)).get("phone") + "";
                                        // Unlike the fields around it, bank_name is read with
                                        // toString(). A missing bank_name therefore throws a
                                        // NullPointerException instead of becoming the text
                                        // "null", as the + "" reads do.
                                        String bankName = ((Map) bankList.get(i)).get("bank_name").toString();
                                        String bankCode = ((Map) bankList.get(i)).get("bank_code") + "";
                                        Log.e("aaaaa", "-------=====" + getBankImageId(bankCode) + "---" + bankCode);
                                        // The logo is chosen by bank_code, not bank_name.
                                        bankParams.put("bankImage", initBankImages()[getBankImageId(bankCode)]);
                                        // card_no is split into its two halves, which fill the
                                        // start and end number views. For example, "6222****#1234"
                                        // gives "6222****" and "1234".
                                        String cardHead = getBankCardNum(((Map) bankList.get(i)).get("card_no") + "")[0];
                                        String cardEnd = getBankCardNum(((Map) bankList.get(i)).get("card_no") + "")[1];
                                        bankParams.put("panH", cardHead);
                                        bankParams.put("panE", cardEnd);
                                        bankParams.put("bankName", bankName);
                                        bankParams.put("cardId", cardId);
                                        bankParams.put("phone", phone);
                                        bankMap.put("cardId", cardId);
                                        bankMap.put("userPhone", phone);
                                        bankMap.put("cardNoH", cardHead);
                                        bankMap.put("cardNoE", cardEnd);
                                        bankMessageDataList.add(bankParams);
                                    }
                                    // The key array maps in order onto the row's view ids. Each
                                    // row also holds "phone", which is not shown but is read by
                                    // the click handler.
                                    adapter = new SimpleAdapter(PanJinAddBanKCard.this, bankMessageDataList,
                                            R.layout.bank_message_activity, new String[]{"bankImage",
                                            "cardType", "panH", "panE", "bankName", "cardId"},
                                            new int[]{R.id.bank_img_iv, R.id.bank_type_tv, R.id.bank_number_tv_start,
                                                    R.id.bank_number_tv_end, R.id.bangcard_bank_name_tv, R.id.bangcard_bank_card_id_tv});
                                    bankMsgLv.setAdapter(adapter);
                                    bankMsgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent,
                                                                View view, int position, long id) {
                                            // Values are read from the tapped row in
                                            // bankMessageDataList, not from bankMap, so each row
                                            // opens the details of its own card.
                                            String cardId = ((Map) bankMessageDataList.get(position)).get("cardId") + "";
                                            String cardNoHead = ((Map) bankMessageDataList.get(position)).get("panH") + "";
                                            String cardNoEnd = ((Map) bankMessageDataList.get(position)).get("panE") + "";
                                            String userPhone = ((Map) bankMessageDataList.get(position)).get("phone") + "";
                                            Intent intent = new Intent(PanJinAddBanKCard.this, BankCardDetails.class);
                                            intent.putExtra("userId", userId);
                                            intent.putExtra("cardId", cardId);
                                            intent.putExtra("userPhone", userPhone);
                                            Log.i("aaaaa", userPhone + "===========pn=======");
                                            intent.putExtra("cardNoH", cardNoHead);
                                            intent.putExtra("cardNoE", cardNoEnd);
                                            intent.putExtra("bangFlag", bangFlag);
                                            startActivity(intent);
                                        }
                                    });

                                } else {
                                    Log.i("aaaaa", "===================pabk==========2======================");
                                    reLayout.setVisibility(View.VISIBLE);
                                    relativeLayout.setVisibility(View.GONE);
                                    Toast.makeText(PanJinAddBanKCard.this, "该手机号未绑定市民卡请绑定!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onResponseFailure(HttpException error, String msg) {
                            // A failed request shows the listener's message and leaves both
                            // layouts unchanged.
                            Toast.makeText(PanJinAddBanKCard.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // card numbers arrive as "head#end"
    private String[] getBankCardNum(String cardNum) {
        // cardNum must contain "#". Without one, split returns a single element and reading index
        // 1 throws ArrayIndexOutOfBoundsException; any parts after a second "#" are dropped.
        String[] bankCardNum = new String[2];
        String[] bankCard = cardNum.split("#");
        String numStart = bankCard[0];
        String numEnd = bankCard[1];
        bankCardNum[0] = numStart;
        bankCardNum[1] = numEnd;
        return bankCardNum;
    }

    private void registeBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // PanJinRealNameAuthentication registers the same action with a different extra test, so a
        // single "finish" broadcast may close either screen, both or neither, depending on its
        // extras.
        intentFilter.addAction("finish");
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate. Without it, the receiver would stay
        // registered after the activity is destroyed.
        unregisterReceiver(myReceiver);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event is consumed by returning true, but only the first ACTION_DOWN with
        // a repeat count of 0 acts, so a held key or the ACTION_UP cannot finish the screen twice.
        // Unlike the return button, only bangFlag is checked here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if (bangFlag == 1) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
