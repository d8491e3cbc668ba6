package jiguang.chat.activity.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the list fragments. mWidth is the screen width in pixels.
 */
public class BaseFragment extends Fragment {

    protected int mWidth;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mWidth = context.getResources().getDisplayMetrics().widthPixels;
    }
}
