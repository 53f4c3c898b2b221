/*
 * Holds no paging state of its own: both gestures go straight to VideoListActivity, so what page
 * comes next is decided there.
 */
package com.ixvivel.charmmite.ui.discovery;

import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;

/**
 * 视频列表的下拉刷新（重新请求第一页）与上拉加载（请求下一页）
 */
final class RefreshPullableListener implements JKYRefreshListView.PullableViewListener {
	private final VideoListActivity activity;

	RefreshPullableListener(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.loadFirstPage();
	}

	@Override
	public void onLoadMore() {
		// loadMore is static and takes the activity explicitly.
		VideoListActivity.loadMore(activity);
	}
}
