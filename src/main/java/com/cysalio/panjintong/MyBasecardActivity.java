/*
 * Manages a single base bank card stored locally: it reads every BaseCard row through DbUtils and
 * uses only the first. The screen switches between a card panel with a delete action and a button
 * that opens SetBasecardActivity. The card list is reloaded in onCreate, in onResume and after a
 * delete, so the view follows the table when that screen returns. Delete asks for confirmation,
 * removes the first card, then refreshes.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.entity.table.BaseCard;
import com.lorvitro.view.MyDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 
 * 我的基础银行卡
 * 
 */
@ContentView(R.layout.activity_basard_manager)
public class MyBasecardActivity extends AbActivity {

	@ViewInject(R.id.act_title)
	private TextView actTitle;
	@ViewInject(R.id.tv_delete)
	private TextView tvDelete;
	@ViewInject(R.id.act_back)
	private ImageView ivBack;
	@ViewInject(R.id.card_info)
	private RelativeLayout layoutInfo;
	@ViewInject(R.id.tv_basard_num)
	private TextView tvBasardNum;
	@ViewInject(R.id.tv_balance)
	private TextView tvBalance;
	@ViewInject(R.id.act_subtitle)
	private TextView actSubtitle;
	@ViewInject(R.id.btn_click2set)
	private Button btnClick2Set;
	private DbUtils db;
	/**
	 * Filled by getCardInfo2RefView. The first entry is the one shown and the one deleted.
	 */
	private List<BaseCard> cards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		actTitle.setText(getString(R.string.user_base_card));
		db = DbUtils.create(this);
		ivBack.setOnClickListener(new View.OnClickListener() { // 返回
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		btnClick2Set.setOnClickListener(new View.OnClickListener() { // 设置基础银行卡
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(
								MyBasecardActivity.this,
								SetBasecardActivity.class), 0);
					}
				});
		tvDelete.setOnClickListener(new View.OnClickListener() { // 删除基础银行卡 提示思考
					@Override
					public void onClick(View v) {
						// Guards showDelDialog, which reads cards.get(0) and would fail on an
						// empty list.
						if (cards == null || cards.size() == 0)
							return;
						showDelDialog();
					}
				});
		// onResume refreshes again right after onCreate, so the first start loads the cards twice.
		getCardInfo2RefView();
	}

	/**
	 * 显示提示删除卡片的Dialog 思考三思而行
	 */
	private void showDelDialog() { 
		final MyDialog dialog = new MyDialog(MyBasecardActivity.this);
		dialog.setDiaMessage("   \ufffd\ufffd\u0237\ufffd\ufffd\u04aa\u027e\ufffd\ufffd\u01f0\ufffd\ufffd\n\ufffd\ufffd\ufffd\ufffd\ufffd\u0163\ufffd"
				+ cards.get(0).getCardNum() + "\ufffd\ufffd");
		dialog.setNegText(getString(R.string.basard_think_again));
		dialog.setPosText(getString(R.string.basard_confirm_del));
		dialog.getDiaNeg().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getDiaPos().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// On DbException the error is only printed and the view refreshes anyway, so
					// the card stays on screen.
					db.delete(cards.get(0));
				} catch (DbException e) {
					e.printStackTrace();
				}
				getCardInfo2RefView();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 获取银行基础卡信息 刷新UI
	 */
	private void getCardInfo2RefView() {
		try {
			// If findAll throws, cards keeps its previous value. A null or empty list is shown as
			// having no card.
			cards = db.findAll(BaseCard.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (cards != null && cards.size() > 0) { // 有基础银行卡
			btnClick2Set.setVisibility(View.GONE);
			layoutInfo.setVisibility(View.VISIBLE);
			tvDelete.setVisibility(View.VISIBLE);
			actSubtitle.setVisibility(View.GONE);
			// Only the first card is shown, even when the table holds more than one.
			tvBasardNum.setText(cards.get(0).getCardNum());
			tvBalance.setText(cards.get(0).getMoney());
		} else { // 无基础银行卡
			btnClick2Set.setVisibility(View.VISIBLE);
			layoutInfo.setVisibility(View.GONE);
			tvDelete.setVisibility(View.GONE);
			actSubtitle.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.i("onResume");
		// This refresh also covers returning from SetBasecardActivity, whose result code is not
		// read.
		getCardInfo2RefView(); // 刷新UI
	}
}
