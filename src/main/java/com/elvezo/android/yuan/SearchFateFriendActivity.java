/*
 * Lists the fate friends handed in by the caller and narrows them as the user types, with each
 * edit running search over the whole list again. The found list and the adapter are filled
 * together in the same order, so a tapped row's position picks the matching friend, who is then
 * opened on the profile screen. search runs once at the end of onCreate, so the full list shows
 * before any typing.
 */
package com.elvezo.android.yuan;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvezo.android.R;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.FriendInfoActivity;

/**
 * 搜索缘友: filters, by nickname or fate id, the fate friends the caller fetched. They arrive as
 * the single element of the "fateFriends" list (that element may be null).
 */
public class SearchFateFriendActivity extends BaseActivity {

    /**
     * Stays empty when the extra's first element is null, so search then lists nothing and the
     * empty note shows.
     */
    private List<YuanFriend> fateFriends = new ArrayList<>();
    /**
     * Kept in step with the adapter: row i of the list view is found.get(i).
     */
    private List<YuanFriend> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView mTv_search_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_fatefriend);
        initTitle(true, true, "搜索缘友", "", false, "");
        ArrayList yflist = (ArrayList) getIntent().getExtras().get("fateFriends");
        if (yflist != null && yflist.get(0) != null) {
            fateFriends = (List<YuanFriend>) yflist.get(0);
        }
        mTv_search_empty = (TextView) findViewById(R.id.tv_search_empty);
        ListView listView = (ListView) findViewById(R.id.lv_search);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This index is valid because search adds each match to found and to the adapter
                // together.
                YuanFriend yf = found.get(position);
                Intent intent = new Intent(SearchFateFriendActivity.this, FriendInfoActivity.class);
                intent.putExtra("addFriend", true);
                // The fate id serves as both the IM target and the fate id, and "local" is passed
                // on as the follow area.
                intent.putExtra("targetId", yf.getFateid());
                intent.putExtra("fateId", yf.getFateid());
                intent.putExtra("ct", "local");
                startActivity(intent);
            }
        });
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The key is trimmed, so typing only spaces lists everyone again.
                search(s.toString().trim());
            }
        });
        search("");
    }

    /**
     * An empty key lists every fate friend.
     */
    private void search(String key) {
        found.clear();
        adapter.clear();
        for (YuanFriend yf : fateFriends) {
            // String.valueOf turns a null nickname or fate id into the text "null", which is then
            // matched instead of throwing. An empty key is contained in every string. For example,
            // the key "12" keeps a friend with fate id 51203 whatever the nickname.
            if (String.valueOf(yf.getNickname()).contains(key) || String.valueOf(yf.getFateid()).contains(key)) {
                found.add(yf);
                adapter.add(yf.getNickname() + "  " + yf.getFateid());
            }
        }
        mTv_search_empty.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
