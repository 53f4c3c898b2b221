/*
 * Shows a list of videos, each row with its cover loaded through the image loader and its title;
 * tapping a row opens the video detail screen with the video's fields as intent extras. The whole
 * list can be replaced through setData.
 */
package com.ixvivel.charmmite.adapter.video;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.adapter.ListAdapter;
import com.ixvivel.charmmite.bean.video.VideoItem;
import com.ixvivel.charmmite.ui.discovery.VideoDetailActivity;
import com.ixvivel.charmmite.utils.ViewHolder;
import com.ts.frescouse.loader.ImageLoader;

import java.util.List;

/**
 * 视频列表：每行封面和标题，点击进入视频详情
 */
public class VideoListAdapter extends ListAdapter<VideoItem> {
    private final ImageLoader imageLoader;

    public VideoListAdapter(Context context, ImageLoader imageLoader, List<VideoItem> videos) {
        super(context, videos, R.layout.adapter_video_list_item);
        this.imageLoader = imageLoader;
    }

    /**
     * 换成新的列表（之后对这个列表的增删由调用方 notifyDataSetChanged）
     */
    public void setData(List<VideoItem> videos) {
        datas = videos;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder viewHolder, final VideoItem data, int position) {
        SimpleDraweeView cover = viewHolder.getView(R.id.adapter_video_list_iv_cover);
        TextView title = viewHolder.getView(R.id.adapter_video_list_tv_title);
        // Cover and title are set on every bind, overwriting whatever a recycled row showed
        // before.
        imageLoader.display(cover, data.getVideo_cover());
        title.setText(data.getTitle());
        // A new listener is set on each bind because recycled rows are reused for other items; the
        // final data captured here is this row's own item.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each extra key must match what VideoDetailActivity reads; type carries the
                // channel id, and duration carries the int from video_duration.
                Intent intent = new Intent(context, VideoDetailActivity.class);
                intent.putExtra("video_url", data.getVideo_url());
                intent.putExtra("web_url", data.getWeb_url());
                intent.putExtra("video_cover", data.getVideo_cover());
                intent.putExtra("id", data.getId());
                intent.putExtra("duration", data.getVideo_duration());
                intent.putExtra("tag", data.getTag());
                intent.putExtra("type", data.getType());
                intent.putExtra("title", data.getTitle());
                context.startActivity(intent);
            }
        });
    }
}
