/*
 * Asks the location client for a high-accuracy fix with an address. On each accepted fix it draws
 * a single marker, centres the map at zoom 18 and remembers the coordinates and address. The
 * confirm button returns what was last remembered; until the first fix it only shows a wait toast.
 * onDestroy stops the client before releasing the map.
 */
package jiguang.chat.location.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.elvezo.android.R;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.utils.ToastUtil;

/**
 * Locates the phone and centres the map there; confirming returns locdesc ("lng,lat") and
 * addrdesc (the address, if known). Leaving without confirming returns no data.
 */
public class MapPickerActivity extends BaseActivity implements View.OnClickListener {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView mTv_loc_addr;
    private LocationClient mLocationClient;
    /**
     * Null until the first accepted fix; onClick uses that as its not-ready test.
     */
    private String mLocDesc;
    /**
     * Set together with mLocDesc and never null after a fix, because a missing address becomes an
     * empty string.
     */
    private String mAddrDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_picker);
        initTitle(true, false, "", "店铺定位", false, "");
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mTv_loc_addr = (TextView) findViewById(R.id.tv_loc_addr);
        Button confirm = (Button) findViewById(R.id.btn_loc_confirm);
        confirm.setOnClickListener(this);

        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Coordinates come in the bd09ll system, so the returned pair is in that system too.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Only GPS, network and offline fixes count. Any other type shows the failure text
                // and keeps the earlier fix, if there is one, for confirming.
                if (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation
                        && location.getLocType() != BDLocation.TypeOffLineLocation) {
                    mTv_loc_addr.setText("定位失败，请检查定位权限");
                    return;
                }
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                // Clearing first leaves only the newest marker on the map.
                mBaiduMap.clear();
                mBaiduMap.addOverlay(new MarkerOptions().position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.picker_map_local_icon)));
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                        new MapStatus.Builder().target(point).zoom(18).build()));
                // Longitude comes first: a fix at latitude 39.9, longitude 116.4 gives
                // "116.4,39.9".
                mLocDesc = location.getLongitude() + "," + location.getLatitude();
                mAddrDesc = location.getAddrStr() == null ? "" : location.getAddrStr();
                // With no address, the label falls back to the coordinate pair.
                mTv_loc_addr.setText(mAddrDesc.length() > 0 ? mAddrDesc : mLocDesc);
            }
        });
        mLocationClient.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_loc_confirm:
                if (mLocDesc == null) {
                    ToastUtil.shortToast(this, "正在定位，请稍候");
                    break;
                }
                Intent data = new Intent();
                data.putExtra("locdesc", mLocDesc);
                // This can be an empty string when the fix had no address.
                data.putExtra("addrdesc", mAddrDesc);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the client first means no further fix is drawn onto a released map.
        mLocationClient.stop();
        mMapView.onDestroy();
        super.onDestroy();
    }
}
