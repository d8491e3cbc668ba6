/*
 * Binds a list of friend records to swipeable list rows and runs the network calls that delete or
 * load those friends. getView fills each row from one YuanFriend and attaches a swipe listener.
 * Once a row is swiped open, its delete button shows a confirmation dialog, then starts a
 * DelFriendTask with the host activity's own fateid and the friend's fateid. The task's listener
 * runs on the UI thread and removes the friend from mDatas, the same list object the controller
 * holds. GetMyYuanFriendTask posts optional filters and hands the parsed friend list, or null,
 * back to its listener.
 */
package com.elvezo.android.yuan;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.elvezo.android.AreaMapActivity;
import com.elvezo.android.R;
import com.elvezo.android.YuanIndusDetailActivity;
import com.elvezo.android.storeowner.StoreownerIndusDetailActivity;
import com.vdurmont.emoji.EmojiParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;
import jiguang.chat.utils.ViewHolder;
import jiguang.chat.utils.photochoose.SelectableRoundedImageView;
import jiguang.chat.view.SwipeLayoutConv;

import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

public class YuanFriendListAdapter extends BaseAdapter {

    private Activity mContext;
    /**
     * Public and shared by reference with the list passed in, so deletItem changes the caller's
     * list too.
     */
    public List<YuanFriend> mDatas;
    private YuanFriendListView yuanFriendListView;
    /**
     * These fields hold the values passed to this adapter's constructor.
     */
    private String indus;
    private String isstore;

    /**
     * Only the value "ta" turns on the single-status marker in getView.
     */
    private String taFate;
    /**
     * Endpoint posted to by DelFriendTask; getYfsUrl below is posted to by GetMyYuanFriendTask.
     */
    private static String delUrl = "https://www.app-server.example/fate-treasure/fate/yuan/delf.action";
    private static String getYfsUrl = "https://www.app-server.example/fate-treasure/fate/yuan/gyf.action";
    private String fateid;
    /**
     * Prefix for head pictures given as relative paths, e.g. a headpic of "img/a.jpg" loads
     * picRoot followed by "img/a.jpg".
     */
    private String picRoot = "https://www.app-server.example/fate-treasure/";

    private static final int REFRESH_CONVERSATION_LIST = 0x3003;

    public YuanFriendListAdapter(Activity context, List<YuanFriend> data, YuanFriendListView yuanFriendListView, String storeflag, String industry, String ta) {
        this.mContext = context;
        this.mDatas = data;
        this.isstore = storeflag;
        this.yuanFriendListView = yuanFriendListView;
        indus = industry;
        taFate = ta;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never calls getView or getItem in that
        // case.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public YuanFriend getItem(int position) {
        // A position outside the list still throws IndexOutOfBoundsException; only a null list
        // yields null.
        return mDatas == null ? null : mDatas.get(position);
    }

    /**
     * Removes by index, then notifies so the list view rebinds the remaining rows at their shifted
     * positions.
     */
    public void deletItem(int pos) {
        mDatas.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View yuanFriendView, ViewGroup parent) {
        if (mDatas != null) {
            final YuanFriend yfItem = mDatas.get(position);
            // Inflating with a null parent ignores the root's layout params; recycled views skip
            // inflation and are rebound below.
            if (yuanFriendView == null) {
                yuanFriendView = LayoutInflater.from(mContext).inflate(R.layout.item_yuanfriend_list, null);
            }

            SelectableRoundedImageView headpic = ViewHolder.get(yuanFriendView, R.id.yuanfriend_item_head_icon);
            TextView yfName = ViewHolder.get(yuanFriendView, R.id.yuanfriend_item_name);
            TextView yfScore = ViewHolder.get(yuanFriendView, R.id.yuanfriend_item_score);
            TextView gift = ViewHolder.get(yuanFriendView, R.id.gift_yuanfriend);
            TextView single = ViewHolder.get(yuanFriendView, R.id.single_yuanfriend);
            TextView ybid = ViewHolder.get(yuanFriendView, R.id.yuanfriend_id);
            TextView age = ViewHolder.get(yuanFriendView, R.id.yuanfriend_age);
            TextView gender = ViewHolder.get(yuanFriendView, R.id.yuanfriend_gender);
            TextView industv = ViewHolder.get(yuanFriendView, R.id.yuanfriend_indus);
            SwipeLayoutConv swipeLayout = ViewHolder.get(yuanFriendView, R.id.swp_layout);
            final TextView delete = ViewHolder.get(yuanFriendView, R.id.tv_delete);
            // Set on every bind because a recycled row may carry the state of an earlier item.
            swipeLayout.setSwipeEnabled(true);
            final String indus = this.indus;
            // The anonymous listener captures yfItem and delete for this binding, so the delete
            // action targets the friend shown when the row was bound.
            swipeLayout.addSwipeListener(new SwipeLayoutConv.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayoutConv layout) {

                }

                // The delete click handler is installed only once the row is fully open, so
                // tapping the hidden button before a swipe does nothing.
                @Override
                public void onOpen(SwipeLayoutConv layout) {
                    //弹出确认删除
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog text wraps the friend's nickname in brackets; nothing is
                            // deleted until positive() runs.
                            String failtip = "确定删除缘友【";
                            ShowDialog showDialog = new ShowDialog();
                            showDialog.show(mContext, "温馨提示", failtip + yfItem.getNickname() + "】吗？", new ShowDialog.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                    // A new task per confirmation is needed because an AsyncTask
                                    // instance can run only once.
                                    final DelFriendTask task = new DelFriendTask();
                                    task.setListener(new DelFriendTask.OnResponseListener<String>() {
                                        @Override
                                        public void onResponse(String res) {
                                            if ("success".equals(res)) {
                                                ToastUtil.shortToast(mContext, "刪除成功");
                                                // Removes this friend at its current position.
                                                int idx = mDatas.indexOf(yfItem);
                                                // Looking the item up again, not reusing the bound
                                                // position, keeps the removal correct after earlier
                                                // deletions shifted rows; -1 means it is already
                                                // gone.
                                                if (idx >= 0) {
                                                    deletItem(idx);
                                                }
                                            } else {
                                                ToastUtil.shortToast(mContext, "缘宝君有点忙，请稍后再试");
                                            }
                                        }
                                    });
                                    // The caller's own fateid comes from whichever of these three
                                    // host activity types owns the list; with any other host the
                                    // task is never executed and nothing is deleted.
                                    if (mContext instanceof AreaMapActivity) {
                                        AreaMapActivity activity = (AreaMapActivity) mContext;
                                        task.execute(activity.fateid, yfItem.getFateid());
                                    }
                                    if (mContext instanceof YuanIndusDetailActivity) {
                                        task.execute(((YuanIndusDetailActivity) mContext).fateid, yfItem.getFateid());
                                    }
                                    if (mContext instanceof StoreownerIndusDetailActivity) {
                                        task.execute(((StoreownerIndusDetailActivity) mContext).fateid, yfItem.getFateid());
                                    }
                                }

                                @Override
                                public void negative() {

                                }
                            });
                        }
                    });
                }

                @Override
                public void onStartClose(SwipeLayoutConv layout) {

                }

                @Override
                public void onClose(SwipeLayoutConv layout) {

                }

                @Override
                public void onUpdate(SwipeLayoutConv layout, int leftOffset, int topOffset) {

                }

                @Override
                public void onHandRelease(SwipeLayoutConv layout, float xvel, float yvel) {

                }
            });

            // Cancels any load still pending for a recycled row so an older image cannot land in
            // this one.
            Glide.clear(headpic);
            // Empty shows the default portrait, a value containing "http" is loaded as given,
            // "yuanbaojun" uses a bundled drawable, and anything else is treated as a path under
            // picRoot.
            if (StringUtil.isEmpty(yfItem.getHeadpic())) {
                headpic.setImageResource(R.drawable.rc_default_portrait);
            } else {
                if (yfItem.getHeadpic().contains("http")) {
                    Glide.with(mContext).load(yfItem.getHeadpic()).dontAnimate().into(headpic);
                } else {
                    if ("yuanbaojun".equals(yfItem.getHeadpic())) {
                        headpic.setImageResource(R.drawable.yuanbaojun);
                    } else {
                        Glide.with(mContext).load(picRoot + yfItem.getHeadpic()).dontAnimate().into(headpic);
                    }
                }
            }

            // Nicknames can hold emoji aliases, which are turned into Unicode characters before
            // display.
            yfName.setText(EmojiParser.parseToUnicode(yfItem.getNickname()));
            // A missing score shows placeholder text instead of an empty label.
            if (!StringUtil.isEmpty(yfItem.getYuanscore())) {
                yfScore.setText("缘份指数:" + yfItem.getYuanscore());
            } else {
                yfScore.setText("暂无指数");
            }
            // Empty fields clear the text.
            if (!StringUtil.isEmpty(yfItem.getAge())) {
                age.setText(yfItem.getAge());
            } else {
                age.setText("");
            }
            if (!StringUtil.isEmpty(yfItem.getSex())) {
                // "1" maps to the male label; any other non-empty value maps to the female label.
                gender.setText("1".equals(yfItem.getSex()) ? "男" : "女");
            } else {
                gender.setText("");
            }
            if (!StringUtil.isEmpty(yfItem.getIndus())) {
                industv.setText(yfItem.getIndus());
            } else {
                industv.setText("");
            }

            // The gift mark appears only in store mode "s" with a positive amount. A non-numeric
            // amount makes parseFloat throw NumberFormatException. In store mode the mark is
            // hidden otherwise.
            if ("s".equals(isstore)
                    && !StringUtil.isEmpty(yfItem.getSendmoney())
                    && Float.parseFloat(yfItem.getSendmoney()) > 0) {
                gift.setVisibility(View.VISIBLE);
            } else if ("s".equals(isstore)) {
                // Outside store mode neither branch runs, so the mark keeps whatever visibility
                // the view already had.
                gift.setVisibility(View.GONE);
            }

            // In "ta" mode with a known value, the marker keeps its space but is hidden unless the
            // value is "1"; otherwise it is removed from layout.
            if ("ta".equals(taFate) && !StringUtil.isEmpty(yfItem.getSingle())) {
                single.setVisibility(View.INVISIBLE);
                if ("1".equals(yfItem.getSingle())) {
                    single.setVisibility(View.VISIBLE);
                }
            } else {
                single.setVisibility(View.GONE);
            }
            // The id label shows the friend's fateid, the same value sent to the delete endpoint.
            ybid.setText(yfItem.getFateid());
        }

        // Returns the passed-in view unchanged when mDatas is null.
        return yuanFriendView;
    }

    /**
     * Posts a delete request off the UI thread; execute needs two arguments: the caller's own
     * fateid, then the friend's fateid.
     */
    static class DelFriendTask extends AsyncTask<String, String, String> {
        private OnResponseListener<String> listener;
        private String res;

        public DelFriendTask() {
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            // Keys are sent exactly as written; the server expects these names.
            Map<String, String> param = new HashMap<>();
            param.put("ybid751429lt", params[0]);
            param.put("fateid751429lt", params[1]);
            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", delUrl);
            JSONObject object = InterfaceUtils.parseEasyJson(jsonStr);
            try {
                // Any exception here, such as a missing "res" key, leaves res null, which the
                // listener treats as failure.
                res = object.getString("res");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (listener != null) {
                listener.onResponse(res);
            }
        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }
    }

    /**
     * Posts a friend-list request off the UI thread and passes the parsed list to its listener.
     */
    static class GetMyYuanFriendTask extends AsyncTask<String, String, List<YuanFriend>> {
        private OnResponseListener<List<YuanFriend>> listener;
        private List<YuanFriend> yfs;

        public GetMyYuanFriendTask() {
        }

        public void setListener(OnResponseListener<List<YuanFriend>> listener) {
            this.listener = listener;
        }

        // params: ybid, then optionally industry, user type, sex, store fate

        @Override
        protected List<YuanFriend> doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("ybid0429039", params[0]);

            // Callers passing more than one argument must pass all five; with two to four,
            // params[2..4] throws ArrayIndexOutOfBoundsException. Empty filters are left out of
            // the request.
            if (params.length > 1) {
                if (!StringUtil.isEmpty(params[1])) {
                    param.put("indus0429039", params[1]);
                }
                if (!StringUtil.isEmpty(params[2])) {
                    param.put("usertype0429039", params[2]);
                }
                // "notset" is treated like an empty sex filter and omitted.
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
                // getString throws when the key is absent, which skips parsing and leaves yfs
                // null.
                resJson.getString("res");
                String yfsall = resJson.getString("yfs");
                // An empty "yfs" string also leaves yfs null rather than producing an empty list.
                if (!StringUtil.isEmpty(yfsall)) {
                    yfs = JSON.parseArray(yfsall, YuanFriend.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null on any failure, so listeners must handle a null list.
            return yfs;
        }

        @Override
        protected void onPostExecute(List<YuanFriend> list) {
            super.onPostExecute(list);
            if (listener != null) {
                listener.onResponse(list);
            }
        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }
    }


}
