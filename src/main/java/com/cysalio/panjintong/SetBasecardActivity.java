/*
 * Binds a card by saving its number locally: the bind button trims the entered number and shows a
 * toast if it is empty. Otherwise it stores a BaseCard with that number and empty money through
 * xUtils DbUtils, then closes the screen.
 */
package com.cysalio.panjintong;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.entity.table.BaseCard;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 绑定基金卡
 */
@ContentView(R.layout.activity_set_basard)
public class SetBasecardActivity extends AbActivity {
    @ViewInject(R.id.act_back)
    private ImageView ivBack;
    @ViewInject(R.id.act_title)
    private TextView actTitle;
    @ViewInject(R.id.et_cardnum)
    private EditText etCardNum; //卡号
    @ViewInject(R.id.btn_get_msg_pw)
    private Button mBtnGetMsg;  //获取动态密码
    @ViewInject(R.id.et_dynamic_pw)
    private EditText etDynamicPw;  //动态密码
    @ViewInject(R.id.btn_bound)
    private Button mBtnBound;   //绑定
    private DbUtils db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        // The database helper is created after view injection, so the click handlers below can
        // rely on db being set.
        db = DbUtils.create(this);
        actTitle.setText(getString(R.string.basard_setting));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetBasecardActivity.this.finish();
            }
        });


        mBtnBound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardnum = SetBasecardActivity.this.etCardNum.getText().toString().trim();
                // A number made only of spaces becomes empty after trim and is rejected here.
                if (cardnum.equals("")) {
                    showToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                } else {
                    BaseCard card = new BaseCard();
                    card.setCardNum(cardnum);
                    card.setMoney("");
                    try {
                        // If the save fails, the stack trace is printed and the screen stays open,
                        // so the user can try again.
                        db.save(card);
                        SetBasecardActivity.this.finish();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
