/*
 * Resets the video list's error state in place, then repeats the first-page request through the
 * activity's own loader.
 */
package com.ixvivel.charmmite.ui.discovery;

import android.view.View;

/**
 * 视频列表加载失败后的重试按钮：恢复“加载中”提示并重新请求第一页
 */
final class ErrorRetryListener implements View.OnClickListener {
	private final VideoListActivity activity;

	ErrorRetryListener(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.errorButton.setVisibility(View.GONE);
		activity.errorTipsView.setText("加载中…");
		activity.loadFirstPage();
	}
}
