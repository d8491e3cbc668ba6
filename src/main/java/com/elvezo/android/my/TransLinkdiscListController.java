/*
 * Wires a list of TransLinkdisc records to the list view and handles taps on it. The constructor
 * loads one sound clip into a SoundPool and builds the adapter over the same list object, so
 * mDatas and the adapter read one list. Tapping a data row whose receiver is the current user
 * starts ReceiveTransLinkdiscTask, which posts the record's ids and bag type to the receive
 * endpoint. Its result code becomes a message in a confirm dialog whose positive button asks the
 * host activity to refresh, and a successful claim also plays the clip.
 */
package com.elvezo.android.my;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.elvezo.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.activity.SearchContactsActivity;

import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

public class TransLinkdiscListController implements View.OnClickListener ,AdapterView.OnItemClickListener {
	
	private List<TransLinkdisc> mDatas = new ArrayList<>();
	private Fragment  mContext;
	private TransLinkdiscListAdapter mListAdapter;
	private MyDiscountUnUseListView  myDiscountUnUseListView;
	private String ct, ybid;
	private SoundPool sp;   //声明一个SoundPool  
	/**
	 * Maps sound keys to SoundPool sample ids; key 1 is the only entry.
	 */
	HashMap<Integer, Integer> hm;  
	/**
	 * Stream id returned by the last SoundPool.play, which gives 0 when the play fails.
	 */
	int currStaeamId;  
	
	/**
	 * Static so the static nested task can read it without a controller reference.
	 */
	private static String receiveTransLinkdiscUrl = "https://www.server.example/fate-treasure/fate/translink/receivetl.action";
	
	public TransLinkdiscListController(MyDiscountUnUseListView listView,Fragment context,List<TransLinkdisc> datas,String concernType, String ybid){
		this.myDiscountUnUseListView = listView;
		this.mContext=context;
		this.ct = concernType;
		this.ybid = ybid;
		// The sound pool is set up before the adapter so the clip starts loading early; both steps
		// call mContext.getActivity(), so the fragment must be attached.
		initSoundPool();
		initMyTransLinkdiscListAdapter(datas);
	}
	
	/**
	 * 初始化红包列表Adapter
	 * @param datas 列表数据
	 */
	private void initMyTransLinkdiscListAdapter(List<TransLinkdisc> datas) {
		mDatas=datas;
		// true is passed when there is at least one record, false for a null or empty list.
		if(mDatas != null && mDatas.size() > 0){
			myDiscountUnUseListView.setEmptyMyDiscount(true);
		}else{
			myDiscountUnUseListView.setEmptyMyDiscount(false);
		}
		mListAdapter=new TransLinkdiscListAdapter(mContext.getActivity(), mDatas, myDiscountUnUseListView,ct, ybid);
		myDiscountUnUseListView.setMyFocusListAdapter(mListAdapter);
	}
	
	@Override
	public void onClick(View view) {
		// Only the search title is handled; other view ids do nothing.
		switch (view.getId()) {
		case R.id.search_title:
			Intent intent=new Intent();
			intent.setClass(mContext.getActivity(), SearchContactsActivity.class);
			mContext.startActivity(intent);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Positions 0 and 1 are not data rows; position p reads mDatas[p - 2], so position 2 is
		// the first record. Taps on rows where the user is the sender do nothing.
		if(position>1){
			TransLinkdisc md = mDatas.get(position-2);
			if(ybid.equals(md.getReceiveid())){//接收者
				final ReceiveTransLinkdiscTask gatask = new ReceiveTransLinkdiscTask();
				gatask.setListener(new ReceiveTransLinkdiscTask.OnResponseListener<String>() {
					@Override
					public void onResponse(String res) {
						String tipinfo;
						// null arrives when the response had no readable res value.
						if(res == null){
							tipinfo = "领取失败，请稍后再试";
						}else if("notleader".equals(res)){
							tipinfo = "只需介绍1位好友填写您的邀请码认证缘宝会员成功，"
									+ "就可以任意领取所有转赠红包啦";
						}else if("less2leader".equals(res)){
							tipinfo = "只需介绍2位好友就能领取这个红包啦";
						}else if("alreadyget".equals(res)){
							tipinfo = "这个红包已经领过啦";
						}else if("expiredbag".equals(res)){
							tipinfo = "红包过期啦，下次出手再快点";
						}else if("nopaymem".equals(res)){
							tipinfo = "只需完成会员认证充值，就能领取受邀有礼红包啦";
						}else{
							// Any res other than the listed codes counts as success; bagtype, bgm
							// and sn were set in doInBackground, which finishes before
							// onPostExecute calls this listener.
							String bagtype = gatask.bagtype, bgm = gatask.bgm, sn = gatask.sn;
							String tiphead;
							if("redadv".equals(bagtype)){
								tiphead = "【"+sn+"】"+bgm+"元缘份广告红包";
							}else if("discount".equals(bagtype)){
								tiphead = "【"+sn+"】"+bgm+"元缘份券返现红包";
							}else if("trans".equals(bagtype)){
								tiphead = "【"+sn+"】"+bgm+"元转赠红包";
							}else if("linkdisc".equals(bagtype)){
								tiphead = "【"+sn+"】"+bgm+"元连券红包";
							}else if("member-intro".equals(bagtype)){
								tiphead = "【"+sn+"】"+bgm+"元推荐会员红包";
							}else if("40%store-intro".equals(bagtype)){
								tiphead = "【"+sn+"】"+bgm+"元店租返现东家红包";
							}else if("20%store-intro".equals(bagtype)){
								tiphead = "【"+sn+"】"+bgm+"元店租返现大东家红包";
							}else if("10%redadv-intro".equals(bagtype)){
								tiphead = "【"+sn+"】"+bgm+"元广告返现东家红包";
							}else if("5%redadv-intro".equals(bagtype)){
								tiphead = "【"+sn+"】"+bgm+"元广告返现兼职红包";
							}else if("10%discount-intro".equals(bagtype)){
								tiphead = "【"+sn+"】"+bgm+"元缘份券返现红包";
							}else if("5%discount-intro".equals(bagtype)){
								tiphead = "【"+sn+"】"+bgm+"元缘份券返现红包";
							}else if("invitegift".equals(bagtype)){
								tiphead = "【"+sn+"】"+bgm+"元受邀有礼红包";
							}else{
								tiphead = "【"+sn+"】"+bgm+"元缘宝红包";
							}
							tipinfo = tiphead+"到手啦！快去小金库看看吧";
							// Plays the clip stored under key 1 once; a loop count of 0 means no
							// repeat.
							playSound(1,0);//播放
						}
						// positive() casts the host activity to MyTranslinkdiscActivity, so this
						// controller works only inside that activity.
						ShowDialog showDialog = new ShowDialog();
						showDialog.showConfirm(mContext.getActivity(),"温馨提示",
								tipinfo,new ShowDialog.OnBottomClickListener() {

									@Override
									public void positive() {
										((MyTranslinkdiscActivity)mContext.getActivity()).refresh();
									}

									@Override
									public void negative() {
										
									}
						});
					}
				});
				gatask.execute(md.getSenderid(),md.getReceiveid(),md.getBagtype(),md.getId());
			}
		}
	}
	
	/**
	 * Both channels use the music stream's current volume over its maximum, e.g. 6 of 15 gives
	 * 0.4; sound must be a key in hm.
	 */
	private void playSound(int sound, int number) {  
	    AudioManager am = (AudioManager)mContext.getActivity().getSystemService(Context.AUDIO_SERVICE);          
	    float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
	    float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);  
	    float volumnRatio = volumnCurrent / audioMaxVolumn;  
	    currStaeamId = sp.play(hm.get(sound),            //播放的音乐Id  
	            volumnRatio,                //左声道音量  
	            volumnRatio,                //右声道音量  
	            1,                          //优先级，0为最低  
	            number,                     //循环次数，0为不循环，-1为永远循环  
	            1                           //回放速度 ，该值在0.5-2.0之间，1为正常速度  
	    );  
	}
	
	private void initSoundPool(){
	    // Up to 4 streams can play at once on the music stream; loading is asynchronous, so a play
	    // issued before loading ends may give no sound.
	    sp = new SoundPool(4,                       //同时播放的最大数量  
	            AudioManager.STREAM_MUSIC,      //流类型  
	            0);                             //同步整形参数(保留参数)  
	    hm = new HashMap<Integer, Integer>();  
	    hm.put(1, sp.load(mContext.getActivity(), R.raw.money, 1)); //在初始化时一次性加载所有的音乐 
	}
	
	/**
	 * Static nested class, so it keeps no reference to the controller. Results reach it only
	 * through the listener and the task's own fields.
	 */
	static class ReceiveTransLinkdiscTask extends AsyncTask<String, String, String> {

		/**
		 * Written on the background thread in doInBackground and read by the listener after
		 * onPostExecute.
		 */
		private String res;
		private String bgm, bagtype, sn;
		
		private OnResponseListener<String> listener;
		/**
		 * 请求结果
		 * @param <T>
		 */
		public interface OnResponseListener<T> {
			void onResponse(T response);
		}
		
		public ReceiveTransLinkdiscTask() {}
		
		public void setListener(OnResponseListener<String> newListener) {
			listener = newListener;
		}

		@Override
		protected String doInBackground(String... params) {
			// params must hold sender id, receiver id, bag type and record id in that order, as
			// onItemClick passes them to execute.
			Map<String, String> param = new HashMap<String, String>();
			param.put("senderid718sp", params[0]);
			param.put("receiveid718sp", params[1]);
			param.put("bagtype718sp", params[2]);
			param.put("id718sp", params[3]);
			String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", receiveTransLinkdiscUrl);
			// If resJson is null, the first getString throws inside the try, the catch prints it,
			// and null is returned.
			JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
			try {
				// Keys are read in order. If one is missing, the later fields stay null, and res
				// stays null if "res" itself is missing.
				res = resJson.getString("res");
				bagtype = resJson.getString("bagtype");
				bgm = resJson.getString("bgm");
				sn = resJson.getString("sn");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			// Runs on the main thread; with no listener set the result is dropped.
			if(listener != null){
				listener.onResponse(res);
			}
		}
	}
	/**
	 * Returns the adapter built in the constructor.
	 */
	public TransLinkdiscListAdapter getAdapter(){
		return mListAdapter;
	}
	
}
