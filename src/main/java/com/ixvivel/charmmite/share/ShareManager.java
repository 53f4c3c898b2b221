package com.ixvivel.charmmite.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixvivel.charmmite.MLXCApplication;
import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.share.qq.QQShareActivity;
import com.ixvivel.charmmite.wxapi.WeChatShareHelper;
import com.ixvivel.libs.utils.CommonUtil;
import com.ixvivel.libs.utils.FileUtils;
import com.ixvivel.libs.utils.ToastUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The share panel and its targets. A share type lists the targets to offer, joined by ':'
 * ("1:2:3:4:5"): 1 WeChat friend, 2 Moments, 3 QQ, 4 Qzone, 5 copy link, 6 several pictures to
 * Moments, 7 (SHARE_TYPE_DOWNLOAD) save the pictures; 6 and 7 need the pictures' addresses.
 * getClickShareType tells the target last chosen, for the share report.
 */
public class ShareManager {
	public static final String SHARE_TYPE_WECHAT = "1";
	public static final String SHARE_TYPE_MOMENTS = "2";
	public static final String SHARE_TYPE_QQ = "3";
	public static final String SHARE_TYPE_QZONE = "4";
	public static final String SHARE_TYPE_COPY = "5";
	public static final String SHARE_TYPE_IMAGES = "6";
	public static final String SHARE_TYPE_DOWNLOAD = "7";
	static final String DEFAULT_SHARE_TYPE = "1:2:3:4:5";
	static final String DEFAULT_COPY_TOAST = "已复制链接";

	/** Told when a target of the panel is chosen and when the panel goes away. */
	public interface ShareDismissListener {
		void onComplete();

		void onDismiss();
	}

	/** Gets the saved pictures of downloadImages. */
	public interface ImagesDownloadListener {
		void onDownloaded(ArrayList<Uri> images);
	}

	/**
	 * A single shared instance: shareTypes, clickShareType and the pending listener and toast are
	 * shared by every caller.
	 */
	private static ShareManager instance;
	private List<String> shareTypes = new ArrayList<String>();
	private String clickShareType = "";
	private String copyToast = DEFAULT_COPY_TOAST;
	private ShareDismissListener dismissListener;

	public static synchronized ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	/** The targets to offer; an empty type takes the common settings' article share type. */
	public ShareManager setShareType(Context context, String shareType) {
		if (TextUtils.isEmpty(shareType)) {
			MLXCApplication application = (MLXCApplication) context.getApplicationContext();
			shareType = application.settings == null ? null : application.settings.getShare_article();
		}
		if (TextUtils.isEmpty(shareType)) {
			shareType = DEFAULT_SHARE_TYPE;
		}
		// "1:3" offers only WeChat friend and QQ. Parts that match no target hide nothing extra
		// and show nothing extra. The list is fixed-size.
		shareTypes = Arrays.asList(shareType.split(":"));
		return this;
	}

	/** The toast shown when the link has been copied (for the next panel). */
	public ShareManager toastText(String text) {
		copyToast = text;
		return this;
	}

	/** Listens to the next panel. */
	public void setDismissListener(ShareDismissListener listener) {
		dismissListener = listener;
	}

	public String getClickShareType() {
		return clickShareType;
	}

	public void showShareDialog(Activity activity, String url, String title, String desc, String image) {
		showShareDialogSell(activity, url, title, desc, image, null);
	}

	/** The panel, with the picture targets when imageUrls holds pictures. */
	public void showShareDialogSell(final Activity activity, final String url, final String title,
			final String desc, final String image, final List<String> imageUrls) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.share_panel_layout);
		// The listener and toast are taken and reset here, so they apply to this panel only.
		// Values set after this point go to the next panel.
		final ShareDismissListener listener = dismissListener;
		dismissListener = null;
		final String toast = copyToast;
		copyToast = DEFAULT_COPY_TOAST;
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel button has no tag, so a null type only dismisses the panel, without
				// onComplete.
				String type = (String) v.getTag();
				if (type != null && listener != null) {
					// onComplete comes before dismiss, so a listener sees onComplete and then
					// onDismiss.
					listener.onComplete();
				}
				dialog.dismiss();
				if (type == null) {
					return;
				}
				if (SHARE_TYPE_WECHAT.equals(type)) {
					wxShare(activity, 0, url, title, desc, image);
				} else if (SHARE_TYPE_MOMENTS.equals(type)) {
					wxShare(activity, 1, url, title, desc, image);
				} else if (SHARE_TYPE_QQ.equals(type)) {
					QQShare(activity, 0, url, title, desc, image);
				} else if (SHARE_TYPE_QZONE.equals(type)) {
					QQShare(activity, 1, url, title, desc, image);
				} else if (SHARE_TYPE_COPY.equals(type)) {
					// Copy and download record the choice here; the other targets record it inside
					// their share methods.
					clickShareType = type;
					CommonUtil.copyTOClipboard(activity, url);
					ToastUtil.showToastShort(activity, toast);
				} else if (SHARE_TYPE_IMAGES.equals(type)) {
					duotuWechatShare(activity, imageUrls, "下载商品图片到手机，去微信发朋友圈赚高额佣金",
							title + "\n" + desc);
				} else if (SHARE_TYPE_DOWNLOAD.equals(type)) {
					clickShareType = type;
					// imageUrls is non-null here, because this target is visible only when
					// hasImages is true.
					downloadImages(activity, imageUrls.toArray(new String[imageUrls.size()]), null);
				}
			}
		};
		// The picture targets show only when there are pictures, whatever the share type lists.
		boolean hasImages = imageUrls != null && !imageUrls.isEmpty();
		addTarget(dialog, R.id.share_wechat, SHARE_TYPE_WECHAT, true, click);
		addTarget(dialog, R.id.share_moments, SHARE_TYPE_MOMENTS, true, click);
		addTarget(dialog, R.id.share_qq, SHARE_TYPE_QQ, true, click);
		addTarget(dialog, R.id.share_qzone, SHARE_TYPE_QZONE, true, click);
		addTarget(dialog, R.id.share_copy, SHARE_TYPE_COPY, true, click);
		addTarget(dialog, R.id.share_images, SHARE_TYPE_IMAGES, hasImages, click);
		addTarget(dialog, R.id.share_download, SHARE_TYPE_DOWNLOAD, hasImages, click);
		dialog.findViewById(R.id.share_cancel).setOnClickListener(click);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		// Set after show() so the panel spans the full width at the bottom.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void addTarget(Dialog dialog, int viewId, String type, boolean possible, View.OnClickListener click) {
		View view = dialog.findViewById(viewId);
		view.setTag(type);
		view.setOnClickListener(click);
		// Hidden targets still carry their tag and listener; only visibility differs.
		view.setVisibility(possible && shareTypes.contains(type) ? View.VISIBLE : View.GONE);
	}

	/** A web page to WeChat: flag 0 a friend, 1 Moments. */
	public void wxShare(Activity activity, int flag, String url, String title, String desc, String image) {
		// Recorded before the share starts, so it holds the choice even if the share is cancelled
		// or fails.
		clickShareType = flag == 0 ? SHARE_TYPE_WECHAT : SHARE_TYPE_MOMENTS;
		new WeChatShareHelper(activity).wechatShare(flag, url, title, desc, image);
	}

	/** A web page to QQ through QQShareActivity: flag 0 a QQ friend, 1 Qzone. */
	public void QQShare(Activity activity, int flag, String url, String title, String desc, String image) {
		clickShareType = flag == 0 ? SHARE_TYPE_QQ : SHARE_TYPE_QZONE;
		Intent intent = new Intent(activity, QQShareActivity.class);
		intent.putExtra("shareFlag", flag);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("description", desc);
		intent.putExtra("imageUrl", image);
		activity.startActivity(intent);
	}

	/**
	 * Several pictures to Moments: the text is copied (Moments keeps only what the user pastes),
	 * the pictures are saved and handed to WeChat's Moments screen.
	 */
	public void duotuWechatShare(final Activity activity, List<String> imageUrls, String tip, final String text) {
		clickShareType = SHARE_TYPE_IMAGES;
		// Without WeChat nothing is copied or saved, but clickShareType already says 6.
		if (!new WeChatShareHelper(activity).checkWXAppInstalled()) {
			return;
		}
		CommonUtil.copyTOClipboard(activity, text);
		ToastUtil.showToastLong(activity, tip);
		downloadImages(activity, imageUrls.toArray(new String[imageUrls.size()]), new ImagesDownloadListener() {

			@Override
			public void onDownloaded(ArrayList<Uri> images) {
				Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				// Aims straight at WeChat's Moments screen by component. startActivity throws
				// ActivityNotFoundException if that screen is absent.
				intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
				intent.setType("image/*");
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
				intent.putExtra("Kdescription", text);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Saves the pictures to the phone (the app's storage folder, share/, made known to the
	 * gallery). With no listener a toast tells where they went.
	 */
	public void downloadImages(final Activity activity, final String[] imageUrls, final ImagesDownloadListener listener) {
		ToastUtil.showToastShort(activity, "正在下载图片...");
		final Handler handler = new Handler(Looper.getMainLooper());
		// The folder is resolved on the calling thread and created on the worker.
		final File dir = new File(MLXCApplication.instance.storageDir, "share");
		new Thread() {
			@Override
			public void run() {
				dir.mkdirs();
				final ArrayList<Uri> images = new ArrayList<Uri>();
				try {
					for (String imageUrl : imageUrls) {
						// Milliseconds plus the index in this batch, e.g. 1234_0.jpg and
						// 1234_1.jpg, keep names distinct when two pictures are saved in the same
						// millisecond.
						File file = new File(dir, System.currentTimeMillis() + "_" + images.size() + ".jpg");
						FileUtils.copy(new URL(imageUrl).openStream(), file);
						images.add(Uri.fromFile(file));
						// Lets the gallery pick up each saved picture.
						activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result goes back to the main thread so the toasts and the listener run on
				// the UI thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Any missing picture counts as a failure. The listener is not called even
						// if some pictures were saved.
						if (images.size() < imageUrls.length) {
							ToastUtil.showToastShort(activity, "图片下载失败，请稍后重试");
						} else if (listener != null) {
							listener.onDownloaded(images);
						} else {
							ToastUtil.showToastLong(activity, "图片已保存到" + dir.getPath());
						}
					}
				});
			}
		}.start();
	}
}
