/*
 * Filters the IM client's conversation list as the user types and lists the titles of the matches;
 * tapping one opens that chat. search rebuilds two parallel lists on each edit, and the click
 * listener relies on them staying aligned.
 */
package jiguang.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import com.elvezo.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the chat contacts by name or fate id; a result opens the chat.
 */
public class SearchContactsActivity extends BaseActivity {

    /**
     * Holds the matched conversations in the same order as mTitles, so a list position indexes
     * both lists.
     */
    private List<Conversation> mResults = new ArrayList<Conversation>();
    private List<String> mTitles = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contacts);
        initTitle(true, false, "", "搜索", false, "");
        EditText searchEt = (EditText) findViewById(R.id.et_search);
        ListView resultList = (ListView) findViewById(R.id.lv_search_result);
        // The adapter is built on mTitles itself, so search must change that list in place and
        // then notify the adapter.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mTitles);
        resultList.setAdapter(mAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchContactsActivity.this, ChatActivity.class);
                intent.putExtra(ChatActivity.TARGET_ID, mResults.get(position).getTargetId());
                startActivity(intent);
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rescans the whole conversation list with the trimmed text.
                search(s.toString().trim());
            }
        });
    }

    private void search(String key) {
        mResults.clear();
        mTitles.clear();
        // An empty or all-space query shows no results rather than every conversation.
        if (key.length() > 0) {
            for (Conversation conv : JMessageClient.getConversationList()) {
                // This is a plain, case-sensitive substring match on title or target id. The key
                // "12" matches a target id "8123" as well as any title containing 12.
                if (conv.getTitle().contains(key) || conv.getTargetId().contains(key)) {
                    mResults.add(conv);
                    mTitles.add(conv.getTitle());
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
