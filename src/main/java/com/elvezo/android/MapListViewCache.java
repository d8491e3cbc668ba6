/*
 * Caches a list row's child views: each getter looks up its view under baseView on the first call
 * and returns the stored reference after that, which saves repeated findViewById calls when a row
 * is reused.
 */
package com.elvezo.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MapListViewCache {

    private TextView fateScore;
    private TextView friendName;
    private ImageView friendPic;
    private View baseView;

    /**
     * baseView must be the inflated row holding the friend_name, fate_score and friend_pic ids, or
     * the getters return null.
     */
    public MapListViewCache(View baseView){
        this.baseView = baseView;
    }
    public TextView getFriendName(){
        if(friendName == null){
            friendName = (TextView) baseView.findViewById(R.id.friend_name);
        }
        return friendName;
    }
    public TextView getFateScore(){
        if(fateScore == null){
            fateScore = (TextView) baseView.findViewById(R.id.fate_score);
        }
        return fateScore;
    }

    public ImageView getImageView(){
        if(friendPic == null){
            friendPic = (ImageView) baseView.findViewById(R.id.friend_pic);
        }
        return friendPic;
    }
}
