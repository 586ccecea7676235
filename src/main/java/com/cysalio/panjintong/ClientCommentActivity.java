/*
 * Shows the rating summary and a paged list of comments for a shop or coupon, all loaded from the
 * server, and lets a logged-in user add a comment. onCreate reads the extras, builds the request
 * parameters and asks for page 1. That first response (loadMore false) fills the average rating
 * and the per-star bars, and every response appends its rows to vClientCommentList. currentPage is
 * shared by the first load, the footer load-more and the failure rollback. A comment returned by
 * ReleaseCommentActivity is appended locally and kept in extComment, which makes finish report
 * result 1 to the caller.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.MySimpleAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.CommentInfo;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看评论信息界面
 */
@ContentView(R.layout.activity_client_comment)
public class ClientCommentActivity extends AbActivity implements
        AbPullToRefreshView.OnFooterLoadListener {

    @ViewInject(R.id.v_cc_avg_rb_value)
    private TextView vAvgRbValue;
    @ViewInject(R.id.v_cc_rb)
    private RatingBar vRb;
    @ViewInject(R.id.v_cc_count)
    private TextView vAllCount;
    @ViewInject(R.id.v_cc_more_lv)
    private ListView vClientCommentLv;
    /**
     * All five star bars get the same maximum, the total count, so each bar's fill shows that
     * level's share of all comments.
     */
    @ViewInject(R.id.star_five_pb)
    private ProgressBar pb_five_star;
    @ViewInject(R.id.star_four_pb)
    private ProgressBar pb_four_star;
    @ViewInject(R.id.star_three_pb)
    private ProgressBar pb_three_star;
    @ViewInject(R.id.star_two_pb)
    private ProgressBar pb_two_star;
    @ViewInject(R.id.star_one_pb)
    private ProgressBar pb_one_star;
    @ViewInject(R.id.star_five_count)
    private TextView tv_five_count;
    @ViewInject(R.id.star_four_count)
    private TextView tv_four_count;
    @ViewInject(R.id.star_three_count)
    private TextView tv_three_count;
    @ViewInject(R.id.star_two_count)
    private TextView tv_two_count;
    @ViewInject(R.id.star_one_count)
    private TextView tv_one_count;
    @ViewInject(R.id.act_title)
    private TextView actTitle;

    @ViewInject(R.id.add_comment)
    private TextView addComment;

    /**
     * Created on the first refresh and bound to vClientCommentList itself, so later changes to
     * that list only need notifyDataSetChanged.
     */
    private MySimpleAdapter<CommentInfo> vCCAdpt;
    private List<CommentInfo> vClientCommentList;

    private Map<String, Object> params;
    private JsonService js;

    // 刷新和加载相关
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mPullRefreshView;

    /**
     * Starts at 0. initReqParams raises it to 1 for the first request, onFooterLoad raises it
     * before each further page, and a failed request lowers it again so the next load retries the
     * same page.
     */
    private int currentPage;
    /**
     * Set only from onActivityResult; once non-null, finish returns result code 1.
     */
    private CommentInfo extComment;

    /**
     * Sent to the server as couponId; the value "0" also decides whether the add-comment button is
     * shown.
     */
    private String voucherId;

    private String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        js = new JsonService(this);
        vClientCommentList = new ArrayList<CommentInfo>();
        actTitle.setText(getString(R.string.comment_all));

        // Reads the extras and already fires the first request, so js, the list and the views must
        // be set up before this call.
        getIntentData();
        // 禁止下拉刷新
        mPullRefreshView.setPullRefreshEnable(false);
        // 设置加载更多监听
        mPullRefreshView.setOnFooterLoadListener(this);
    }

    /**
     * 获取页面之间传递过来的参数值
     */
    private void getIntentData() {

        voucherId = getIntent().getStringExtra("voucherId");
        shopId = getIntent().getStringExtra("storeId");
        // Only "0" makes the add button visible; any other id leaves the visibility the layout
        // gives it.
        if (voucherId.equals("0")) {
            addComment.setVisibility(View.VISIBLE);
        }
        // 初始化请求服务器的相关参数
        initReqParams();
    }

    /**
     * 发布评论按钮点击事件
     */
    @OnClick(R.id.add_comment)
    public void btnAddCommentClick(View v) {
        UserInfoDao userInfoDao = new UserInfoDao(ClientCommentActivity.this);
        // Without a logged-in user, the user is told to log in and sent to LoginActivity instead
        // of the comment form.
        UserInfo loginUser = userInfoDao.getCurrentLoginUser();
        if (loginUser != null) {
            Intent intent = new Intent(ClientCommentActivity.this,
                    ReleaseCommentActivity.class);
            intent.putExtra("aboutShop", true);
            intent.putExtra("shopId", shopId);
            // Request code 0 is the code onActivityResult checks for.
            startActivityForResult(intent,0);
        } else {
            showToast(R.string.toast_pleaselogin);
            Intent intent = new Intent(ClientCommentActivity.this,
                    LoginActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with result code 1 counts as a newly posted comment; other codes and a
        // null intent are ignored.
        if (requestCode == 0 && resultCode == 1) {
            if (data != null) {
                extComment = (CommentInfo) data.getSerializableExtra("comment");
                if (extComment != null) {
                    // The new comment goes to the end of the rows already loaded, with no reload
                    // from the server.
                    vClientCommentList.add(extComment);
                    refCommentAdapter();
                }

            }
        }
    }

    /**
     * 初始化 商家Id、优惠券Id、pageSize 和 currentPage
     */
    private void initReqParams() {
        params = new HashMap<String, Object>();
        params.put("shopId", shopId); // 商家Id
        params.put("couponId",voucherId);//点击的优惠券id
        // Moves currentPage from 0 to 1, so the first request asks for page 1.
        currentPage++; // 当前页
        params.put("currentPage", currentPage);
        // Eight rows per page; the same number is used below to detect the last page.
        params.put("pageSize", 8); // 每页条目数
        // false so this first response also fills the rating summary and star bars.
        requestComments(false);
    }

    /**
     * 请求服务器，获取评论信息
     */
    @SuppressWarnings("unchecked")
    private void requestComments(final boolean loadMore) {

        // 返回的数据中含有商家的综合评论星数、各星级人数和商家下的评论列表
        params.put("currentPage", currentPage);
        // The response is read as a Map holding avgLevel, the per-star counts, allCount and
        // commentList.
        js.request(RequestFactory.QBPJ, params, Map.class, new JsonService.OnResponseListener() {

            @Override
            public void onResponseSuccess(Object obj) {
                Map<String, Object> map = (Map<String, Object>) obj;
                // Load-more responses skip this block, so the summary stays as the first page set
                // it.
                if (!loadMore) {
                    //综合星级
                    if (map.get("avgLevel") != null) {
                        // The value goes through text to a float, e.g. 4.5 gives a rating of 4.5
                        // and the label "4.5"; a missing avgLevel shows 0.
                        vRb.setRating(Float.valueOf("" + map.get("avgLevel")));
                        vAvgRbValue.setText("" + map.get("avgLevel"));
                    } else {
                        vRb.setRating(0);
                        vAvgRbValue.setText("0");
                    }

                    //各星级人数
                    int fiveCount = Integer.parseInt("" + map.get("fifthCount"));
                    int fourCount = Integer.parseInt("" + map.get("fourCount"));
                    int threeCount = Integer.parseInt("" + map.get("threeCount"));
                    int twoCount = Integer.parseInt("" + map.get("twoCount"));
                    int oneCount = Integer.parseInt("" + map.get("oneCount"));

                    //总人数
                    int allCount = Integer.parseInt("" + map.get("allCount"));
                    vAllCount.setText(allCount + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

                    // Example: allCount 10 and fiveCount 4 fill the five-star bar to 40 percent
                    // and show "4" beside it.
                    pb_five_star.setMax(allCount);
                    pb_five_star.setProgress(fiveCount);
                    tv_five_count.setText(fiveCount + "");

                    pb_four_star.setMax(allCount);
                    pb_four_star.setProgress(fourCount);
                    tv_four_count.setText(fourCount + "");

                    pb_three_star.setMax(allCount);
                    pb_three_star.setProgress(threeCount);
                    tv_three_count.setText(threeCount + "");

                    pb_two_star.setMax(allCount);
                    pb_two_star.setProgress(twoCount);
                    tv_two_count.setText(twoCount + "");

                    pb_one_star.setMax(allCount);
                    pb_one_star.setProgress(oneCount);
                    tv_one_count.setText(oneCount + "");
                }

                // 评论列表
                List<Map<String, Object>> comments = (List<Map<String, Object>>) map
                        .get("commentList");

                // A fresh list for this page only, appended below to vClientCommentList so the
                // rows of earlier pages stay.
                List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();

                LogUtils.i("size==" + commentInfos.size());

                if (comments != null && comments.size() > 0) {
                    for (int i = 0; i < comments.size(); i++) {
                        CommentInfo commentInfo = new CommentInfo();
                        String userName = "" + comments.get(i).get("userName");
                        // "" + null yields the text "null", so a missing name is caught here as
                        // well as an empty one and gets a fixed placeholder.
                        if (userName.equals("null")
                                || TextUtils.isEmpty(userName)) {

                            commentInfo.setReUser("\ufffd\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd");
                        } else {
                            commentInfo.setReUser("" + comments.get(i).get("userName"));
                        }

                        commentInfo.setReTime("" + comments.get(i).get("commentDate"));
                        // The rating is stored as text, e.g. 4 becomes "4".
                        commentInfo.setRbValue("" + comments.get(i).get("commentLevel"));
                        commentInfo.setReContent("" + comments.get(i).get("commentContent"));
                        commentInfos.add(commentInfo);
                    }

                    vClientCommentList.addAll(commentInfos);

                    int pageSize = comments.size();
                    // Fewer than 8 rows means the last page, e.g. 20 comments come as 8, 8 and 4,
                    // and the third page turns load-more off so onFooterLoad is not called again.
                    if (pageSize < 8) {
                        mPullRefreshView.setLoadMoreEnable(false);
                        mPullRefreshView.getFooterView().hide(); // 没有下页时 隐藏加载页脚
                    }

                    refCommentAdapter();
                } else {
                    // An empty page gets one of two messages depending on whether earlier rows
                    // exist; in both cases load-more is switched off.
                    if (vClientCommentList.size() >0){
                        showToast("\ufffd\u07b8\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                    }else {
                        showToast("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                    }

                    mPullRefreshView.setLoadMoreEnable(false);
                    mPullRefreshView.getFooterView().hide(); // 没有下页时 隐藏加载页脚
                }
                // Runs after both branches so the footer always leaves its loading state.
                mPullRefreshView.onFooterLoadFinish();
            }

            @Override
            public void onResponseFailure(HttpException error, String msg) {
                // Undoes the increment from onFooterLoad or initReqParams, so a retry asks for the
                // same page.
                currentPage--;
                showToast(R.string.login_failed);
                mPullRefreshView.onFooterLoadFinish();
            }
        });
    }

    /**
     * 刷新评论的adapter
     */
    private void refCommentAdapter() {
        // The four keys are paired in order with the four view ids of each row.
        if (vCCAdpt == null) {
            vCCAdpt = new MySimpleAdapter<CommentInfo>(
                    ClientCommentActivity.this, vClientCommentList,
                    R.layout.lv_comment_item, new String[]{"reUser",
                    "reContent", "rbValue", "reTime"}, new int[]{
                    R.id.tv_phoneNum, R.id.tv_content, R.id.rb_num,
                    R.id.tv_time}, null);

            vClientCommentLv.setAdapter(vCCAdpt);
        } else {
            vCCAdpt.notifyDataSetChanged();
        }
    }

    /**
     * 返回图片点击事件
     */
    @OnClick(R.id.act_back)
    public void btnActBackClick(View v) {
        finish();
    }

    /**
     * 结束页面时，如有新发布的评论则返回结果
     */
    @Override
    public void finish() {
        if (extComment != null) {
            // Result 1 tells the calling screen that a comment was added here; without one no
            // result is set.
            setResult(1);
        }
        super.finish();
    }

    /**
     * 加载更多
     */
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Raises the page before the request; a failure lowers it again.
        currentPage++; // 页码加1
        requestComments(true);
    }


}
