/*
 * Shows the logged-in user's vouchers in three swipeable tabs (unused, used, expired), filled from
 * one paged request. onCreate builds the request parameters, and that step creates the fragments
 * and issues the first fetch. Each successful response is sorted by coupon status into three lists
 * that were handed to the fragments when they were created; the fragments are then refreshed.
 * currentPage and params are shared by the first fetch, the footer-load listener and the failure
 * handler. The failure handler rolls the page back so the same page is requested on the next load.
 */
package com.cysalio.panjintong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.adapter.GmPagerAdapter;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.fragment.MyVoucherFragment;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.view.PagerSlidingTabStrip;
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
 * @ClassName: MyVoucherActivity
 * @Description: 我的优惠券页面
 */
@ContentView(R.layout.activity_my_tabpage)
public class MyVoucherActivity extends FragmentActivity {
    @ViewInject(R.id.top_title_tv)
    private TextView mVsTitle;
    @ViewInject(R.id.mPagerSlidingTab)
    private PagerSlidingTabStrip mPagerTab;
    @ViewInject(R.id.mViewPager)
    private ViewPager mViewPager;
    /**
     * Viewpager相关的
     */
    private ArrayList<String> pageTitleList;
    /**
     * Index-aligned with pageTitleList: position 0 is the unused tab, 1 the used tab, 2 the
     * expired tab.
     */
    private ArrayList<Fragment> pagerItemList;
    private MyVoucherFragment mNuseFragment;
    private MyVoucherFragment mUsedFragment;
    private MyVoucherFragment mExpeFragment;
    private GmPagerAdapter mPagerAdapter;
    private JsonService js;
    private Map<String, Object> params;
    /**
     * Created once in initView and only appended to afterwards, so each loaded page adds to what
     * earlier pages brought in.
     */
    private ArrayList<Voucher> mNuseData;
    private ArrayList<Voucher> mUsedData;
    private ArrayList<Voucher> mExpeData;
    /**
     * 数据分页
     */
    private int currentPage = 0;
    // 当前登录用户
    private UserInfo loginUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        js = new JsonService(MyVoucherActivity.this);
        // May be null; initParams then sends the request without a userId.
        loginUser = new UserInfoDao(this).getCurrentLoginUser();
        // Must run after js and loginUser are set, because initParams reads loginUser and ends in
        // initView, which fires the first request through js.
        initParams();
    }

    /**
     * @Title: initParams
     * @Description: 接口相关
     */
    private void initParams() {
        params = new HashMap<String, Object>();
        if (loginUser != null) {
            params.put("userId", loginUser.getUserId());
            Log.e("TAG", "userId=" + loginUser.getUserId());
        }
        // currentPage starts at 0 and is incremented before use, so the first request asks for
        // page 1.
        currentPage += 1;
        params.put("currentPage", currentPage);
        // The page size is fixed here and is reused for every later page, because footer loads
        // only overwrite currentPage in this same map.
        params.put("pageSize", 20);
        // 初始化fragment
        initView();
    }

    /**
     * @Title: btnActBackClick
     * @Description: 返回
     */
    @OnClick(R.id.btnActBack)
    public void btnActBackClick(View v) {
        finish();
    }

    private void initView() {
        mVsTitle.setText(getString(R.string.center_voucher));
        mNuseData = new ArrayList<Voucher>();
        mUsedData = new ArrayList<Voucher>();
        mExpeData = new ArrayList<Voucher>();
        // 标题
        pageTitleList = new ArrayList<String>();
        // fragment容器
        pagerItemList = new ArrayList<Fragment>();
        // 初始化fragment，传递数据源
        mNuseFragment = MyVoucherFragment.newInstance(mNuseData);
        mUsedFragment = MyVoucherFragment.newInstance(mUsedData);
        mExpeFragment = MyVoucherFragment.newInstance(mExpeData);
        // The used-tab fragment is not given the footer listener here, only the unused and expired
        // ones.
        mNuseFragment.setOnLoadListener(onFooterLoadListener);
        mExpeFragment.setOnLoadListener(onFooterLoadListener);
        pageTitleList.add(getString(R.string.voucher_nouse));
        pageTitleList.add(getString(R.string.voucher_used));
        pageTitleList.add(getString(R.string.voucher_expired));
        pagerItemList.add(mNuseFragment);
        pagerItemList.add(mUsedFragment);
        pagerItemList.add(mExpeFragment);
        // 获取数据
        getMyVouchers();
        // 分页适配器
        mPagerAdapter = new GmPagerAdapter(getSupportFragmentManager(),
                pagerItemList, pageTitleList);
        // getMyVouchers was called before mPagerAdapter was assigned, and its success callback
        // calls mPagerAdapter.notifyDataSetChanged(), so that callback must not run before this
        // assignment.
        mViewPager.setAdapter(mPagerAdapter);
        // With three pages, a limit of 3 keeps every tab's fragment alive while the user swipes
        // between them.
        mViewPager.setOffscreenPageLimit(3);
        // The listener's methods are all empty, so tab changes trigger no loading or other work.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Bound after setAdapter, so the strip is attached to a pager that already holds its three
        // pages.
        mPagerTab.setViewPager(mViewPager);
        mPagerTab.setUnderlineHeight(1);
        mPagerTab.setIndicatorHeight(0);

    }

    /**
     * 加载下一页数据
     */
    AbPullToRefreshView.OnFooterLoadListener onFooterLoadListener = new AbPullToRefreshView.OnFooterLoadListener() {
        @Override
        public void onFooterLoad(AbPullToRefreshView view) {
            // Advances the shared counter and reuses the same params map, so userId and pageSize
            // from initParams carry over to the next page request.
            currentPage += 1;
            params.put("currentPage", currentPage);
            getMyVouchers();
        }
    };

    /**
     * @Title: getMyVouchers
     * @Description: 我的优惠券
     */
    public void getMyVouchers() {
        // The response is parsed as a Map, and its "couponList" entry is read as a list of
        // per-coupon maps.
        js.request(RequestFactory.MYYHQ, this.params, Map.class,
                new JsonService.OnResponseListener() {
                    @Override
                    public void onResponseSuccess(Object obj) {
                        Map<String, Object> map = (Map<String, Object>) obj;
                        List<Map<String, Object>> mapCou = (List<Map<String, Object>>) map
                                .get("couponList");
                        // A missing or empty couponList takes the else branch, which ends paging
                        // instead of adding data.
                        if (mapCou != null && mapCou.size() > 0) {
                            List<Voucher> tempNuses = new ArrayList<Voucher>();
                            List<Voucher> tempAuses = new ArrayList<Voucher>();
                            List<Voucher> tempExpes = new ArrayList<Voucher>();
                            // 封装数据给优惠券
                            for (int i = 0; i < mapCou.size(); i++) {
                                Voucher voucher = new Voucher();
                                // Concatenating with "" turns a missing key into the text "null"
                                // instead of throwing.
                                voucher.setOrderId(mapCou.get(i).get("orderId")
                                        + "");
                                voucher.setId(mapCou.get(i).get("couponId") + "");
                                voucher.setIconUrl(mapCou.get(i).get(
                                        "couponImageUrl")
                                        + "");
                                voucher.setName(mapCou.get(i).get("couponName")
                                        + "");

                                // Status "1" goes to the unused tab; status "4" with
                                // coupon_use_status "1" goes to the expired tab; any other
                                // combination, for example status "4" with use status "0", goes to
                                // the used tab. couponStatus and total_price are read with
                                // toString(), so an entry without them throws.
                                if (mapCou.get(i).get("couponStatus")
                                        .toString().equals("1")) {
                                    // 未使用
                                    voucher.setStatus(Integer.parseInt(mapCou.get(i).get("couponStatus").toString()));
                                    // 总价
                                    voucher.setCurPrice(mapCou.get(i)
                                            .get("total_price").toString());
                                    // 张数
                                    voucher.setNoUseCount(mapCou.get(i).get(
                                            "count")
                                            + "");
                                    // Only unused coupons carry a remaining count (noUseCount).
                                    tempNuses.add(voucher);
                                } else if (mapCou.get(i).get("couponStatus")
                                        .toString().equals("4")
                                        && mapCou.get(i).get("coupon_use_status")
                                        .toString().equals("1")) {
                                    // 过期
                                    voucher.setStatus(Integer.parseInt(mapCou.get(i).get("couponStatus").toString()));
                                    // 总价
                                    voucher.setCurPrice(mapCou.get(i)
                                            .get("total_price").toString());
                                    tempExpes.add(voucher);
                                } else {
                                    // 已使用
                                    voucher.setStatus(Integer.parseInt(mapCou.get(i).get("couponStatus").toString()));
                                    // 总价
                                    voucher.setCurPrice(mapCou.get(i)
                                            .get("total_price").toString());
                                    tempAuses.add(voucher);
                                }
                            }
                            // Appended rather than replaced, so a second page of 20 entries grows
                            // the lists that already hold page 1.
                            mNuseData.addAll(tempNuses);
                            mUsedData.addAll(tempAuses);
                            mExpeData.addAll(tempExpes);
                            // 刷新三个适配器
                            mPagerAdapter.notifyDataSetChanged();
                            mNuseFragment.refAdapter();
                            mUsedFragment.refAdapter();
                            mExpeFragment.refAdapter();
                            // A page of fewer than 5 entries is treated as the last one and gets
                            // the same setLoadEnable calls as an empty page. A page of 12 entries
                            // leaves loading as it was.
                            if (mapCou.size() < 5) {
                                mNuseFragment.setLoadEnable();
                                mUsedFragment.setLoadEnable();
                                mExpeFragment.setLoadEnable();
                            }
                        } else {
                            // An empty page shows "no more vouchers" if anything was loaded
                            // before, or "you have not bought any vouchers" if all three lists are
                            // empty. The counter is not rolled back here.
                            if (mNuseData.size() > 0 || mExpeData.size() > 0
                                    || mUsedData.size() > 0) {
                                Toast.makeText(MyVoucherActivity.this, "无更多优惠券",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyVoucherActivity.this, "您还没有购买优惠券",
                                        Toast.LENGTH_SHORT).show();
                            }
                            mNuseFragment.setLoadEnable();
                            mUsedFragment.setLoadEnable();
                            mExpeFragment.setLoadEnable();
                        }
                        // On failure the same calls are made after the page counter is rolled back.
                        mNuseFragment.setLoadFinish();
                        mUsedFragment.setLoadFinish();
                        mExpeFragment.setLoadFinish();
                    }

                    @Override
                    public void onResponseFailure(HttpException arg0, String arg1) {
                        // Rolls the counter back so the failed page is requested again on the next
                        // footer load. For example, a failed page 3 sets the counter to 2, and the
                        // next pull asks for page 3 again. A failed first request returns the
                        // counter to 0.
                        currentPage -= 1;
                        params.put("currentPage", currentPage);
                        mNuseFragment.setLoadFinish();
                        mUsedFragment.setLoadFinish();
                        mExpeFragment.setLoadFinish();
                    }
                });
    }

}
