/*
 * Fragment form of the discount-category screen: it inflates the same layout as DiscountActivity
 * and wires the same four tiles. Each tap goes to the login screen when no user id is stored, or
 * otherwise to DiscountListActivity with that tile's category code. The id is read from the
 * "userInfo" preferences when the view is built and again on every onResume, and the listeners
 * read it at tap time. Unlike the activity, only the "distype" extra is sent.
 */
package com.elvezo.android.discount;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvezo.android.CheckLogin;
import com.elvezo.android.R;

import jiguang.chat.pickerimage.utils.StringUtil;

/**
 * 缘份Fragment
 */
public class DiscountFrament extends Fragment {
    private View view;
    /**
     * Static, so all instances of this fragment share one value; whichever instance last read the
     * preferences sets it.
     */
    private static String fateid;
    private boolean isPermissionRequested;
    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onResume, so the reread
     * in onResume finds it set.
     */
    private SharedPreferences sp;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity() is available here because onCreateView runs only while the fragment is
        // attached.
        sp = getActivity().getSharedPreferences("userInfo", 0);
        fateid = sp.getString("ybid","");
        view = inflater.inflate(R.layout.discount_fragment, container, false);
        viewInit();
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Picks up a login completed on CheckLogin, so the next tap goes to the list.
        fateid = sp.getString("ybid","");
    }
    private void viewInit(){
        // The lookups go through the inflated view, because the tiles live in this fragment's own
        // layout.
        RelativeLayout food = (RelativeLayout)view.findViewById(R.id.discount_food_item);
        RelativeLayout enjoy = (RelativeLayout)view.findViewById(R.id.discount_enjoy_item);
        RelativeLayout life = (RelativeLayout)view.findViewById(R.id.discount_life_item);
        RelativeLayout employ = (RelativeLayout)view.findViewById(R.id.discount_travel_item);
        // Each listener checks the id only when tapped. An empty id opens CheckLogin; otherwise
        // DiscountListActivity opens with this tile's "distype" code.
        food.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtil.isEmpty(fateid)){
                    Intent intent = new Intent(view.getContext(), CheckLogin.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(view.getContext(), DiscountListActivity.class);
                    intent.putExtra("distype","8001");
                    startActivity(intent);
                }
            }
        });
        enjoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtil.isEmpty(fateid)){
                    Intent intent = new Intent(view.getContext(), CheckLogin.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(view.getContext(), DiscountListActivity.class);
                    intent.putExtra("distype","8002");
                    startActivity(intent);
                }
            }
        });
        life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtil.isEmpty(fateid)){
                    Intent intent = new Intent(view.getContext(), CheckLogin.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(view.getContext(), DiscountListActivity.class);
                    intent.putExtra("distype", "8004");
                    startActivity(intent);
                }
            }
        });
        employ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtil.isEmpty(fateid)){
                    Intent intent = new Intent(view.getContext(), CheckLogin.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(view.getContext(), DiscountListActivity.class);
                    intent.putExtra("distype", "8007");
                    startActivity(intent);
                }
            }
        });
    }
}
