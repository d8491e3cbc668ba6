/*
 * Main menu fragment for four location-based features: boss, recommended, local and friendship.
 * Each entry runs the same gate before opening its own activity. onCreate posts the saved fateid
 * to a tip endpoint on a background task and, on a "success" reply, persists the returned memtip
 * and storetip into the userInfo preferences. Each click then checks for three location
 * permissions and a non-empty fateid. It reads memtip back from preferences and either opens the
 * target activity, shows a membership-expiry dialog, or does nothing. Every click reads the
 * persisted value, so the result of the latest completed status check drives navigation.
 */
package com.elvezo.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvezo.android.my.MemberAuthAndPayActivity;
import com.elvezo.android.oppositesex.OppositeSexYuanActivity;
import com.elvezo.android.recom.RecomYuanActivity;
import com.elvezo.android.storeowner.StoreownerYuanActivity;
import com.elvezo.android.wxapi.util.Utils;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.fragment.BaseFragment;
import jiguang.chat.pickerimage.utils.StringUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

public class YuanFragment extends BaseFragment {

    private View view;

    /**
     * Endpoint that CheckUserStatusTask posts fateid to. The reply is read for res, memtip and
     * storetip.
     */
    private static String getYuanBaoTipUrl = "https://www.app-backend.example/fate-treasure/fate/my/getmemtip.action";

    /**
     * Static so the static nested task can assign them off the UI thread before the listener
     * persists them. The click handlers also overwrite memtip with the stored preference value on
     * every click.
     */
    private static String memtip;
    private static String storetip;
    private SharedPreferences sp;
    /**
     * Assigned in onCreate and used by the status listener to write memtip and storetip.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Read only once, in onCreate, so a login made while this fragment lives is not seen until it
     * is created again.
     */
    private static String fateid;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.yuan_fragment, container, false);

        RelativeLayout recom = (RelativeLayout) view.findViewById(R.id.recom_yuan_item);
        RelativeLayout boss = (RelativeLayout) view.findViewById(R.id.boss_yuan_item);
        RelativeLayout local = (RelativeLayout) view.findViewById(R.id.local_yuan_item);
        RelativeLayout friendship = (RelativeLayout) view.findViewById(R.id.friendship_yuan_item);

        // Boss entry, with StoreownerYuanActivity as its target. The flow runs: debounce check,
        // then permission check, then login check, then membership tip, then navigation. The other
        // three handlers repeat this flow with a different target.
        boss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens at all when Utils.isFastClick returns false.
                if (Utils.isFastClick()) {
                    // All three location permissions must be granted. If any one is missing, the
                    // handler requests permissions instead of navigating.
                    int permissionCheck1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                    int permissionCheck2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                    int permissionCheck3 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
                    if (permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED
                            && permissionCheck3 == PackageManager.PERMISSION_GRANTED) {
                        // An empty fateid means no stored login, so the user is sent to CheckLogin
                        // instead.
                        if (StringUtil.isEmpty(fateid)) {
                            Intent intent = new Intent(view.getContext(), CheckLogin.class);
                            startActivity(intent);
                        } else {
                            String tipinfo = "";
                            // Re-read on each click, so this uses whatever the last successful
                            // status check stored. It is "" if none ever succeeded.
                            memtip = sp.getString("memtip", "");
                            // The value maps to a tip: "todayexpire" gets the expires-today
                            // notice, "expired" gets the expired notice, and "nocharge" and
                            // "notexpire" get no tip. An empty tipinfo means no dialog.
                            if (!"nocharge".equals(memtip)) {
                                if ("todayexpire".equals(memtip)) {
                                    tipinfo = "您的会员权益今天即将到期，为避免影响正常使用，请及时充值";
                                }
                                if ("expired".equals(memtip)) {
                                    tipinfo = "您的会员已到期，为避免影响正常使用，请及时充值";
                                }
                                if ("notexpire".equals(memtip)) {
                                }
                            }
                            if (!StringUtil.isEmpty(tipinfo)) {
                                ShowDialog showDialog = new ShowDialog();
                                // Positive opens the membership payment screen. The negative
                                // callback decides whether to carry on to the feature.
                                showDialog.showConfirm(getActivity(), "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {
                                        Intent intent = new Intent(getActivity(), MemberAuthAndPayActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void negative() {
                                        // Only a today-expiring member may skip payment and still
                                        // reach the feature. An expired member who declines stays
                                        // on this fragment.
                                        if ("todayexpire".equals(memtip)) {
                                            Intent indus = new Intent(getActivity(), StoreownerYuanActivity.class);
                                            startActivity(indus);
                                        }
                                    }
                                });
                            }
                            // Direct navigation skips any dialog. Worked example: "notexpire"
                            // opens the target at once. "todayexpire" shows the dialog and fails
                            // this test, so it navigates only through the dialog. "" or any
                            // unknown value neither shows a dialog nor navigates.
                            if ("notexpire".equals(memtip) || "nocharge".equals(memtip)) {
                                Intent boss = new Intent(view.getContext(), StoreownerYuanActivity.class);
                                startActivity(boss);
                            }
                        }
                    } else {
                        // Uses request code 3. The result is delivered to the host activity, not
                        // to this fragment, and the user has to tap again after granting.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, 3);
                    }

                }
            }
        });
        // Recommended entry: the same gate and tip flow as boss, with RecomYuanActivity as the
        // target, including in the dialog's negative branch.
        recom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastClick()) {
                    int permissionCheck1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                    int permissionCheck2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                    int permissionCheck3 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
                    if (permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED
                            && permissionCheck3 == PackageManager.PERMISSION_GRANTED) {
                        if (StringUtil.isEmpty(fateid)) {
                            Intent intent = new Intent(view.getContext(), CheckLogin.class);
                            startActivity(intent);
                        } else {
                            String tipinfo = "";
                            memtip = sp.getString("memtip", "");
                            if (!"nocharge".equals(memtip)) {
                                if ("todayexpire".equals(memtip)) {
                                    tipinfo = "您的会员权益今天即将到期，为避免影响正常使用，请及时充值";
                                }
                                if ("expired".equals(memtip)) {
                                    tipinfo = "您的会员已到期，为避免影响正常使用，请及时充值";
                                }
                                if ("notexpire".equals(memtip)) {
                                }
                            }
                            if (!StringUtil.isEmpty(tipinfo)) {
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(getActivity(), "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {
                                        Intent intent = new Intent(getActivity(), MemberAuthAndPayActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void negative() {
                                        if ("todayexpire".equals(memtip)) {
                                            Intent indus = new Intent(getActivity(), RecomYuanActivity.class);
                                            startActivity(indus);
                                        }
                                    }
                                });
                            }
                            if ("notexpire".equals(memtip) || "nocharge".equals(memtip)) {
                                Intent indus = new Intent(view.getContext(), RecomYuanActivity.class);
                                startActivity(indus);
                            }
                        }
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, 3);
                    }

                }
            }
        });
        // Local entry: the same gate and tip flow, with AreaMapActivity as the target.
        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastClick()) {
                    int permissionCheck1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                    int permissionCheck2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                    int permissionCheck3 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
                    if (permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED
                            && permissionCheck3 == PackageManager.PERMISSION_GRANTED) {
                        if (StringUtil.isEmpty(fateid)) {
                            Intent intent = new Intent(view.getContext(), CheckLogin.class);
                            startActivity(intent);
                        } else {
                            String tipinfo = "";
                            memtip = sp.getString("memtip", "");
                            if (!"nocharge".equals(memtip)) {
                                if ("todayexpire".equals(memtip)) {
                                    tipinfo = "您的会员权益今天即将到期，为避免影响正常使用，请及时充值";
                                }
                                if ("expired".equals(memtip)) {
                                    tipinfo = "您的会员已到期，为避免影响正常使用，请及时充值";
                                }
                                if ("notexpire".equals(memtip)) {
                                }
                            }
                            if (!StringUtil.isEmpty(tipinfo)) {
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(getActivity(), "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {
                                        Intent intent = new Intent(getActivity(), MemberAuthAndPayActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void negative() {
                                        if ("todayexpire".equals(memtip)) {
                                            Intent indus = new Intent(getActivity(), AreaMapActivity.class);
                                            startActivity(indus);
                                        }
                                    }
                                });
                            }
                            if ("notexpire".equals(memtip) || "nocharge".equals(memtip)) {
                                Intent local = new Intent(view.getContext(), AreaMapActivity.class);
                                startActivity(local);
                            }
                        }
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, 3);
                    }

                }
            }
        });
        // Friendship entry: the same flow, with OppositeSexYuanActivity as the target. Only its
        // expired notice differs; it tells the user to log in again after recharging.
        friendship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastClick()) {
                    int permissionCheck1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                    int permissionCheck2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                    int permissionCheck3 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
                    if (permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED
                            && permissionCheck3 == PackageManager.PERMISSION_GRANTED) {
                        if (StringUtil.isEmpty(fateid)) {
                            Intent intent = new Intent(view.getContext(), CheckLogin.class);
                            startActivity(intent);
                        } else {
                            String tipinfo = "";
                            memtip = sp.getString("memtip", "");
                            if (!"nocharge".equals(memtip)) {
                                if ("todayexpire".equals(memtip)) {
                                    tipinfo = "您的会员权益今天即将到期，为避免影响正常使用，请及时充值";
                                }
                                if ("expired".equals(memtip)) {
                                    tipinfo = "您的会员已到期，请在充值后重新登录，即可恢复正常使用";
                                }
                                if ("notexpire".equals(memtip)) {
                                }
                            }
                            if (!StringUtil.isEmpty(tipinfo)) {
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(getActivity(), "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {
                                        Intent intent = new Intent(getActivity(), MemberAuthAndPayActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void negative() {
                                        if ("todayexpire".equals(memtip)) {
                                            Intent indus = new Intent(getActivity(), OppositeSexYuanActivity.class);
                                            startActivity(indus);
                                        }
                                    }
                                });
                            }
                            if ("notexpire".equals(memtip) || "nocharge".equals(memtip)) {
                                Intent friendship = new Intent(view.getContext(), OppositeSexYuanActivity.class);
                                startActivity(friendship);
                            }
                        }
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, 3);
                    }

                }
            }
        });

        return view;
    }

    /**
     * Fragment lifecycle runs this before onCreateView, so sp, editor and fateid are set before
     * any click handler can read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        fateid = sp.getString("ybid", "");

        CheckUserStatusTask custask = new CheckUserStatusTask();
        // Runs on the UI thread after the background request. It persists only when res is exactly
        // "success", using the static values the task just assigned.
        custask.setListener(new CheckUserStatusTask.OnResponseListener<String>() {
            @Override
            public void onResponse(String res) {
                if ("success".equals(res)) {
                    editor.putString("memtip", memtip);
                    editor.putString("storetip", storetip);
                    // commit writes synchronously, so the next click's sp.getString sees the new
                    // memtip.
                    editor.commit();

                }

            }
        });
        // Runs even when fateid is empty. The posted fateid is then "" and whatever the server
        // replies is handled the same way.
        custask.execute(fateid);
    }


    /**
     * Static nested task that cannot reach fragment fields. It hands its results back through the
     * outer class's static memtip and storetip, and through the res string given to the listener.
     */
    static class CheckUserStatusTask extends AsyncTask<String, String, String> {
        private OnResponseListener<String> listener;
        /**
         * Stays null unless every field read succeeds, and is returned as the task result.
         */
        private String mds;

        public CheckUserStatusTask() {
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {

            Map<String, String> vparam = new HashMap<String, String>();
            // Only the first argument passed to execute is sent, under the key fateid.
            vparam.put("fateid", params[0]);

            // Posts the form-encoded map as UTF-8 and parses the reply text as JSON.
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", getYuanBaoTipUrl));
            try {
                // The order matters. memtip and storetip are assigned before mds, so a missing
                // field throws before mds is set. Example: a reply with res and memtip but no
                // storetip updates memtip and then throws on storetip. mds stays null, so the
                // listener receives null and nothing is persisted.
                String res = resJson.getString("res");

                memtip = resJson.getString("memtip");
                storetip = resJson.getString("storetip");
                mds = res;
            } catch (Exception e) {
                // Any failure here is only printed, and the task still completes with mds as it
                // stood.
                e.printStackTrace();
            }

            return mds;
        }

        @Override
        protected void onPostExecute(String mds) {
            super.onPostExecute(mds);
            if (listener != null) {
                listener.onResponse(mds);
            }
        }

        /**
         * Callback that receives the task's res string, or null after a failed request or parse.
         */
        public interface OnResponseListener<T> {
            void onResponse(T response);
        }

    }
}
