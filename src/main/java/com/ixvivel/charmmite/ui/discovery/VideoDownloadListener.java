/*
 * Adds no behavior: the detail activity just becomes the context that starts WebDownloadListener's
 * ACTION_VIEW intent.
 */
package com.ixvivel.charmmite.ui.discovery;

import com.ixvivel.charmmite.ui.WebDownloadListener;

/**
 * 视频详情页内嵌网页的下载链接：交给系统浏览器下载
 */
final class VideoDownloadListener extends WebDownloadListener {

    VideoDownloadListener(VideoDetailActivity activity) {
        super(activity);
    }
}
