/*
 * Posts a rated comment about a shop for the logged-in user. The score label follows the rating
 * bar as it moves. btnSubmitClick needs at least one whole star and non-empty text. It sends the
 * shop id with level, text, average cost and the anonymous flag. Only when status is "1" does it
 * build a CommentInfo from the typed values and the server's commentDate.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.CommentInfo;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 发表评论: stars, average cost and text about a shop (extra "shopId") for the logged-in user,
 * sent as param=36 (FBDP). On success the new comment goes back to the caller as the Serializable
 * extra "comment" with result code 1.
 */
@ContentView(R.layout.activity_release_comment)
public class ReleaseCommentActivity extends AbActivity {
	@ViewInject(R.id.act_title)
	private TextView actTitle;
	@ViewInject(R.id.client_comment_rb)
	private RatingBar rbLevel;
	@ViewInject(R.id.client_comment_mark)
	private TextView tvMark;
	@ViewInject(R.id.edit_aver_cost)
	private EditText etAvgCost;
	@ViewInject(R.id.client_comment_edit)
	private EditText etContent;
	@ViewInject(R.id.client_comment_switch)
	private CompoundButton cbAnonymous;

	/**
	 * Read once in onCreate. Submitting uses it for the user id and the shown name, so a user must
	 * be logged in before this screen opens.
	 */
	private UserInfo loginUser;
	private JsonService js;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		actTitle.setText(R.string.release_comment);
		js = new JsonService(this);
		loginUser = new UserInfoDao(this).getCurrentLoginUser();
		rbLevel.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
				// The label shows the rating cut to a whole number, so 3.5 shows "3分".
				tvMark.setText((int) rating + "分");
			}
		});
	}

	@OnClick(R.id.client_comment_submit)
	public void btnSubmitClick(View v) {
		// Same truncation as the label, so a rating of 0.5 counts as 0 and is refused below.
		final int level = (int) rbLevel.getRating();
		final String content = etContent.getText().toString().trim();
		if (level < 1) {
			showToast("请先评分");
			return;
		}
		if (TextUtils.isEmpty(content)) {
			showToast("请填写评论内容");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", loginUser.getUserId());
		params.put("shopId", getIntent().getStringExtra("shopId"));
		params.put("commentLevel", level);
		params.put("commentContent", content);
		// Average cost is sent as typed text, may be empty, and gets no number check.
		params.put("avgPrice", etAvgCost.getText().toString().trim());
		// The switch state goes out as "1" for anonymous and "0" otherwise.
		params.put("anonymous", cbAnonymous.isChecked() ? "1" : "0");
		js.request(RequestFactory.FBDP, params, Map.class, new JsonService.OnResponseListener() {
			@Override
			public void onResponseSuccess(Object result) {
				Map<?, ?> map = (Map<?, ?>) result;
				// Success here is status "1", unlike the login and address calls, which use "0".
				if (!"1".equals("" + map.get("status"))) {
					showToast("" + map.get("msg"));
					return;
				}
				CommentInfo comment = new CommentInfo();
				// The returned comment shows 匿名用户 when the switch is on, otherwise the login
				// user's name.
				comment.setReUser(cbAnonymous.isChecked() ? "匿名用户" : loginUser.getUserName());
				comment.setReContent(content);
				comment.setRbValue("" + level);
				comment.setReTime("" + map.get("commentDate"));
				Intent data = new Intent();
				data.putExtra("comment", comment);
				setResult(1, data);
				finish();
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {
				// Failures show the message given by JsonService and keep the form open for
				// another try.
				showToast(msg);
			}
		});
	}

	@OnClick(R.id.act_back)
	public void btnActBackClick(View v) {
		finish();
	}
}
