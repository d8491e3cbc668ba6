/*
 * Shows a map of other users around the current user and opens a friend profile when a marker is
 * tapped. A network fetch (GetMyYuanFriendTask) runs first. Its callback turns the returned
 * friends into MapBean entries and then starts the location client. Each location fix then redraws
 * every marker from that list and moves the user's own dot. The static center coordinates,
 * mapBeans and the filter strings read from the arguments are shared by these steps. When the
 * saved location mode is "0", both the user's own position and friends' positions are moved by a
 * random ±0.009 offset before drawing.
 */
package com.elvezo.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elvezo.android.yuan.YuanFriend;
import com.vdurmont.emoji.EmojiParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import de.hdodenhof.circleimageview.CircleImageView;
import jiguang.chat.activity.FriendInfoActivity;
import jiguang.chat.pickerimage.utils.StringUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;
import tools.MapBean;

import uitls.ShowDialog;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AreaFateFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class AreaFateFragment extends Fragment {
    /**
     * Endpoint that the background task posts its filter map to. It is static because the static
     * nested task class reads it without a fragment reference.
     */
    private static String getYfsUrl = "https://www.server.example/fate-treasure/fate/yuan/gyf.action";
    /**
     * Prefix added to marker picture paths that do not contain "http".
     */
    private String picRoot = "https://www.server.example/fate-treasure/";

    /**
     * Static, so the value is shared by every instance of this fragment. It stays 0.0 until the
     * first location fix, and initMap centers the map on whatever value it last held.
     */
    private static double center_lat;
    private static double center_lng;
    // UI相关
    public BaiduMap mBaiduMap;
    public MapView mMapView = null;
    public LocationClient mLocationClient;
    public BDLocationListener myListener;
    private BitmapDescriptor mIconLocation;
    private View view;
    /**
     * Only the first fix after creation animates the camera and shows a toast.
     */
    private boolean isFirstLoc = true;// 是否首次定位

    private OnFragmentInteractionListener mListener;
    /**
     * Rebuilt empty in each initMap call and filled by the fetch callback before the location
     * client starts, so every fix draws from a completed list.
     */
    List<MapBean> mapBeans;

    private SharedPreferences preferences;
    private String ybid;
    /**
     * Raw friend list from the latest fetch, kept as is before any filtering by location.
     */
    public List<YuanFriend> readyForSearchList;
    private String locmode;
    private String storeloc;
    private String nickname;
    private String headpic;



    /**
     * Each factory stores one filter key plus the concern type "ct". onCreate reads these back,
     * and initMap uses them to choose the request parameters.
     */
    public static AreaFateFragment newIndusInstance(String indus,String concerntype) {
        Bundle args = new Bundle();
        args.putString("indus", indus);
        args.putString("ct", concerntype);
        AreaFateFragment fragment = new AreaFateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the industry factory, but also sets storefate to "y". This marks the request as a
     * store search and shows the send-money background on markers.
     */
    public static AreaFateFragment newStoreIndusInstance(String indus,String concerntype) {
        Bundle args = new Bundle();
        args.putString("indus", indus);
        args.putString("storefate", "y");
        args.putString("ct", concerntype);
        AreaFateFragment fragment = new AreaFateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AreaFateFragment newUserTypeInstance(String usertype,String concerntype) {
        Bundle args = new Bundle();
        args.putString("usertype", usertype);
        args.putString("ct", concerntype);
        AreaFateFragment fragment = new AreaFateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AreaFateFragment newSexTypeInstance(String sex,String concerntype) {
        Bundle args = new Bundle();
        args.putString("sex", sex);
        args.putString("ct", concerntype);
        AreaFateFragment fragment = new AreaFateFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /***********************行业判断相关 begin*****************/
    private String indus;
    /**
     * Missing argument keys leave these null. They are empty strings only when no arguments bundle
     * exists at all.
     */
    private String usertype;
    private String sex;
    private String storefate;
    private String  concernType;
    /***********************行业判断相关 end*****************/

    public AreaFateFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // User data comes from the "userInfo" preferences. An absent key reads as an empty string.
        preferences = getActivity().getSharedPreferences("userInfo", 0);
        ybid = preferences.getString("ybid","");
        locmode = preferences.getString("locmode","");
        storeloc = preferences.getString("storeloc","");
        nickname = preferences.getString("nickname","");
        headpic = preferences.getString("headpic","");
        // With no saved store location and location mode "0", a confirm dialog tells the user that
        // fuzzy positioning is on. Both buttons do nothing.
        if(StringUtil.isEmpty(storeloc)&&"0".equals(locmode)){
            String tipinfo  ="已为您开启模糊定位，如需向缘友展示您的准确位置，可点击缘份首页右上角图标切换到精确定位";
            ShowDialog showDialog = new ShowDialog();
            showDialog.showConfirm(getActivity(),"温馨提示",tipinfo, new ShowDialog.OnBottomClickListener() {
                @Override
                public void positive() {

                }

                @Override
                public void negative() {

                }
            });
        }

        if (getArguments() == null) {
            indus  = usertype = sex = storefate = concernType = "";
        } else {
            indus = getArguments().getString("indus");
            usertype = getArguments().getString("usertype");
            sex = getArguments().getString("sex");
            storefate = getArguments().getString("storefate");
            concernType = getArguments().getString("ct");
        }

    }




    /**
     * Creating the view always runs initMap, so the map, the fetch and the location client are set
     * up again each time the view is rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.areafate_fragment,container, false);
        mMapView = view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        initMap();
        return view;
    }

    /**
     * Sets up the map and starts the fetch and locate sequence. If ybid is empty, the fetch is
     * skipped and only the user's own location is tracked.
     */
    private void  initMap(){
        mBaiduMap = mMapView.getMap();
        mBaiduMap.clear();
        // Removes the MapView's child at index 1. This runs on every initMap call.
        mMapView.removeViewAt(1);
        // Must run before the location client is used below, because it creates the client when
        // missing and applies its options.
        initLocation();
        myListener = new AreaFateFragment.MyLocationListener();
        // Both branches do the same thing: in mode "0" each coordinate moves by +0.009 or -0.009.
        // For example, a latitude of 39.900 becomes 39.909 or 39.891.
        if(StringUtil.isEmpty(storeloc)){
            if("0".equals(preferences.getString("locmode","")) ){
                center_lat = new BigDecimal(center_lat).add(new BigDecimal(getRandomLoc())).doubleValue();
                center_lng = new BigDecimal(center_lng).add(new BigDecimal(getRandomLoc())).doubleValue();
            }
        }else {
            if("0".equals(preferences.getString("locmode","")) ){
                center_lat = new BigDecimal(center_lat).add(new BigDecimal(getRandomLoc())).doubleValue();
                center_lng = new BigDecimal(center_lng).add(new BigDecimal(getRandomLoc())).doubleValue();
            }
        }


        //地图初始化
        LatLng lag = new LatLng(center_lat, center_lng);
        // Centers on the stored coordinates at zoom 19 before any fix arrives. On a first launch
        // this point is (0, 0) plus any offset.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(lag).zoom(19).build()));
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        mBaiduMap.setMyLocationEnabled(true);

        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getActivity().getApplicationContext());
        }
        // Replaces the list so markers from an earlier load are not drawn again.
        mapBeans = new ArrayList<>();

        ybid = preferences.getString("ybid","");
        //移除marker监听
        mBaiduMap.removeMarkerClickListener(onMarkerClickListener);
       if(!StringUtil.isEmpty(ybid)) {
           GetMyYuanFriendTask getYfTask = new GetMyYuanFriendTask();
           getYfTask.setListener(new GetMyYuanFriendTask.OnResponseListener<List<YuanFriend>>() {
               @Override
               public void onResponse(List<YuanFriend> list) {
                   // If the fragment's view is gone when the response arrives, the callback
                   // returns early and the location client is not started.
                   if (getView() == null) {
                       return;
                   }
                   readyForSearchList = list;
                   for (int i = 0; list != null && i < list.size(); i++) {
                           YuanFriend yf = list.get(i);
                           // Friends without a usable location are skipped, even when they have a
                           // store location.
                           if(yf.getLocation()==null || StringUtil.isEmpty(yf.getLocation()) || "null".equals(yf.getLocation())){
                               continue;
                           }
                       // For usertype "s", a friend with both a store picture and a store location
                       // is placed exactly at the store, labeled with the store name. All others
                       // fall back to their personal location.
                       if("s".equals(usertype)) {
                           if(StringUtil.isEmpty( yf.getStorepic())|| StringUtil.isEmpty(yf.getStorelocation())){
                               String[] lngLat = yf.getLocation().split(",");
                               // Location mode "0" adds a random offset of ±0.009 to each part,
                               // and mode "1" uses the coordinates exactly. Any other mode adds no
                               // marker.
                               if ("0".equals(yf.getLocmode())) {
                                   mapBeans.add(new MapBean(yf.getFateid()
                                           , EmojiParser.parseToUnicode(yf.getNickname())
                                           , new BigDecimal(lngLat[1]).add(new BigDecimal(getRandomLoc())).doubleValue()
                                           , new BigDecimal(lngLat[0]).add(new BigDecimal(getRandomLoc())).doubleValue()
                                           , yf.getHeadpic(), yf.getSendmoney()));
                               }
                               if ("1".equals(yf.getLocmode())) {
                                   mapBeans.add(new MapBean(yf.getFateid()
                                           , EmojiParser.parseToUnicode(yf.getNickname())
                                           , Double.parseDouble(lngLat[1])
                                           , Double.parseDouble(lngLat[0])
                                           , yf.getHeadpic(), yf.getSendmoney()));
                               }
                           }else{
                               String[] storeLngLat = yf.getStorelocation().split(",");
                               mapBeans.add(new MapBean(yf.getFateid()
                                       , EmojiParser.parseToUnicode(yf.getStorename())
                                       , Double.parseDouble(storeLngLat[1])
                                       , Double.parseDouble(storeLngLat[0])
                                       , yf.getHeadpic(), yf.getSendmoney()));
                           }
                       }else {
                           String[] lngLat = yf.getLocation().split(",");
                           if ("0".equals(yf.getLocmode())) {
                               mapBeans.add(new MapBean(yf.getFateid()
                                       , EmojiParser.parseToUnicode(yf.getNickname())
                                       , new BigDecimal(lngLat[1]).add(new BigDecimal(getRandomLoc())).doubleValue()
                                       , new BigDecimal(lngLat[0]).add(new BigDecimal(getRandomLoc())).doubleValue()
                                       , yf.getHeadpic(), yf.getSendmoney()));
                           }
                           if ("1".equals(yf.getLocmode())) {
                               mapBeans.add(new MapBean(yf.getFateid()
                                       , EmojiParser.parseToUnicode(yf.getNickname())
                                       , Double.parseDouble(lngLat[1])
                                       , Double.parseDouble(lngLat[0])
                                       , yf.getHeadpic(), yf.getSendmoney()));
                           }
                       }
                   }
               // A store user with a saved store location also gets a marker for their own store.
               // Its send-money value is fixed at "1", so the send-money background shows.
               if(!StringUtil.isEmpty(storeloc) && "s".equals(usertype)){
                   String[] storell = storeloc.split(",");
                   mapBeans.add(new MapBean(
                            ybid
                           , EmojiParser.parseToUnicode(nickname)
                           , Double.parseDouble(storell[1])
                           , Double.parseDouble(storell[0])
                           , headpic, "1"));
               }
                   // The location client starts only after mapBeans is filled, so the first fix
                   // draws a complete set of markers.
                   mLocationClient.registerLocationListener(myListener);
                   mLocationClient.start();
               }
           });

           // With no filter, the task gets only ybid and reads params[0] alone. Every other call
           // passes five values in the order ybid, industry, usertype, sex, storefate.
           if( StringUtil.isEmpty(indus) && StringUtil.isEmpty(usertype) && StringUtil.isEmpty(sex)){
               ybid = preferences.getString("ybid", "");
               getYfTask.execute(ybid);
           }else{
               if(!StringUtil.isEmpty(indus)){
                   if(!StringUtil.isEmpty(storefate)) {
                       getYfTask.execute(ybid, indus, "", "", storefate);
                   }else{
                       getYfTask.execute(ybid, indus, "", "", "");
                   }
               }
               if(!StringUtil.isEmpty(usertype)){
                   getYfTask.execute(ybid, "", usertype, "", "");
               }
               if(!StringUtil.isEmpty(sex)){
                   getYfTask.execute(ybid, "", "", sex, "");
               }
           }

       }else{
           // Without a user id, no friends are fetched, and fixes draw an empty marker list plus
           // the user's own position.
           mLocationClient.registerLocationListener(myListener);
           mLocationClient.start();
       }

    }

    /**
     * Returns the string "-0.009" or "0.009" with equal chance. Callers pass it to new
     * BigDecimal(String), which adds the decimal amount exactly before converting back to double.
     */
    private String getRandomLoc(){
        Random r = new Random();
        int i=0;
        if(r.nextBoolean()){
            i=1;
        }
        // The value is -0.009 when the coin gives false. The next line replaces it with 0.009 when
        // it gives true, so zero is never returned.
        double res = 0 == i ? -0.009d : 0;
        res = 1 == i ? 0.009d : res;
        return res+"";
    }

    /**
     * Applies high-accuracy, GPS-enabled options with bd09ll coordinates and address details to
     * the shared client. It also loads the icon used for the user's own location dot.
     */
    private void initLocation() {
        LocationClientOption locOption = new LocationClientOption();

        locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  //高精启用
        locOption.setCoorType("bd09ll");      //返回百度经纬度坐标
        locOption.setIsNeedAddress(true);     //返回地址信息
        locOption.setOpenGps(true);           //开启GPS
        locOption.setLocationNotify(false);
        locOption.setIsNeedLocationDescribe(true);  //返回地址描述
        locOption.setIsNeedLocationPoiList(true);   //返回周边POI
        locOption.setIgnoreKillProcess(false);      //退出时杀死LocationService
        locOption.setOpenGps(true);                 //打开GPS
        locOption.SetIgnoreCacheException(false);
        locOption.setEnableSimulateGps(false);      //不设置模拟GPS数据
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getActivity().getApplicationContext());
        }
        mLocationClient.setLocOption(locOption);
        mIconLocation = BitmapDescriptorFactory.fromResource(R.drawable.picker_map_local_icon);
    }


    /**
     * 绘制定位marker信息
     *
     * @param list
     */
    private void initLocationMarkInfos(List<MapBean> list, final BaiduMap.OnMarkerClickListener listener) {
        // Clears every overlay first, because this runs on every fix and would otherwise stack
        // duplicate markers.
        mBaiduMap.clear();
        for (int i = 0; i < list.size(); i++) {
            if (null != list.get(i)) {
                final MapBean fateFriend = list.get(i);
                final BitmapDescriptor[] pic = {null};
                // Markers with a picture URL are added later from the Glide callback, so they can
                // appear after this loop ends. Markers without one are added at once with the
                // default head icon.
                if (!TextUtils.isEmpty(fateFriend.getPicurl())) {

                    returnPictureView(fateFriend, fateFriend.getPicurl(), new ResultListener() {
                        @Override
                        public void onReturnResult(View view) {
                            pic[0] = BitmapDescriptorFactory.fromView(view);
                            putDataToMarkerOptions(pic[0], fateFriend);
                        }
                    });

                } else {
                    pic[0] = BitmapDescriptorFactory.fromResource(R.drawable.common_head_icon);
                    putDataToMarkerOptions(pic[0], fateFriend);
                }

                // Runs once per non-null bean. onReceiveLocation sets the click listener again
                // right after this method returns.
                mBaiduMap.removeMarkerClickListener(listener);
            }
        }
    }
    private interface ResultListener {
        public void onReturnResult(View view);
    }

    /**
     * Builds a marker view from the map_marker layout and reports it through resultListener once
     * the picture finishes loading. The callback fires on both success and failure, so each bean
     * with a URL still gets a marker.
     */
    private void returnPictureView(final MapBean nearByFriend, final String imagUrl, final AreaFateFragment.ResultListener resultListener) {
        final View markerView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.map_marker, null);
        final ImageView backGroundSendMoney = (ImageView)markerView.findViewById(R.id.markerbground);
        final CircleImageView pic =  markerView.findViewById(R.id.picSdv);
        String sendmoney = nearByFriend.getSendmoney();
        // The send-money background shows only for store searches (usertype "s" or storefate "y")
        // and when sendmoney parses to a number above 0. For example, "2.5" shows it and "0" does
        // not.
        if(("s".equals(usertype) || "y".equals(storefate)) && !StringUtil.isEmpty(sendmoney) && !"null".equals(sendmoney) && Float.parseFloat(sendmoney)>0f){
            backGroundSendMoney.setVisibility(View.VISIBLE);
        }
        String s = imagUrl;
        // A relative path such as "upload/a.jpg" becomes picRoot followed by "upload/a.jpg". A
        // value containing "http" is used unchanged.
        if (!imagUrl.contains("http")) {
             s = picRoot + imagUrl;
        }
        Glide.with(this).load(s).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                pic.setImageBitmap(resource);
                resultListener.onReturnResult(markerView);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // On load failure the default head icon is used, and the marker is still
                // delivered.
                pic.setImageResource(R.drawable.common_head_icon);
                resultListener.onReturnResult(markerView);
            }
        });
    }

    /**
     * Adds one marker at the bean's coordinates with zIndex 15. The bundle attached to it is the
     * only data the click handler reads.
     */
    private void putDataToMarkerOptions(BitmapDescriptor pic, MapBean nearByFriend) {
        LatLng point = new LatLng(nearByFriend.getLat(), nearByFriend.getLng());
        //初始化MarkerOptions,用于在地图上添加marker
        MarkerOptions overlayOptions = new MarkerOptions().position(point).icon(pic).zIndex(15);
        //添加Marker到地图上
        Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
        //设置Marker信息
        Bundle bundle = new Bundle();
        // putSerializable only compiles if MapBean is Serializable. The click handler itself reads
        // only "userId".
        bundle.putSerializable("friendInfo", nearByFriend);
        //设置marker拥有者
        bundle.putString("userName", nearByFriend.getName());
        bundle.putString("userId", nearByFriend.getId());
        marker.setExtraInfo(bundle);
        marker.setToTop();//使Marker处于覆盖物的最上层
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching throws a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /***************百度定位监听器 begin****************/
    public class MyLocationListener implements BDLocationListener {
        /**
         * Handles each fix: stores it in the static center, applies the fuzzy offset in mode "0",
         * and redraws all markers from mapBeans. It then sets the click listener and moves the
         * user's dot in FOLLOWING mode with the custom icon.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            center_lat = location.getLatitude();
            center_lng = location.getLongitude();

            // Both branches are identical. In mode "0" a new random offset is drawn for every fix,
            // so the shown position shifts between updates.
            if(StringUtil.isEmpty(storeloc)){
                if("0".equals(preferences.getString("locmode","")) ){
                    center_lat = new BigDecimal(center_lat).add(new BigDecimal(getRandomLoc())).doubleValue();
                    center_lng = new BigDecimal(center_lng).add(new BigDecimal(getRandomLoc())).doubleValue();
                }
            }else {
                if("0".equals(preferences.getString("locmode","")) ){
                    center_lat = new BigDecimal(center_lat).add(new BigDecimal(getRandomLoc())).doubleValue();
                    center_lng = new BigDecimal(center_lng).add(new BigDecimal(getRandomLoc())).doubleValue();
                }
            }

            // Markers are rebuilt on every fix, not just once. This clears the map and adds each
            // bean again.
            initLocationMarkInfos(mapBeans, onMarkerClickListener);
            //设置marker监听
            mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
            // The dot uses the offset center, not the raw fix, while the accuracy radius is taken
            // from the raw location.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    .direction(0)
                    .latitude(center_lat)
                    .longitude(center_lng).build();
            mBaiduMap.setMyLocationData(locData);
            //设置定位图标
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, mIconLocation);
            mBaiduMap.setMyLocationConfigeration(config);
            // 首次定位时-marker移动方式
            if (isFirstLoc) {
                // Cleared first, so later fixes skip both the camera animation and the toast.
                isFirstLoc = false;
                LatLng ll = new LatLng(center_lat, center_lng);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(19.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                //提示信息
                if (getActivity() == null) {
                    // Returning here skips the toast after the fragment leaves its activity. The
                    // camera animation has already been issued.
                    return;
                }
                Context context = getActivity().getApplicationContext();
                // GPS, network and offline fixes show the address. Three other location types each
                // show their own error message, and any remaining type shows nothing.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    Toast.makeText(context, location.getAddrStr(), Toast.LENGTH_SHORT).show();
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    Toast.makeText(context, location.getAddrStr(), Toast.LENGTH_SHORT).show();
                } else if(location.getLocType() == BDLocation.TypeOffLineLocation){
                    Toast.makeText(context, location.getAddrStr(), Toast.LENGTH_SHORT).show();
                } else if (location.getLocType() == 167) {
                    Toast.makeText(context, "服务器错误，请检查", Toast.LENGTH_SHORT).show();
                } else if (location.getLocType() == 63) {
                    Toast.makeText(context, "网络错误，请检查", Toast.LENGTH_SHORT).show();
                } else if (location.getLocType() == 62) {
                    Toast.makeText(context, "模式错误，请检查是否处于飞行模式", Toast.LENGTH_SHORT).show();
                }
            }
        }




    }
    /**
     * Opens FriendInfoActivity for the tapped marker, passing the same userId as both "targetId"
     * and "fateId".
     */
    BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        /**
         * 地图 Marker 覆盖物点击事件监听函数
         *
         * @param marker 被点击的 marker
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            Bundle bundle = marker.getExtraInfo();
            Intent intent = new Intent();
            intent.setClass(getActivity(), FriendInfoActivity.class);
            intent.putExtra("addFriend", true);
            intent.putExtra("targetId", bundle.getString("userId"));
            intent.putExtra("fateId", bundle.getString("userId"));
            // An empty concern type is replaced with "local" and saved to the field, so later taps
            // reuse it.
            if(StringUtil.isEmpty(concernType)){
                concernType = "local";
            }
            intent.putExtra("ct", concernType);
            startActivity(intent);
            // Returning true marks the tap as handled by this listener.
            return true;
        }
    };

    /**
     * Static, so it holds no implicit fragment reference. The listener passed in can still reach
     * the fragment.
     */
    static class GetMyYuanFriendTask extends AsyncTask<String, String, List<YuanFriend>> {
        private OnResponseListener<List<YuanFriend>> listener;
        private List<YuanFriend> yfs;

        public GetMyYuanFriendTask() {
        }

        public void setListener(OnResponseListener<List<YuanFriend>> listener) {
            this.listener = listener;
        }

        /**
         * Runs off the main thread. It posts the filters, then parses the "yfs" array into
         * YuanFriend objects. The result stays null when the request yields no array or parsing
         * throws, and the callback receives that null.
         */
        @Override
        protected List<YuanFriend> doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("ybid0429039", params[0]);
            // Any call with more than one parameter must pass all five, because indexes 1 to 4 are
            // read without further length checks.
            if(params.length>1) {
                if (!StringUtil.isEmpty(params[1])) {
                    param.put("indus0429039", params[1]);
                }
                if (!StringUtil.isEmpty(params[2])) {
                    param.put("usertype0429039", params[2]);
                }
                // The sex value "notset" is treated like an empty value and not sent.
                if (!StringUtil.isEmpty(params[3]) && !"notset".equals(params[3])) {
                    param.put("sex0429039", params[3]);
                }
                if (!StringUtil.isEmpty(params[4])) {
                    param.put("storefate0429039", params[4]);
                }
            }
                String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", getYfsUrl);
                JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
                try {
                    // This line only checks that "res" exists. A missing key makes org.json throw,
                    // and the catch below leaves yfs null.
                    resJson.getString("res");
                    String yfsall = resJson.getString("yfs");
                    if (!StringUtil.isEmpty(yfsall)) {
                        yfs = JSON.parseArray(yfsall, YuanFriend.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



            return yfs;
        }

        /**
         * Runs on the main thread after doInBackground and passes its list, which may be null, to
         * the listener if one was set.
         */
        @Override
        protected void onPostExecute(List<YuanFriend> list) {
            super.onPostExecute(list);
            if (listener != null) {
                listener.onResponse(list);
            }
        }

        /**
         * 线程回调接口
         *
         * @param <T> 泛型
         */
        public interface OnResponseListener<T> {
            /**
             * Called once per task with the background result.
             */
            void onResponse(T data);
        }
    }

}
