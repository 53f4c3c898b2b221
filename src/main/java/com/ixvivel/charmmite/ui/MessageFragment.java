/*
 * Lists the current user's stored messages in a two-line list of title and content. onCreateView
 * loads them once and registers a receiver that reloads on each refresh broadcast. onDestroyView
 * unregisters it, so the registration lasts exactly as long as the view. messages keeps the loaded
 * list so that a tap can find the row's link.
 */
package com.ixvivel.charmmite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixvivel.charmmite.MLXCApplication;
import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.bean.PushMessage;
import com.ixvivel.charmmite.db.MessageStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Built-in tab `msg`: the logged-in user's stored push messages, newest first; a tap opens the
 * message's link. Reloads when a new message was stored (intent_action_refresh_news_charmmite).
 */
public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private List<PushMessage> messages;

    /**
     * A single receiver instance is kept so the same object can be unregistered in onDestroyView.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    public static Fragment newInstance(String title) {
        MessageFragment f = new MessageFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_message_layout, container, false);
        ((TextView) view.findViewById(R.id.frag_message_tv_title)).setText(getArguments().getString("title"));
        listView = (ListView) view.findViewById(R.id.frag_message_list);
        listView.setEmptyView(view.findViewById(R.id.frag_message_tv_empty));
        listView.setOnItemClickListener(this);
        loadMessages();
        // Registered on the activity and paired with the unregister in onDestroyView, so each new
        // view registers once and each destroyed view unregisters once.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("intent_action_refresh_news_charmmite"));
        return view;
    }

    private void loadMessages() {
        // The list's own context is used, so a reload from the receiver needs only the view, which
        // exists while the receiver is registered.
        Context context = listView.getContext();
        MLXCApplication app = (MLXCApplication) context.getApplicationContext();
        // With no logged-in user the list is left empty rather than queried; otherwise the store
        // returns that uid's rows by descending row id.
        messages = app.userInfo == null ? new ArrayList<PushMessage>()
                : MessageStore.getInstance(context).query(app.userInfo.getUid());
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (PushMessage message : messages) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", message.getTitle());
            row.put("content", message.getContent());
            rows.add(row);
        }
        // Each reload replaces the whole adapter; each row maps title and content onto the two
        // text views of the platform layout.
        listView.setAdapter(new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "content"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position matches messages because the rows were built from that list in order; a message
        // without a link does nothing when tapped.
        PushMessage message = messages.get(position);
        if (TextUtils.isEmpty(message.getLink()))
            return;
        MainRouter.toAppWebActivity(getActivity(), message.getLink(), message.getTitle());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(refreshReceiver);
    }
}
