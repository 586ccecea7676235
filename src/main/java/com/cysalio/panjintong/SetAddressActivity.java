/*
 * Shows a map that follows the device's location and lets the user search for places by keyword
 * within the city saved in shared preferences. onCreate registers this activity as the PoiSearch
 * listener and takes the location client that MyApplication owns. It configures and starts that
 * client in setLoction. It also gives the application a listener that feeds each fix to the map
 * and pans the map on the first fix only. The search button sends an asynchronous city search, and
 * the answer arrives in onGetPoiResult. On success, onGetPoiResult packs each place into a string
 * map, hands the list to LocationListActivity and closes this screen. The lifecycle methods pause,
 * resume and tear down the map view and the location client in step with the activity.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.utils.SharePrefereceHelper;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_set_address)
public class SetAddressActivity extends FragmentActivity implements
        OnGetPoiSearchResultListener {
    private static final String TAG = "SetAddressActivity";
    /**
     * finish always sets this code, so the caller receives 3 on every exit path: the back button,
     * a successful search, or the system back key.
     */
    public static final int SET_ADDRESS_RESULT = 3;
    @ViewInject(R.id.act_back)
    private ImageView ivBack;  //返回
    @ViewInject(R.id.act_title)
    private TextView actTitle;  //标题
    @ViewInject(R.id.tv_searchKey)
    private AutoCompleteTextView mAutoSearchKey;   //搜索
    @ViewInject(R.id.iv_search)
    private ImageView ivSearch;
    private PoiSearch mPoiSearch = null;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    /**
     * This page number is sent with every search. It starts at 0 and this class never changes it,
     * so each search asks for the first page.
     */
    private int loadIndex = 0;
    private MyLocationConfigeration.LocationMode mCurrentMode;
    private LocationClient mLocClient;

    // 地址设置界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        actTitle.setText(getString(R.string.address_setting));
        // The city is read once here and captured by the search click listener, so a city change
        // in preferences while this screen is open is not seen.
        final String city = SharePrefereceHelper
                .getInstance(SetAddressActivity.this).getLocCity();//==========获取定位城市==================
        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mCurrentMode = MyLocationConfigeration.LocationMode.NORMAL;
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        // The LocationClient belongs to MyApplication and is shared. This activity sets its
        // options and starts and stops it, but does not create it.
        mLocClient = ((MyApplication) getApplication()).mLocationClient;
        setLoction();


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d(TAG, "onClick");
                // The search runs asynchronously, and its answer comes back to onGetPoiResult
                // because of the listener registration made above.
                mPoiSearch
                        .searchInCity((new PoiCitySearchOption())
                                .city(city)
                                .keyword(
                                        mAutoSearchKey.getText()
                                                .toString())//获取搜索位置,
                                .pageNum(loadIndex));

            }
        });

        ((MyApplication) getApplication())
                .setLocationListener(new MyApplication.OnLocationChangedListener() {

                    @Override
                    public void locationChanged(BDLocation location) {
                        // On each fix, the accuracy radius, a fixed direction of 100 and the
                        // latitude and longitude go to the map's my-location layer, which was
                        // enabled earlier in onCreate.
                        if (location != null) {
                            // 构造定位数据
                            MyLocationData locData = new MyLocationData.Builder()
                                    .accuracy(location.getRadius())
                                    // 此处设置开发者获取到的方向信息，顺时针0-360
                                    .direction(100)
                                    .latitude(location.getLatitude())
                                    .longitude(location.getLongitude()).build();
                            mBaiduMap.setMyLocationData(locData);
                            // Only the first fix moves the camera. Later fixes, about every 2000
                            // ms, move the marker but leave the user's panning alone.
                            if (isFirstLoc) {
                                isFirstLoc = false;
                                LatLng ll = new LatLng(location.getLatitude(),
                                        location.getLongitude());
                                MapStatusUpdate u = MapStatusUpdateFactory
                                        .newLatLng(ll);
                                mBaiduMap.animateMapStatus(u);
                            }
                        }
                    }
                });
    }

    /**
     * Starts true for each new activity instance and is cleared by the location listener after the
     * first centring.
     */
    boolean isFirstLoc = true;

    /**
     * Applies GPS, a 2000 ms repeat interval and a 100 POI distance to the shared client, then
     * starts it. onResume calls start again right after onCreate.
     */
    private void setLoction() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开GPS
        option.setCoorType("");
        option.setScanSpan(2000);//设置发起定位请求的时间间隔为2000ms
        option.setPoiDistance(100.0f);

        mLocClient.setLocOption(option);
        mLocClient.start();


    }

    @Override
    public void finish() {
        // setResult must come before super.finish for the code to reach the caller.
        setResult(SET_ADDRESS_RESULT);
        super.finish();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        // Stopping the shared client while hidden halts location updates. onResume restarts it.
        mLocClient.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        mLocClient.start();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Search and location are released before the map view is destroyed. The map field is then
        // nulled, so nothing may touch the map after this.
        mPoiSearch.destroy();
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        Log.d(TAG, "onGetPoiDetailResult" + result);
        // Detail results only produce a toast, with the same empty text on error and on success.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(SetAddressActivity.this, "", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(SetAddressActivity.this,
                    "",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        Log.d(TAG, "onGetPoiResult" + result);
        // No result or nothing found: the method returns without navigating, so the user stays on
        // the map.
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            return;
        }
        // Each entry holds "city", "address" and "location". The location is "lat,lng"; for
        // example, latitude 41.1 and longitude 122.0 become "41.1,122.0".
        ArrayList<HashMap<String,String>> mSearchResult = new ArrayList<HashMap<String,String>>();//position解析的地址列表
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> mPOIInfoList = result.getAllPoi();
            for (int i = 0; i < mPOIInfoList.size(); i++) {
                HashMap<String,String> map = new HashMap<String, String>();
                map.put("city",mPOIInfoList.get(i).city);//获取城市;
                map.put("address",mPOIInfoList.get(i).address);//获取详细地址信息;
                map.put("location",mPOIInfoList.get(i).location.latitude+","+mPOIInfoList.get(i).location.longitude	);//获取位置 ;
                mSearchResult.add(map);
                LogUtils.i("result.="+mPOIInfoList.get(i).city+";"+mPOIInfoList.get(i).address+";"+mPOIInfoList.get(i).location.toString());
            }
            //进入搜索列表.
            Intent intent = new Intent(SetAddressActivity.this, LocationListActivity.class);//==========进入可以选择的搜索列表===========
            // The source marker from the intent that opened this screen is passed on, or 0 if it
            // was absent.
            intent.putExtra("where", getIntent().getIntExtra("where", 0));//传递来源标识
            intent.putExtra("result", mSearchResult);//====获取搜索列表===========
            startActivity(intent);//==========进入可以选择的搜索列表===========
            // Finishing here sends result 3 to the original caller, and pressing back in the list
            // does not return to this map.
            finish();
            return;
        }
        // For an ambiguous keyword, the name of each suggested city and a comma are appended to
        // the prefix. The text is only logged.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "\ufffd\ufffd";
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "";
            LogUtils.i("strInffo===" + strInfo);
        }

        // Every error other than success or not-found, including the ambiguous case, reaches here.
        // It opens LocationListActivity with no extras and leaves this screen open.
        startActivity(new Intent(this, LocationListActivity.class));//========进入输入地址查询界面=========

    }

}
