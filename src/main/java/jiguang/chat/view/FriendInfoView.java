/*
 * Root view of the member profile screen. initModel looks up every child view and sets up the
 * title bar, setListeners routes all the clickable parts to one handler, and initInfo fills in the
 * texts and reveals the optional rows. Both later methods use fields that only initModel sets, so
 * calling either one first ends in a NullPointerException.
 */
package jiguang.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;
import com.vdurmont.emoji.EmojiParser;

import jiguang.chat.activity.FriendInfoActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.photochoose.SelectableRoundedImageView;

/**
 * The profile screen's root view (layout activity_friend_info). initModel before setListeners.
 */
public class FriendInfoView extends LinearLayout {

    /**
     * Set in initModel and used by Glide in initInfo, tying image loads to that activity.
     */
    private Context mContext;
    private ImageButton mReturnBtn;
    private TextView mTitle;
    private SelectableRoundedImageView mIv_friendPhoto;
    private TextView mTv_nickName;
    private TextView mTv_selfinfo;
    private TextView mTv_fatescore;
    private TextView mTv_introduce;
    private TextView mTv_storeaddr;
    private TextView mTv_contact;
    /**
     * initInfo only ever makes it visible and never hides it again.
     */
    private RelativeLayout mRl_introduce;
    private RelativeLayout mRl_redbag;
    private RelativeLayout mRl_discount;
    /**
     * Revealed by initInfo when the member has a licence; the listener set on it handles the
     * click.
     */
    private RelativeLayout mRl_store_license;
    private RelativeLayout mRl_seeAdvCount;
    private Button mBtn_goToConcern;
    private Button mBtn_cancelConcern;
    private Button mBtn_goToChat;

    /**
     * Children are not looked up here but later, in initModel.
     */
    public FriendInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initModel(FriendInfoActivity context) {
        mContext = context;
        mReturnBtn = (ImageButton) findViewById(R.id.return_btn);
        // The shared title bar's return button is shown on this screen.
        mReturnBtn.setVisibility(VISIBLE);
        mTitle = (TextView) findViewById(R.id.jmui_title_tv);
        mTitle.setText("详细资料");
        mIv_friendPhoto = (SelectableRoundedImageView) findViewById(R.id.iv_friendPhoto);
        mTv_nickName = (TextView) findViewById(R.id.tv_nickName);
        mTv_selfinfo = (TextView) findViewById(R.id.tv_selfinfo);
        mTv_fatescore = (TextView) findViewById(R.id.tv_fatescore);
        mTv_introduce = (TextView) findViewById(R.id.tv_introduce);
        mTv_storeaddr = (TextView) findViewById(R.id.tv_storeaddr);
        mTv_contact = (TextView) findViewById(R.id.tv_contact);
        mRl_introduce = (RelativeLayout) findViewById(R.id.rl_introduce);
        mRl_redbag = (RelativeLayout) findViewById(R.id.rl_redbag);
        mRl_discount = (RelativeLayout) findViewById(R.id.rl_discount);
        mRl_store_license = (RelativeLayout) findViewById(R.id.rl_store_license);
        mRl_seeAdvCount = (RelativeLayout) findViewById(R.id.rl_seeAdvCount);
        mBtn_goToConcern = (Button) findViewById(R.id.btn_goToConcern);
        mBtn_cancelConcern = (Button) findViewById(R.id.btn_cancelConcern);
        mBtn_goToChat = (Button) findViewById(R.id.btn_goToChat);
    }

    /**
     * Every clickable part shares one listener, which has to tell them apart, for example by view
     * id; the intro row and the text rows get none.
     */
    public void setListeners(OnClickListener listener) {
        mReturnBtn.setOnClickListener(listener);
        mIv_friendPhoto.setOnClickListener(listener);
        mRl_redbag.setOnClickListener(listener);
        mRl_discount.setOnClickListener(listener);
        mRl_store_license.setOnClickListener(listener);
        mRl_seeAdvCount.setOnClickListener(listener);
        mBtn_goToConcern.setOnClickListener(listener);
        mBtn_cancelConcern.setOnClickListener(listener);
        mBtn_goToChat.setOnClickListener(listener);
    }

    /**
     * Shows the member info; avatarUrl is the picture's full URL or null for the default portrait.
     */
    public void initInfo(YuanFriend info, String avatarUrl, String fatescore, String storeaddr, String contact) {
        // EmojiParser turns emoji aliases in the nickname into the real characters.
        mTv_nickName.setText(EmojiParser.parseToUnicode(info.getNickname()));
        // With null, the view keeps whatever picture it already had, such as the layout's default.
        if (avatarUrl != null) {
            Glide.with(mContext).load(avatarUrl).dontAnimate().into(mIv_friendPhoto);
        }
        // Example: age 25, sex "1" and indus IT give "25  男  IT"; any sex other than "1", null
        // included, shows 女.
        mTv_selfinfo.setText(info.getAge() + "  " + ("1".equals(info.getSex()) ? "男" : "女") + "  " + info.getIndus());
        mTv_fatescore.setText(fatescore);
        // An empty intro leaves the row as it was.
        if (!StringUtil.isEmpty(info.getIntro())) {
            mTv_introduce.setText(info.getIntro());
            mRl_introduce.setVisibility(VISIBLE);
        }
        mTv_storeaddr.setText(storeaddr);
        mTv_contact.setText(contact);
        // Only the row is revealed; the licence itself is not shown here.
        if (!StringUtil.isEmpty(info.getLicence())) {
            mRl_store_license.setVisibility(VISIBLE);
        }
    }
}
