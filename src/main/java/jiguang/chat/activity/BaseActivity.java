/*
 * Gives every screen one title bar setup and a list of worker-thread loopers that are shut down
 * along with the screen. A subclass calls setContentView with a layout holding the title bar's
 * view ids, then initTitle or initTitleWithLink. Both look the views up again on each call and
 * show the back button and left text only when asked. They always set the centre title and show
 * the commit text only when save is true. Neither method hides a view, so whatever the layout
 * shows by default stays.
 */
package jiguang.chat.activity;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvezo.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the app's screens: sets up the shared title bar (layout jmui_title_bar). Call the
 * title methods after setContentView.
 */
public class BaseActivity extends AppCompatActivity {

    private ImageButton mReturn_btn;
    private TextView mJmui_title_left;
    private TextView mJmui_title_tv;
    private TextView mJmui_commit_tv;
    /** Loopers of the worker threads this screen prepared; they are quit when it is destroyed. */
    protected final List<Looper> mWorkerLoopers = Collections.synchronizedList(new ArrayList<Looper>());

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Iterating a synchronized list needs a lock on the list itself; without it, a looper
        // added from another thread during the loop would make the iteration fail.
        synchronized (mWorkerLoopers) {
            for (Looper looper : mWorkerLoopers) {
                // Quitting ends that looper's message loop, so its thread can finish instead of
                // outliving the screen.
                looper.quit();
            }
            mWorkerLoopers.clear();
        }
    }

    //标题栏
    public void initTitle(boolean returnBtn, boolean titleLeftDesc, String titleLeft, String title, boolean save, String desc) {
        // The views are looked up here rather than in onCreate, which is why the content view must
        // be set first. A missing id leaves a null field, and the later setText then fails.
        mReturn_btn = (ImageButton) findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);
        if (returnBtn) {
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the back button and the left text simply close the screen.
                    finish();
                }
            });
        }
        if (titleLeftDesc) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(titleLeft);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        mJmui_title_tv.setText(title);
        if (save) {
            mJmui_commit_tv.setVisibility(View.VISIBLE);
            mJmui_commit_tv.setText(desc);
        }
    }

    //带连接的title: closing runs without the exit animation
    public void initTitleWithLink(boolean returnBtn, boolean titleLeftDesc, String titleLeft, String title, boolean save, String desc) {
        mReturn_btn = (ImageButton) findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);
        if (returnBtn) {
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Called right after finish so that this screen leaves with no exit animation.
                    overridePendingTransition(0, 0);
                }
            });
        }
        if (titleLeftDesc) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(titleLeft);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
        mJmui_title_tv.setText(title);
        if (save) {
            mJmui_commit_tv.setVisibility(View.VISIBLE);
            mJmui_commit_tv.setText(desc);
        }
    }
}
