/*
 * Binds each TransLinkdisc record to one row of the item_mydiscount_unuse_list layout. getView
 * chooses a branch by comparing the ybid passed in with the record's receiver id. In the receiver
 * branch the icon is a local drawable, and the name line is built from the bag type, amount and
 * sender name. In the sender branch the receiver's picture loads through Glide and a status text
 * goes into the old price field. Every row then ends with the send date remark and the record id.
 */
package com.elvezo.android.my;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.vdurmont.emoji.EmojiParser;

import java.util.List;

import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ViewHolder;
import jiguang.chat.utils.photochoose.SelectableRoundedImageView;
import jiguang.chat.view.SwipeLayoutConv;

public class TransLinkdiscListAdapter extends BaseAdapter {
	
	private static final int REFRESH_CONVERSATION_LIST = 0x3003;
	
	private MyDiscountUnUseListView  myDiscountUnUseListView;
	private List<TransLinkdisc> mDatas;
	private Activity  mContext;
	/**
	 * ybid is compared with each record's receiver id to pick the receiver or sender layout; ct is
	 * kept as passed in.
	 */
	private String ct,ybid;
	/**
	 * Prefix for receiver picture paths that do not contain "https"; e.g. a path "a/b.jpg" is
	 * loaded from picRoot followed by "a/b.jpg".
	 */
	private String picRoot = "https://www.server.example/fate-treasure/";
	
	public TransLinkdiscListAdapter( Activity context,List<TransLinkdisc> data,MyDiscountUnUseListView myDiscount,String concernType,String ybid){
		 mContext=context;
		 mDatas=data;
		 this.myDiscountUnUseListView = myDiscount;
		 this.ct=concernType;
		 this.ybid = ybid;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows.
		return  mDatas==null ? 0 :mDatas.size();
	}

	@Override
	public TransLinkdisc getItem(int position) {
		// Returns null when no list was given; otherwise an out-of-range position throws from
		// List.get.
		return  mDatas==null ? null :mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id follows the slot, not the record, if the list changes
		// order.
		return position;
	}

	@Override
	public View getView(int position, View myDiscountView, ViewGroup parent) {
		// With no list there is nothing to bind, so the recycled view, possibly null, is handed
		// back unchanged.
		if(mDatas==null){
			 return myDiscountView;
		}
		final TransLinkdisc disItem = mDatas.get(position);
		// Inflate only when nothing is recycled; a reused view keeps its children, which
		// ViewHolder.get finds again below.
		if (myDiscountView == null) {
			myDiscountView = LayoutInflater.from(mContext).inflate(R.layout.item_mydiscount_unuse_list, null);
		}
		SelectableRoundedImageView mainicon = (SelectableRoundedImageView) ViewHolder.get(myDiscountView,R.id.mydiscount_unuse_item_main_icon);
		TextView disName =  (TextView) ViewHolder.get(myDiscountView,R.id.mydiscount_unuse_item_name);
		TextView oldprice =  (TextView)ViewHolder.get(myDiscountView,R.id.mydiscount_unuse_item_oldprice);
		TextView view = (TextView)ViewHolder.get(myDiscountView,R.id.mydiscount_unuse_item_curprice);
		TextView enddate =  (TextView) ViewHolder.get(myDiscountView,R.id.mydiscount_unuse_item_enddate);
		TextView disid = (TextView) ViewHolder.get(myDiscountView,R.id.mydiscount_id);
		
		SwipeLayoutConv bottomLayout = (SwipeLayoutConv)ViewHolder.get(myDiscountView,R.id.swp_layout);
		// Swipe is switched off on each bind, so the swipe layout acts only as a container for
		// this row.
		bottomLayout.setSwipeEnabled(false);
		// Any pending Glide request on the recycled icon is cleared first, so a picture asked for
		// by an earlier row cannot replace the drawable set here.
		Glide.clear(mainicon);
		// Receiver branch; the old price field is blanked because this branch writes no status
		// there, and a recycled row may still hold one.
		if(ybid.equals(disItem.getReceiveid())){//接收者
			oldprice.setText("");
			if("invitegift".equals(disItem.getBagtype())){
				mainicon.setImageResource(R.drawable.translinkdisc);
				if("0".equals(disItem.getReceivestatus())){
					disName.setText("受邀有礼"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}else{
					disName.setText("受邀有礼"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}
			}else if("trans".equals(disItem.getBagtype())){
				mainicon.setImageResource(R.drawable.trans_icon);
				if("0".equals(disItem.getReceivestatus())){
					disName.setText("转赠红包 - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}else{
					disName.setText("转赠红包 - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}
			}else if("linkdisc".equals(disItem.getBagtype())){
				mainicon.setImageResource(R.drawable.linkdisc_icon);
				if("0".equals(disItem.getReceivestatus())){
					disName.setText("连券红包 - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}else{
					disName.setText("连券红包 - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}
			}else if("redadv".equals(disItem.getBagtype())){
				mainicon.setImageResource(R.drawable.translinkdisc);
				if("0".equals(disItem.getReceivestatus())){
					disName.setText("缘份广告红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}else{
					disName.setText("缘份广告红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}
			}else if(disItem.getBagtype().contains("member-intro")){
				mainicon.setImageResource(R.drawable.translinkdisc);
				if("0".equals(disItem.getReceivestatus())){
					disName.setText("推荐会员红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}else{
					disName.setText("推荐会员红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}
			}else if("discount".equals(disItem.getBagtype())){
				mainicon.setImageResource(R.drawable.translinkdisc);
				if("0".equals(disItem.getReceivestatus())){
					disName.setText("优惠券返现红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}else{
					disName.setText("优惠券返现红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}
			}else if(disItem.getBagtype().contains("store-intro")){
				mainicon.setImageResource(R.drawable.translinkdisc);
				if("0".equals(disItem.getReceivestatus())){
					// Only the exact 40%store-intro and 20%store-intro values set disName here;
					// another value containing store-intro leaves its text as it was.
					if("40%store-intro".equals(disItem.getBagtype())){
						disName.setText("店租返现东家红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
					}
					if("20%store-intro".equals(disItem.getBagtype())){
						disName.setText("店租返现大东家红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
					}
				}else{
					if("40%store-intro".equals(disItem.getBagtype())){
						disName.setText("店租返现东家红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
					}
					if("20%store-intro".equals(disItem.getBagtype())){
						disName.setText("店租返现大东家红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
					}
				}
			}else if(disItem.getBagtype().contains("redadv-intro")){
				mainicon.setImageResource(R.drawable.translinkdisc);
				if("0".equals(disItem.getReceivestatus())){
					// Same rule as store-intro: only 10%redadv-intro and 5%redadv-intro set the
					// name.
					if("10%redadv-intro".equals(disItem.getBagtype())){
						disName.setText("广告返现东家红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
					}
					if("5%redadv-intro".equals(disItem.getBagtype())){
						disName.setText("广告返现兼职红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
					}
				}else{
					if("10%redadv-intro".equals(disItem.getBagtype())){
						disName.setText("广告返现东家红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
					}
					if("5%redadv-intro".equals(disItem.getBagtype())){
						disName.setText("广告返现兼职红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
					}
				}
			}else if(disItem.getBagtype().contains("discount-intro")){
				mainicon.setImageResource(R.drawable.translinkdisc);
				if("0".equals(disItem.getReceivestatus())){
					disName.setText("优惠券返现红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}else{
					disName.setText("优惠券返现红包"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}
			}else{
				// Fallback for any other bag type: receive status "0" picks one prefix, and any
				// other value, null included, picks the other.
				mainicon.setImageResource(R.drawable.translinkdisc);
				if("0".equals(disItem.getReceivestatus())){
					disName.setText("待领"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}else{
					disName.setText("已领"+disItem.getAmount()+" - "+EmojiParser.parseToUnicode(disItem.getSendername()));
				}
			}
		}else{//发送者
			// No receiver picture gives the default drawable; a value containing "https" is loaded
			// as a full address, any other value is appended to picRoot.
			if(StringUtil.isEmpty(disItem.getReceiverpic())){
				mainicon.setImageResource(R.drawable.translinkdisc);
			}else{
				if(disItem.getReceiverpic().contains("https")){
					Glide.with(mContext).load(disItem.getReceiverpic()).dontAnimate().into(mainicon);
				}else{
					Glide.with(mContext).load(picRoot+disItem.getReceiverpic()).dontAnimate().into(mainicon);
				}
			}
			// For the sender the status goes into the old price field; "0" against any other
			// receive status chooses the text, and trans and linkdisc have their own wording.
			if("trans".equals(disItem.getBagtype())){
				if("0".equals(disItem.getReceivestatus())){
					disName.setText("发给 "+EmojiParser.parseToUnicode(disItem.getReceivername()));
					oldprice.setText("待领转赠");
				}else{
					disName.setText("发给 "+EmojiParser.parseToUnicode(disItem.getReceivername()));
					oldprice.setText("已领转赠");
				}
			}else if("linkdisc".equals(disItem.getBagtype())){
				if("0".equals(disItem.getReceivestatus())){
					disName.setText("发给 "+EmojiParser.parseToUnicode(disItem.getReceivername()));
					oldprice.setText("待领连券");
				}else{
					disName.setText("发给 "+EmojiParser.parseToUnicode(disItem.getReceivername()));
					oldprice.setText("已领连券");
				}
			}else{
				if("0".equals(disItem.getReceivestatus())){
					disName.setText("发给 "+EmojiParser.parseToUnicode(disItem.getReceivername()));
					oldprice.setText("待领");
				}else{
					disName.setText("发给 "+EmojiParser.parseToUnicode(disItem.getReceivername()));
					oldprice.setText("已领");
				}
			}
		}
		// The remark is set on every bind, empty when there is no send date, so a recycled row
		// never keeps an earlier row's date; otherwise it is the send date, a space and a suffix.
		String remark = "";
		if(!StringUtil.isEmpty(disItem.getSenddate())){
			remark=disItem.getSenddate()+" 发送";
		}
		enddate.setText(remark);
		// The record id is written into the mydiscount_id view on each bind.
		disid.setText(disItem.getId());
		return myDiscountView;
	}
	
}
