/*
 * Shows one or more image URLs full screen in a Dialog, one page per URL in a ViewPager whose
 * pages load through Fresco into zoomable PhotoDraweeViews. The constructors filter and store the
 * URLs, the index to show and an optional save folder or delete callback, then init() builds and
 * shows the dialog at once. The single action button becomes "删除" when a delete callback is given,
 * "收藏" when a save path is given, and is hidden otherwise. Deleting removes the current URL from
 * the shared list and rebuilds the pages; saving shows a progress dialog and starts a background
 * thread.
 */
package com.ixvivel.libs.views.frescophotoview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.ixvivel.charmmite.R;
import com.ixvivel.image.cache.disk.DiskCacheUtils;
import com.ixvivel.image.cache.disk.FileNameGenerator;
import com.ixvivel.libs.utils.DialogUtil;
import com.ixvivel.libs.utils.FileUtils;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.libs.views.frescophotoview.photodraweeview.PhotoDraweeView;
import com.ts.frescouse.drawable.CircularProgressDrawable;
import com.ts.frescouse.drawable.LoadingProgressDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于Fresco显示大图的Dialog
 *
 */
public class FrescoBigerDialog implements View.OnClickListener {
    Dialog dialogImageBig;
    ProgressDialog saveDialog = null;
    String saveBmpPath;
    /**
     * 0 means not yet checked, 1 means the file is not there yet, -1 means already saved, -2 means
     * the last save failed.
     */
    private int saveImgFlag;
    private List<String> urlList;
    private OnItemDelListener delListener;
    /**
     * Index of the page the action button acts on; passed as the index to save or delete.
     */
    int curShow;
    int total;//多个时
    TextView titleText;
    private MultiTouchViewPager viewPager;
    private DraweePagerAdapter adapter;
    Handler handler = new DialogHandler(FrescoBigerDialog.this);
    Activity activity;

    public FrescoBigerDialog(Activity context, String url) {
        super();
        new FrescoBigerDialog(context, url, null, null);
    }

    /**
     * 单张显示大图
     *
     * @param context
     * @param url         图片的url
     * @param saveBmpPath 保存图片的路径， 带/, 如果为null，那么不显示保存
     */
    public FrescoBigerDialog(Activity context, String url, String saveBmpPath, OnItemDelListener delListener) {
        super();
        // An empty URL only shows a toast; no dialog is built and the fields stay unset.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToastShort(context, "图片加载失败");
            return;
        } else {
            this.activity = context;
            urlList = new ArrayList<>();
            this.saveBmpPath = saveBmpPath;
            this.delListener = delListener;
            urlList.add(url);
            this.curShow = 0;
            total = 1;
            init();
        }
    }

    public FrescoBigerDialog(Activity context, List<String> data) {
        super();
        new FrescoBigerDialog(context, data, 0, null, null);
    }

    /**
     * 批量放大显示图片
     *
     * @param context
     * @param data        图片urls
     * @param index       要显示的index
     * @param saveBmpPath
     */
    public FrescoBigerDialog(Activity context, List<String> data, int index, final String saveBmpPath, OnItemDelListener delListener) {
        super();
        // Empty entries are removed in place and i steps back so the element shifted into slot i
        // is checked too: ["a","","b"] becomes ["a","b"] and total 2. index is not shifted to
        // match.
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.isEmpty(data.get(i))) {
                data.remove(i);
                i--;
            }
        }
        if (data.size() <= 0) {
            ToastUtil.showToastShort(context, "图片加载失败");
            return;
        }
        this.activity = context;
        // Keeps the caller's list object itself, so entries removed here or by deletion later are
        // removed from the caller's list as well.
        this.urlList = data;
        this.saveBmpPath = saveBmpPath;
        this.curShow = index;
        this.delListener = delListener;
        total = data.size();
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.i_dialog_img, null);
        RelativeLayout imageLayout = (RelativeLayout) contentView.findViewById(R.id.dialog_img_layout);
        titleText = (TextView) contentView.findViewById(R.id.dialog_img_title);
        TextView saveText = (TextView) contentView.findViewById(R.id.dialog_img_save);
        View menuView = contentView.findViewById(R.id.dialog_img_menu);
        // The menu view is always hidden; only the title, back and action button are used.
        menuView.setVisibility(View.GONE);
        saveText.setOnClickListener(FrescoBigerDialog.this);
        contentView.findViewById(R.id.dialog_img_back).setOnClickListener(FrescoBigerDialog.this);
        viewPager = (MultiTouchViewPager) contentView.findViewById(R.id.dialog_img_viewpager);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        if (urlList.size() > 1) {
            titleText.setText("1/" + total);
        }
        adapter = new DraweePagerAdapter();
        // The listener is added before setCurrentItem, so a jump to a nonzero curShow is reported
        // to it.
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(curShow);
        imageLayout.setBackgroundColor(Color.BLACK);
        if(delListener != null){
            saveText.setVisibility(View.VISIBLE);
            saveText.setText("删除");
        } else if (!TextUtils.isEmpty(saveBmpPath)) {
            saveText.setVisibility(View.VISIBLE);
            saveText.setText("收藏");
        } else {
            saveText.setVisibility(View.GONE);
        }

        // Dialog is created and shown only after the content view is fully wired.
        dialogImageBig = new Dialog(activity, R.style.full_screen_dialog);
        dialogImageBig.setContentView(contentView);
        Window window = dialogImageBig.getWindow();
        window.setWindowAnimations(R.style.mystyle);  //添加进出动画
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogImageBig.show();
    }


    /**
     * 保存图片到特定文件夹
     */
    private void saveImagme(int index) {
        try {
            int start = urlList.get(index).lastIndexOf("/");
            final String filename = urlList.get(index).substring(start + 1);
            // The existence check runs only while the flag is 0, so after a failure (-2) the copy
            // is simply tried again.
            if (saveImgFlag == 0) {
                try {
                    if (FileUtils.isExistFile(saveBmpPath + filename)) {
                        saveImgFlag = -1;
                    } else {
                        saveImgFlag = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (saveImgFlag == -1) {
                ToastUtil.showToastShort(activity, "图片已保存过！");
                return;
            }
            String cacheImgUrl = DiskCacheUtils.getDiskCacheDir(activity, "img_big").getAbsolutePath();
            // The source is the image's original file in the "img_big" disk cache, named by
            // FileNameGenerator plus ".0"; copyFile returns 0 on success and -1 when the card is
            // unavailable, and any other value counts as failure.
            int i = FileUtils.copyFile(cacheImgUrl + File.separator + "original" + File.separator
                    + FileNameGenerator.generator(urlList.get(index)) + ".0", saveBmpPath, filename);
            if (i == 0) {
                DialogUtil.showDialog(activity, null, "图片保存成功！保存在：\n\n" + saveBmpPath + filename
                        , "确定", null, null, true, true);
                saveImgFlag = -1;
            } else if (i == -1) {
                ToastUtil.showToastShort(activity, "图片保存失败，内存卡不可用！");
                saveImgFlag = -2;
            } else {
                ToastUtil.showToastShort(activity, "图片保存失败！");
                saveImgFlag = -2;
            }
        } catch (Exception e) {
            ToastUtil.showToastShort(activity, "图片保存失败！");
            saveImgFlag = -2;
            e.printStackTrace();
        }
    }

    /**
     * 在后台线程中保存图片
     */
    private void saveImg(int index) {
        // The progress dialog is created once and reused for later saves.
        if (saveDialog == null) {
            saveDialog = ProgressDialog.show(activity, "", "正在保存...", true);
        } else {
            saveDialog.show();
        }
        final String url = urlList.get(index);
        int start = url.lastIndexOf("/");
        // Here the name is the last path segment plus ".jpg", so "b.jpg" becomes "b.jpg.jpg",
        // unlike the name saveImagme builds.
        final String filename = url.substring(start + 1) + ".jpg";
        // Each call starts a fresh thread running SaveImageRunnable with this dialog, the URL and
        // that name.
        Thread thread = new Thread(new SaveImageRunnable(this, url, filename));
        thread.start();
    }

    public class DraweePagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater = LayoutInflater.from(activity);

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reads urlList on every call, so removals show up as soon as notifyDataSetChanged is
            // called.
            return urlList == null ? 0 : urlList.size();
        }

        // 删除图片后让ViewPager重新创建页面
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every live page,
            // which keeps pages in step with urlList after any removal.
            return POSITION_NONE;
        }

        @SuppressWarnings("ResourceType")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page inflates its own layout with a photo view, a progress layout and an error
            // view, all handed to ImageLoadListener.
            View pageLayout = mInflater.inflate(R.layout.i_page_photo, null);
            PhotoDraweeView photoDraweeView = (PhotoDraweeView) pageLayout.findViewById(R.id.page_photo_drawee);
            View progressLayout = pageLayout.findViewById(R.id.page_photo_progress);
            final CircularProgressDrawable progressDrawable = new CircularProgressDrawable
                    (progressLayout);

            final View imgError = pageLayout.findViewById(R.id.page_photo_error);
            progressLayout.setBackgroundDrawable(progressDrawable);
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            // A null URL is parsed as an empty string; reusing the old controller lets Fresco
            // reuse it for the same view, and GIFs play on their own.
            controllerBuilder.setUri(Uri.parse(urlList.get(position) == null ? "" : urlList.get(position))) //ImageURI图片url
                    .setOldController(photoDraweeView.getController()) //原来的controller
                    .setAutoPlayAnimations(true) //自动播放gif图

                    .setControllerListener(new ImageLoadListener(this, progressLayout, photoDraweeView, imgError));

            photoDraweeView.setController(controllerBuilder.build());

            // Images fade in over 100 ms and are scaled CENTER_INSIDE, so the whole image fits
            // without cropping; load progress goes to the circular drawable through
            // ProgressListener.
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(activity.getResources());
            builder.setFadeDuration(100) //渐显时间
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)//缩放类型
                    //加载中显示的自定义进度图
                    .setProgressBarImage(new LoadingProgressDrawable(new ProgressListener(this, progressDrawable)));

            photoDraweeView.setHierarchy(builder.build());

            try {
                container.addView(pageLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.printStackTrace();
            }

            photoDraweeView.setOnPhotoTapListener(new PhotoTapListener(this));
            return pageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

    }

    /**
     * Called with the index of the image just removed from the list.
     */
    public interface OnItemDelListener{
        void onItemDel(int position);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.dialog_img_save){
            if(delListener != null){
                // Remove first, since the adapter's count and the title both read the shrunken
                // list.
                urlList.remove(curShow);
                total = urlList.size();
                // Removing the last image closes the dialog instead of refreshing the pager.
                if(total == 0){
                    dialogImageBig.dismiss();
                } else {
                    adapter.notifyDataSetChanged();
                    // The title is rebuilt from the pager's current item as "position/total", for
                    // example "2/3".
                    titleText.setText((viewPager.getCurrentItem() + 1) + "/" + total);
                }
                // The callback fires after removal and after any dismiss, with the index that was
                // removed.
                delListener.onItemDel(curShow);
            } else if (!TextUtils.isEmpty(saveBmpPath)) {
                saveImg(curShow);
            }
        } else if(v.getId() == R.id.dialog_img_back){
            dialogImageBig.dismiss();
        }
    }
}
