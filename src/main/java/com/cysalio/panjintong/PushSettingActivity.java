/*
 * Shows the push-notification settings screen, with one master switch and two sub-switches whose
 * states come from shared preferences in onCreate. The master switch starts or stops the Baidu
 * push service and enables or disables the sub-rows. Every switch change is sent to the server as
 * a single push type through setPushType. The push type packs the two sub-switches into one
 * number: 0 for neither, 1 for reminders only, 2 for recommendations only and 3 for both.
 * Preferences are written only when the server answers with status "0", so a failed request leaves
 * the stored settings as they were.
 */
package com.cysalio.panjintong;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lorvitro.view.MyTableView;
import com.lorvitro.view.model.BasicItem;
import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_push_setting)
public class PushSettingActivity extends AbActivity {

    @ViewInject(R.id.message_call_cb)
    private CheckBox cbCallMessage;// 消息pushMessage

    @ViewInject(R.id.top_title_tv)
    private TextView actTitle;// 标题

    @ViewInject(R.id.mTable_msg_setting)
    private MyTableView mTableMsgSetting;

    @ViewInject(R.id.mTable_sub_setting)
    private MyTableView mTableSubSetting;

    /**
     * Current states of the master switch and the two sub-switches. They are read from preferences
     * in onCreate, changed by the check listeners, and saved together after a successful
     * setPushType.
     */
    private boolean isPush ;
    private boolean isRemind ;// 代金券使用提醒
    private boolean isNoty;

    private boolean isChose = true;

    /**
     * Kept as fields so openPush and closePush can change the two sub-table rows after
     * createSubTableView has added them.
     */
    private BasicItem basicItem_1, basicItem_2;

    private JsonService js;

    private UserInfo loginUser;

	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // Preferences must be read before the tables are built, because the initial checked states
        // come from these fields, and so does the sub-rows' enabled state (from isPush).
        js = new JsonService(this);
        loginUser = new UserInfoDao(this).getCurrentLoginUser();
        isPush = SharePrefereceHelper.getInstance(this).isPush();
        isRemind = SharePrefereceHelper.getInstance(this).isPushRemind();
        isNoty = SharePrefereceHelper.getInstance(this).isPushNoty();
        actTitle.setText(getString(R.string.pussage_msg_setting));
        createTableView(isPush);
        createSubTableView(isRemind, isNoty);

        // Both tables are committed only after their items and listeners are set. openPush and
        // closePush repeat the same clearView, change, commit sequence to redraw the sub-table.
        mTableMsgSetting.commit();
        mTableSubSetting.commit();
    }

    @OnClick(2131362014)
    public void btnActBackClick(View v) {
        finish();
    }

    private void createTableView(boolean isChecked) {
        mTableMsgSetting.addBasicItem(new BasicItem(
                getString(R.string.pussage_msg_inform), true, isChecked));

        // This table has a single row at position 0. Turning it on starts push and requests type 3
        // (both sub-types). Turning it off stops push and requests type 0.
        mTableMsgSetting.setCheckListener(new MyTableView.CheckListener() {
            @Override
            public void onCheck(int position, boolean isChecked) {
                switch (position) {
                    case 0:
                        Log.i("aaaaa", isChecked + "---------------12checked89-----------------");
                        isPush = isChecked;
                        Log.i("aaaaa", isPush + "---------------123456789-----------------");
                        if (isChecked) {
                            openPush();
                            setPushType(3);
                        } else {
                            closePush();
                            setPushType(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Has the same effect as the master row's listener, but it is driven by the cbCallMessage
     * check box. It sets isPush from the box, then opens or closes push and sends type 3 or 0.
     */
    private void myChechBox() {
        boolean push_checked;
        if (cbCallMessage.isChecked()) {
            push_checked = true;
            isPush = true;
        } else {
            push_checked = false;
            isPush = false;
        }
        if (push_checked) {
            openPush();
            setPushType(3);
        } else {
            closePush();
            setPushType(0);
        }
    }

    private void createSubTableView(boolean isPushRemind, boolean isPushNoty) {
        basicItem_1 = new BasicItem(
                getString(R.string.pussage_voucher_status_), true, isPushRemind);
        basicItem_2 = new BasicItem(
                getString(R.string.pussage_msg_recommend), true, isPushNoty);
        // The sub-rows can be toggled only while the master switch is on.
        basicItem_1.setEnable(isPush);
        basicItem_2.setEnable(isPush);
        mTableSubSetting.addBasicItem(basicItem_1);
        mTableSubSetting.addBasicItem(basicItem_2);
        mTableSubSetting.setCheckListener(new MyTableView.CheckListener() {
            @Override
            public void onCheck(int position, boolean isChecked) {
                // The new type combines the changed row with the other row's current flag. For
                // example, turning reminders on while isNoty is false gives 1, and while isNoty is
                // true gives 3; turning them off while isNoty is true gives 2, otherwise 0.
                int push_type ;
                switch (position) {
                    case 0:
                        isRemind = isChecked;
                        if (isChecked) {
                            push_type = (isChecked && isNoty) ? 3 : 1;
                        } else {
                            push_type = (!isChecked && !isNoty) ? 0 : 2;
                        }
                        setPushType(push_type);
                        break;
                    // Mirrors case 0 for the recommendation row. Turning it on gives 2, or 3 if
                    // reminders are on. Turning it off gives 1 if reminders are on, otherwise 0.
                    case 1:
                        LogUtils.i("ISREMIND="+isRemind+";"+isChecked);
                        isNoty = isChecked;
                        if (isChecked) {
                            push_type = (isChecked && isRemind) ? 3 : 2;
                        } else {
                            push_type =  (!isChecked && !isRemind) ? 0 : 1;
                        }
                        setPushType(push_type);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Starts the Baidu push service, then enables and checks both sub-rows so the screen matches
     * the type 3 that both callers send right after.
     */
    private void openPush()
    {
        // 0: log in to the push service with an API key
        PushManager.startWork(getApplicationContext(),
                0,
                "YOUR_BAIDU_PUSH_API_KEY");

        mTableSubSetting.clearView();
        basicItem_1.setEnable(true);
        basicItem_1.setChecked(true);
        basicItem_2.setChecked(true);
        basicItem_2.setEnable(true);

        mTableSubSetting.commit();


    }

    /**
     * Stops the push service and disables both sub-rows. Their checked states are left unchanged,
     * and the callers then send type 0.
     */
    private void closePush()
    {
        PushManager.stopWork(getApplicationContext());

        mTableSubSetting.clearView();
        basicItem_1.setEnable(false);
        basicItem_2.setEnable(false);
        mTableSubSetting.commit();

    }

    /**
     * Sends the push type to the server. A logged-in user is identified by appUserId; otherwise
     * the device's push userId and channelId stored in preferences are sent instead.
     */
    private void setPushType(final int push_type){
        LogUtils.i("push_type="+push_type);
        Map<String,Object> param = new HashMap<>();
        param.put("pushType",push_type);
        if(null != loginUser){
            param.put("appUserId",loginUser.getUserId());
        }else{

            param.put("userId", SharePrefereceHelper.getInstance(this).getPushUserID());
            param.put("channelId", SharePrefereceHelper.getInstance(this).getPushChannelID());
        }
        js.request(RequestFactory.XXSZ,param,Map.class,new JsonService.OnResponseListener(){
            @Override
            public void onResponseSuccess(Object result) {
                Map<String,String> map = (Map<String,String>)result;
                // Concatenating with "" turns a missing status into "null". That is handled like
                // any other non-zero status, so nothing is saved.
                String status = "" + map.get("status");
                if(status.equals("0")){
                    // Decodes the type back into the two sub-flags so the saved pair matches what
                    // the server accepted; for example, type 1 saves remind true and noty false.
                    switch(push_type){
                        case 0:
                            isRemind = false;
                            isNoty = false;
                            break;
                        case 1:
                            isRemind = true;
                            isNoty = false;
                            break;
                        case 2:
                            isRemind = false;
                            isNoty = true;
                            break;
                        case 3:
                            isRemind = true;
                            isNoty = true;
                            break;
                        default:
                            break;
                    }
                    Log.i("aaaaa", "-----------=isPush=============" + isPush);
                    SharePrefereceHelper.getInstance(PushSettingActivity.this).setPush(isPush);
                	SharePrefereceHelper.getInstance(PushSettingActivity.this).setPushRemind(isRemind);
                	SharePrefereceHelper.getInstance(PushSettingActivity.this).setPushNoty(isNoty);
                }
            }

            // On failure nothing is saved. Flags the listeners already changed stay changed in
            // memory only.
            @Override
            public void onResponseFailure(HttpException error, String errMsg) {
            }
        });
    }

}
