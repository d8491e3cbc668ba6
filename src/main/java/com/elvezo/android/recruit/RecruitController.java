/*
 * Connects the recruit list to its view: the constructor stores the view, the host fragment, the
 * user's id and user type, then initRecruitAdapter reports whether there is data, wires the send
 * button found in the host activity's layout, and gives the view a new RecruitAdapter. A tap on
 * the send button opens SendRecruitActivity only for user type "s" and shows a toast otherwise. A
 * tap on a list item opens FriendInfoActivity for that record. Because getActivity() is
 * dereferenced during construction, the fragment must already be attached.
 */
package com.elvezo.android.recruit;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvezo.android.R;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.FriendInfoActivity;

public class RecruitController implements View.OnClickListener, AdapterView.OnItemClickListener  {
    private RecruitView recruitView;
    private  RecruitAdapter mListAdapter;
    private RelativeLayout rl_sendRecruitButton;
    private List<Recruit> mDatas = new ArrayList<Recruit>();
    private Fragment mContext;

    private String ybid;
    private String usertype;

    public RecruitController(RecruitView newRecruitView, Fragment newContext, List<Recruit> data, String myYbid, String myUsertype) {
        this.recruitView=newRecruitView;
        this.mContext=newContext;
        this.ybid=myYbid;
        this.usertype=myUsertype;
        //初始化适配器
        initRecruitAdapter(data);
    }

    private void initRecruitAdapter(List<Recruit> data){
        mDatas=data;
        // setEmptyRecruit gets true when the list has at least one record, and false when it is
        // null or empty.
        if (mDatas!=null&&mDatas.size()>0){
            recruitView.setEmptyRecruit(true);
        }else {
            recruitView.setEmptyRecruit(false);
        }
        //获取“发布招聘”按钮对象
        rl_sendRecruitButton = (RelativeLayout) mContext.getActivity().findViewById(R.id.rl_sendRecruitButton);
        if (rl_sendRecruitButton != null) {
            rl_sendRecruitButton.setOnClickListener(this);
        }
        //创建招聘列表适配器
        mListAdapter =  new RecruitAdapter(mContext.getActivity(), mDatas,recruitView);
        recruitView.setRecruitAdapter(mListAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_sendRecruitButton:
                //仅商家(s)可发布招聘
                if ("s".equals(usertype)){
                    Intent intent = new Intent();
                    intent.setClass(mContext.getActivity(),SendRecruitActivity.class);
                    mContext.startActivity(intent);
                }else {
                    Toast.makeText(mContext.getActivity(), "认证缘宝商铺后才可发布招聘信息", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Positions 0 and 1 do not map to data, and position p maps to mDatas[p - 2]; tapping
        // position 2 opens the first record.
        if (position > 1) {
            final Recruit md = mDatas.get(position-2);
            intent.setClass(mContext.getActivity(), FriendInfoActivity.class);
            intent.putExtra("addFriend",true);
            intent.putExtra("targetId", md.getFateid());
            intent.putExtra("fateId", md.getFateid());
            mContext.startActivity(intent);
        }

    }

    public RecruitAdapter getAdapter() {
        return mListAdapter;
    }
}
