/*
 * Shows a channel's videos page by page in a pull-to-refresh list. loadFirstPage requests the
 * first page with tag 0, and loadMore requests each later page with tag 1. showData,
 * showLongToast, handleNetErr and onAfter branch on that tag to replace or append list data, roll
 * back the page counter, or end the matching refresh or load-more indicator. A single error view
 * serves as the list's empty view and shows a loading, error or no-data message in turn.
 */
package com.ixvivel.charmmite.ui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.charmmite.BaseActivity;
import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.adapter.video.VideoListAdapter;
import com.ixvivel.charmmite.bean.video.VideoChannel;
import com.ixvivel.charmmite.bean.video.VideoItem;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.HttpUtils;

import java.util.List;

public class VideoListActivity extends BaseActivity {
	/**
	 * Read from the "videoChannel" extra in initData. initViews and both page requests read its
	 * name or id, so it must be set before they run.
	 */
	VideoChannel channel;
	JKYRefreshListView refreshList;


	private VideoListAdapter adapter;
    private LinearLayout errorView;
	TextView errorTipsView;
    TextView errorButton;
	private List<VideoItem> videos;
	/**
	 * Number of the last page requested. loadMore raises it first, and a failed tag 1 request
	 * lowers it again.
	 */
	int page;

	// 加载下一页
	static void loadMore(VideoListActivity activity) {
		// The page is raised before the request is sent, so the failure handlers undo this step
		// and the next pull asks for the same page again.
		activity.page++;
		RequestParams params = new RequestParams();
		params.put("cid", activity.channel.getId());
		params.put("page", activity.page + "");
		RequestParams postParams = HttpUtils.customSignRequestParamsMLXC(params);
		HttpUtils.postCustomFixedParams(activity.application.cacheManager.getIndexVideoUrl(), postParams, 1, activity);
	}

	final void loadFirstPage() {
		page = 1;
		RequestParams params = new RequestParams();
		params.put("cid", channel.getId());
		params.put("page", page + "");
		RequestParams postParams = HttpUtils.customSignRequestParamsMLXC(params);
		HttpUtils.postCustomFixedParams(application.cacheManager.getIndexVideoUrl(), postParams, 0, this);
	}
	
	@Override
	protected final void initViews() {
		titleText.setText(channel.getName());
		titleRightIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	protected final void initData() {
		channel = (VideoChannel) getIntent().getSerializableExtra("videoChannel");
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.frag_video);
        refreshList = (JKYRefreshListView) findViewById(R.id.frag_tab_index_indicator_refreshlistview);
        adapter = new VideoListAdapter(this, imageLoader, null);
        // The inflated error view is added to the list's parent and registered as the list's empty
        // view, starting with a loading message.
        errorView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_net_error_layout, null);
        errorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        errorTipsView = (TextView) errorView.findViewById(R.id.tv_error_tips);
        errorButton = (TextView) errorView.findViewById(R.id.tv_error_btn);
        errorButton.setVisibility(View.GONE);
        errorTipsView.setText("加载中…");
        errorButton.setOnClickListener(new ErrorRetryListener(this));
        ((ViewGroup)refreshList.getParent()).addView(errorView);
        refreshList.setEmptyView(errorView);
        refreshList.getFooterView().getProgressCircleView().setImageResource(R.drawable.ic_listview_loading_100earn);
		refreshList.setAdapter(adapter);
		refreshList.setPullableViewListener(new RefreshPullableListener(this));
		refreshList.setPullToRefreshEnable(true);
		// Loading more stays off until the first page shows that more items exist.
		refreshList.setPullLoadEnable(false);
		loadFirstPage();
    }

	@Override
	protected final void showLongToast(String msg, int tag) {
		super.showLongToast(msg, tag);
		if (tag == 0) {
			errorView.setVisibility(View.VISIBLE);
			errorButton.setVisibility(View.VISIBLE);
			errorTipsView.setText("网络出错\n请检查网络设置");
		} else if (tag == 1) {
			page--;
		}
	}

	@Override
	protected final void showData(String data, int tag) {
		super.showData(data, tag);
		if (tag == 0) {
            errorView.setVisibility(View.GONE);
            refreshList.onFinishRefresh();
			JSONObject dataJson = JSONObject.parseObject(data);
			videos = JSONArray.parseArray(dataJson.getString("list"), VideoItem.class);
			// Loading more is enabled only if this page is non-empty and smaller than the total.
			// For example, 10 items with count 25 enables it, while 0 items, or 10 items with
			// count 10, disables it and sets the no-data text on the empty view.
			if (videos.size() != 0 && videos.size() < dataJson.getIntValue("count")) {
				refreshList.setPullLoadEnable(true);
			} else {
				refreshList.setPullLoadEnable(false);
                errorTipsView.setText("暂无数据\n敬请期待");
			}
			adapter.setData(videos);
		} else if (tag == 1) {
			JSONObject dataJson = JSONObject.parseObject(data);
			List<VideoItem> moreVideos = JSONArray.parseArray(dataJson.getString("list"), VideoItem.class);
			if (moreVideos != null && moreVideos.size() > 0) {
                videos.addAll(moreVideos);
				// Load-more stays on while the running total differs from count: 20 of 25 keeps it
				// on and 25 of 25 turns it off. An empty or missing page also turns it off.
				if (videos.size() != dataJson.getIntValue("count")) {
					refreshList.setPullLoadEnable(true);
				} else {
					refreshList.setPullLoadEnable(false);
				}
			}else{
				refreshList.setPullLoadEnable(false);
			}
			// Notifying the adapter redraws the list after the append.
			adapter.notifyDataSetChanged();
		}
	}

    @Override
    public void handleNetErr(Call call, Response response, Exception err, String msg, boolean isAppErr, int
            tag) {
        super.handleNetErr(call, response, err, msg, isAppErr, tag);
        if (tag == 0) {
            if (errorView != null && errorButton != null && errorTipsView != null) {
                errorView.setVisibility(View.VISIBLE);
                errorButton.setVisibility(View.VISIBLE);
                errorTipsView.setText("网络出错\n请检查网络设置");
            }
        } else if (tag == 1) {
            page--;
        }
    }

	@Override
	public void onAfter(String t, Call call,
			Response response ,Exception err, int tag) {
		super.onAfter(t, call, response, err, tag);
		if (tag == 0) {
			// Ends the indicator that matches the request tag: refresh for the first page and
			// load-more for later pages.
			refreshList.onFinishRefresh();
		} else if (tag == 1) {
			refreshList.onFinishLoadMore();
		}
	}

}
