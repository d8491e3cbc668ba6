/*
 * Each picker builds an AlertDialog list and passes the tapped entry's text back. showDialog uses
 * the interface and items given to the six-argument constructor. The gender, age and distance
 * pickers instead cast the activity passed to them, which must implement SelectAddressInterface.
 */
package jiguang.chat.utils.citychoose.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cn.jpush.im.android.api.model.UserInfo;

import jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;

/**
 * Pickers that hand the chosen text to the calling screen through SelectAddressInterface:
 * an industry list (type 1), gender, age and distance.
 */
public class SelectAddressDialog {

    private Activity mActivity;
    private SelectAddressInterface mSelectInterface;
    /**
     * Only type 1 passes a choice on; with any other type, a tap just closes the list.
     */
    private int mType;
    private String[] mItems;

    private static final String[] GENDERS = {"男", "女"};
    private static final String[] AGES = {"20-30岁", "30-40岁", "40-50岁", "50-60岁", "60岁以上"};
    private static final String[] DISTANCES = {"1", "3", "5", "10", "20", "距离不限"};

    /**
     * Leaves the interface, type and items unset, so this instance suits the gender, age and
     * distance pickers but not showDialog.
     */
    public SelectAddressDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * type 1 shows items and hands the choice to setIndus. tag names the calling screen.
     */
    public SelectAddressDialog(Activity activity, SelectAddressInterface selectInterface, int type,
                               String[] items, UserInfo myInfo, String tag) {
        mActivity = activity;
        mSelectInterface = selectInterface;
        mType = type;
        mItems = items;
    }

    /**
     * The title always reads as an industry choice, whatever the type.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("选择行业");
        builder.setItems(mItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mType == 1) {
                    mSelectInterface.setIndus(mItems[which]);
                }
            }
        });
        builder.show();
    }

    /**
     * Gender for the certification screens; the region of myInfo only marks the caller.
     */
    public void showAuthGenderDialog(final Activity activity, UserInfo myInfo) {
        // Shows the same list and uses the same callback as showGenderDialog.
        showGenderDialog(activity, myInfo);
    }

    public void showGenderDialog(final Activity activity, UserInfo myInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("选择性别");
        // A tap casts activity to SelectAddressInterface, so an activity that does not implement
        // it throws ClassCastException at that point.
        builder.setItems(GENDERS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((SelectAddressInterface) activity).setGender(GENDERS[which]);
            }
        });
        builder.show();
    }

    public void showAgeDialog(final Activity activity, UserInfo myInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("选择年龄");
        // The receiver gets the display text, such as "30-40岁", not a number.
        builder.setItems(AGES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((SelectAddressInterface) activity).setAge(AGES[which]);
            }
        });
        builder.show();
    }

    /**
     * Distance in kilometres, or 距离不限 for no limit.
     */
    public void showDistanceDialog(final Activity activity, UserInfo myInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("选择距离（公里）");
        // Entries are passed as text, so a choice of 10 arrives as the string "10".
        builder.setItems(DISTANCES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((SelectAddressInterface) activity).setDistance(DISTANCES[which]);
            }
        });
        builder.show();
    }
}
