/*
 * Shows a list of video channel names that can be retried. onCreateView wires the list and its
 * hint view and starts the first load. The request's result comes back through this fragment's
 * RequestCallback methods, which either fill channels and the adapter or put an error into the
 * hint. The hint is the list's empty view, so it shows only while no rows exist, and tapping it
 * reloads.
 */
package com.ixvivel.charmmite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.charmmite.MLXCApplication;
import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.bean.video.VideoChannel;
import com.ixvivel.charmmite.ui.discovery.VideoListActivity;
import com.ixvivel.okhttputils.callback.RequestCallback;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Built-in tab `discovery`: lists the video channels from the backend; a tap opens the channel's
 * video list. A failed load can be retried by tapping its hint.
 */
public class DiscoveryFragment extends Fragment implements RequestCallback, AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;
    private TextView hintView;
    private List<VideoChannel> channels;

    public static Fragment newInstance(String title) {
        DiscoveryFragment f = new DiscoveryFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_discovery_layout, container, false);
        ((TextView) view.findViewById(R.id.frag_discovery_tv_title)).setText(getArguments().getString("title"));
        listView = (ListView) view.findViewById(R.id.frag_discovery_list);
        hintView = (TextView) view.findViewById(R.id.frag_discovery_tv_hint);
        // As the empty view, the hint stays visible while loading, after a failure and when the
        // backend sends no channels; once rows exist it is hidden.
        listView.setEmptyView(hintView);
        listView.setOnItemClickListener(this);
        hintView.setOnClickListener(this);
        loadChannels();
        return view;
    }

    /**
     * Each call first sets the loading text, then posts a signed request with tag 0 to the channel
     * address taken from the application's cache manager.
     */
    private void loadChannels() {
        hintView.setText(R.string.loading);
        RequestParams params = HttpUtils.customSignRequestParamsMLXC(new RequestParams());
        String url = ((MLXCApplication) getActivity().getApplication()).cacheManager.getVideoChannelUrl();
        HttpUtils.postCustomFixedParams(url, params, 0, this);
    }

    @Override
    public void onClick(View v) {
        loadChannels();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(view.getContext(), VideoListActivity.class);
        // position indexes channels directly because the adapter's names were built from that list
        // in the same order.
        intent.putExtra("videoChannel", channels.get(position));
        startActivity(intent);
    }

    @Override
    public void onSuccess(String data, int tag) {
        // The names list mirrors channels one to one, so list positions match onItemClick's
        // lookups; the hint is switched to the empty text for an answer with no channels.
        channels = JSONArray.parseArray(data, VideoChannel.class);
        List<String> names = new ArrayList<String>();
        for (VideoChannel channel : channels) {
            names.add(channel.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(listView.getContext(), android.R.layout.simple_list_item_1, names));
        hintView.setText(R.string.discovery_empty);
    }

    @Override
    public void onError(String msg, int tag) {
        // A refusal from the backend shows its own message, while a network failure in
        // handleNetErr shows the fixed load-failed text; either way the hint can be tapped to
        // retry.
        hintView.setText(msg);
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, String msg, boolean isAppErr, int tag) {
        hintView.setText(R.string.load_failed);
    }

    /**
     * Left empty: the callbacks above already update the hint.
     */
    @Override
    public void onAfter(String result, Call call, Response response, Exception e, int tag) {
    }
}
