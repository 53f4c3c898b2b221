package com.ixvivel.charmmite.ui.discovery;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 视频详情页内嵌网页的下载链接：交给系统浏览器下载
 */
final class VideoDownloadListener implements DownloadListener {
    private final VideoDetailActivity activity;

    VideoDownloadListener(VideoDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
