/*
 * Drives the recommended-friends list. The constructor keeps the view, fragment and ids, then
 * builds an adapter over the given list and shows or hides the empty-state text. Clicks on the
 * search title open the contact search screen. Taps on data rows open the detail screen for that
 * friend. A nested AsyncTask posts the user id and a target id to the recommendation endpoint,
 * then hands "res,yfcount" to a listener on the main thread.
 */
package com.elvezo.android.recom;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.activity.SearchContactsActivity;

import org.json.JSONObject;

import tools.InterfaceUtils;

/**
 * 推荐缘友列表的controller，用于处理与推荐缘友列表相关的控件事件。
 */
public class RecomFriendListController implements View.OnClickListener, AdapterView.OnItemClickListener {

  private RecomFriendListView yuanFriendListView;
  private RecomFriendListAdapter mListAdapter;
  private RecomFriendListFragment mContext;
  private int mWidth;
  private List<YuanFriend> mDatas = new ArrayList<YuanFriend>();
  private static String addFriendUrl = "https://www.api-host.example/fate-treasure/fate/yuan/recomup.action";
  public String ybid;
  private Dialog mDialog;
  private boolean isPermissionRequested;
  private String ct = "";


  public RecomFriendListController(RecomFriendListView view, RecomFriendListFragment context, int width,
                              List<YuanFriend> list, String storeflag, String recomtype, String yid) {
    yuanFriendListView = view;
    mContext = context;
    mWidth = width;
    ct = recomtype;
    ybid = yid;
    initYuanFriendListAdapter(list, storeflag);
  }

  /**
   * The list may be null. Both null and empty show the empty-state text, and a non-empty list
   * hides it. onItemClick later reads rows from this same mDatas field.
   */
  private void initYuanFriendListAdapter(List<YuanFriend> list, String storeflag) {
    mDatas = list;
    if(mDatas!=null&& mDatas.size()>0){
      yuanFriendListView.setNullYuanFriend(true);
    } else {
      yuanFriendListView.setNullYuanFriend(false);
    }
    mListAdapter = new RecomFriendListAdapter(mContext.getActivity(), mDatas, yuanFriendListView, storeflag);
    yuanFriendListView.setYuanFriendListAdapter(mListAdapter);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.search_title:
        Intent intent = new Intent();
        intent.setClass(mContext.getActivity(), SearchContactsActivity.class);
        mContext.startActivity(intent);
        break;
      default:
        break;
    }

  }

  /**
   * 点击Item时跳转至推荐缘友详情界面，列表前两行为头部view
   */
  @Override
  public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
    Intent intent = new Intent();
    // The ListView carries two header views (the loading header and the network header), so data
    // rows start at position 2. Position 2 maps to mDatas index 0 and position 5 to index 3. Taps
    // on positions 0 and 1 build an intent but never start it.
    if (position > 1) {
      YuanFriend yf = mDatas.get(position-2);
      //设置跳转至关于原友界面
      intent.setClass(mContext.getActivity(), RecomFriendInfoActivity.class);
      intent.putExtra("addFriend", true);
      // targetId and fateId both carry the fate id, and recomtype is always "m" here, whatever ct
      // holds.
      intent.putExtra("targetId", yf.getFateid());
      intent.putExtra("fateId", yf.getFateid());
      intent.putExtra("recomtype", "m");
      mContext.getContext().startActivity(intent);
    }
  }

  public RecomFriendListAdapter getAdapter() {
    return mListAdapter;
  }


  /**
   * Callers pass params[0] as the user id and params[1] as the target fate id. doInBackground does
   * the blocking POST, and onPostExecute delivers the result on the main thread.
   */
  static class AddYuanFriendTask extends AsyncTask<String, String, String> {
    private String res;
    private String yfcount;
    private String resinfo;
    private OnResponseListener<String> listener;   // 声明回调接口对象

    /**
     * 默认的构造函数
     */
    public AddYuanFriendTask() {

    }

    //设置回调接口
    public void setListener(OnResponseListener<String> listener) {
      this.listener = listener;
    }


    @Override
    protected String doInBackground(String... params) {
      Map<String, String> param = new HashMap<String, String>();
      param.put("ybidrc749", params[0]);
      param.put("fateidrc749", params[1]);
      String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", addFriendUrl);
      JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
      try {
        // If the response is missing "res" or "yfcount", or fails to parse, the exception is
        // printed and the missing fields stay null.
        res = resJson.getString("res");
        yfcount = resJson.getString("yfcount");
      } catch (Exception e) {
        e.printStackTrace();
      }
      // String concatenation turns null into "null". For example, res "1" with yfcount "3" yields
      // "1,3", and a missing count yields "1,null". Listeners must split on the comma.
      resinfo = res+","+yfcount;
      return resinfo;
    }

    @Override
    protected void onPostExecute(String resinfo) {
      super.onPostExecute(resinfo);
      if (listener != null) {
        listener.onResponse(resinfo);// 业务执行完成后调用回调接口
      }
    }

    // 自定义回调接口
    public interface OnResponseListener<T> {
      public void onResponse(T result);
    }
  }
}
