/*
 * Plays one video in an IjkVideoView above a WebView page about it, and adds sharing, a share
 * reward and a "next video" row. Intent extras set the first video. onCreate wires the views, the
 * player listeners and the web clients. It then either goes fullscreen and plays at once (type
 * "-5"), or loads the page, prefetches share info and plays, directly on Wi-Fi or after a
 * mobile-data prompt. Network replies come back to showData, keyed by request code: 0 for the next
 * video, 2 for share info, 3 for the share reward. Playback state lives in flags (playing,
 * completed, needsResume, wasPlaying, shareWasPlaying) that clicks, player callbacks and lifecycle
 * methods all read and change.
 */
package com.ixvivel.charmmite.ui.discovery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.charmmite.BaseActivity;
import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.adapter.ListAdapter;
import com.ixvivel.charmmite.bean.AccountInfo;
import com.ixvivel.charmmite.bean.CommonSetting;
import com.ixvivel.charmmite.bean.ShareInfo;
import com.ixvivel.charmmite.bean.video.VideoInfo;
import com.ixvivel.charmmite.share.ShareManager;
import com.ixvivel.charmmite.share.ShareManager.ShareDismissListener;
import com.ixvivel.charmmite.ui.MainRouter;
import com.ixvivel.charmmite.utils.ViewHolder;
import com.ixvivel.charmmite.wxapi.WeChatShareHelper;
import com.ixvivel.libs.views.frescophotoview.FrescoBigerDialog;
import com.ixvivel.libs.utils.CommonUtil;
import com.ixvivel.libs.utils.DialogUtil;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.utils.NetworkUtil;
import com.ixvivel.libs.utils.AppUtil;
import com.ixvivel.libs.utils.ScreenInfo;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * 视频详情
 */
public class VideoDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SeekBar.OnSeekBarChangeListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    /**
     * Request code checked in onActivityResult; a RESULT_OK result for it syncs cookies, then
     * loads loginGoalUrl or reloads the current page.
     */
    final int loginRequestCode = 100100;

    /**
     * Request code whose RESULT_OK result syncs cookies and asks for share info again.
     */
    final int networkRequestCode = 100200;

    /**
     * Request code whose RESULT_OK result syncs cookies and replays pendingUrl through handleUrl,
     * so a share parked behind the login prompt runs again.
     */
    final int shareRequestCode = 100300;

    /**
     * Message what value for PlayIconHandler; the handler re-sends it every second, and onDestroy
     * removes it to end that loop.
     */
    final int playIconMessage = 100;

    /**
     * Prefix of page links that handleUrl acts on natively. It is stripped before matching the
     * action names and put back when a share link is parked in pendingUrl.
     */
    final String scheme = "jkyprotocol://";

    /**
     * Runs progressTask; onCreate replaces this instance with a fresh Handler before the task is
     * first posted.
     */
    Handler progressHandler = new Handler();
    /**
     * Runs hideControlsTask; every path that pauses, seeks, exits or switches video removes the
     * pending task here first, so at most one copy stays queued.
     */
    Handler controlsHandler = new Handler();
    private PlayIconHandler playIconUpdater = new PlayIconHandler();
    private int retryCount = 0;
    /**
     * Buffering starts counted in onInfo. It is reset to 0 by a 10-second delayed task, by
     * onStopTrackingTouch, and right after it reaches 2.
     */
    int bufferCount = 0;

    /**
     * Labels on the end screen: endTitle shows the current title, nextTitle the next video's
     * title.
     */
    private TextView endTitle, nextTitle;

    /**
     * 是否在播放
     */
    boolean playing = false;

    private boolean pendingLoad = false;

    /**
     * Toggled only by changeFullscreen. onCompletion reads it to choose the end-screen layout, and
     * exitActivity reads it to leave fullscreen before closing.
     */
    private boolean fullscreen = false;

    /**
     * Tappable row on the end screen; showEndScreen makes it visible only when nextVideo is
     * non-null, which handleClick relies on when it reads nextVideo.
     */
    private LinearLayout nextLayout;

    /**
     * Dark overlay shown while paused or finished and hidden when a paused video is resumed.
     */
    ImageView dimView;

    /**
     * Set only in onCompletion and cleared only when playVideo starts a fresh load. While it is
     * true, onActivityResult and onResume do not restart playback, and a seek restarts the video
     * through playVideo.
     */
    boolean completed = false;

    /**
     * True while a share dialog is open. It is set by shareVideo and by a share link, and cleared
     * by the dismiss listener and by onActivityResult.
     */
    boolean pendingShare = false;

    /**
     * 拖动进度条的过程中
     */
    boolean seeking = false;

    /**
     * 分享前视频是否在播放
     */
    private boolean shareWasPlaying = false;

    /**
     * Playback position in milliseconds, saved on pause, on share and on the login prompt.
     * playVideo's error-recovery path seeks back to it. onCompletion resets it to 0.
     */
    long savedPosition = 0;

    private ImageView shareIcon;
    private ImageView fullscreenIcon;
    ImageView playIcon;
    SimpleDraweeView placeholder;
    TextView startTimeView;
    TextView endTimeView;
    RelativeLayout mediaControllerLayout;
    private RelativeLayout videoLayout;
    LinearLayout progressLayout;
    ProgressBar loadingBar;
    WebView webView;
    TextView errorInfo;
    /**
     * Stream URL of the current video, replaced when the next-video row or a "newvideo" page link
     * switches content.
     */
    String videoUrl;
    SeekBar seekBar;
    private RelativeLayout shareLayout;
    private LinearLayout playOverLayout;
    LinearLayout errorLayout;
    private RelativeLayout otherViewLayout;
    /**
     * Filled from the code-0 reply to requestNextVideo. It is cleared after the row is used, so
     * the end screen hides the row until the new reply arrives.
     */
    private VideoInfo nextVideo;
    /**
     * Taken from the share-info reply or a share link; contentType is sent back with the share
     * callback when it is non-empty.
     */
    String callbackType, contentType;

    /**
     * Reward popup, built on the first non-zero reward and reused after that; rewardHandler
     * dismisses it 5 seconds after it is shown.
     */
    private PopupWindow sharePopup;

    private View popupView;

    private TextView redPacketText;

    /**
     * Set by onReceivedError or by a blank link, and cleared when a page starts. While it is true,
     * load progress never reveals the WebView over the error layout.
     */
    boolean webError;

    private boolean pageStarted;

    /**
     * Decoded goal_url from a login link, loaded after a successful login result; null when the
     * link has none or decoding fails.
     */
    private String loginGoalUrl;

    /**
     * Full scheme link of a share that required login, kept so onActivityResult can pass it to
     * handleUrl again.
     */
    private String pendingUrl;
    /**
     * Built once in onCreate; its order matches the share grid, so the clicked position indexes
     * straight into it.
     */
    private List<ShareItem> shareItems;
    private GridView shareGrid;
    private ShareAdapter shareAdapter;
    /**
     * Filled by the code-2 reply. shareCurrent shares without a new request only when all four are
     * non-empty.
     */
    private String shareLink, shareTitle, shareDetail, shareImage;
    /**
     * videoType comes from the intent "type" extra. The value "-5" changes many branches: it
     * starts fullscreen, hides the share and fullscreen icons, skips the network check in
     * playVideo, and plays the next video without loading a page.
     */
    private String videoType, tag, title, coverUrl, webUrl;
    String videoId;
    private LinearLayout shareTextLayout;
    /**
     * True when a grid icon chose the platform, so shareVideo shares straight to it; false makes
     * shareVideo open the share dialog instead.
     */
    private boolean shareFromList = false;
    /**
     * Grid position picked in onItemClick; it stays -1 until then and is read only when
     * shareFromList is true.
     */
    private int selectedShareIndex = -1;
    /**
     * Whether the share-info reply should open sharing at once. It is false for the silent
     * prefetch on page load and true after a share click.
     */
    private boolean shareRequested = false;
    private String platformName;
    /**
     * Whether playback was running before an interruption such as a share, a dialog or onPause;
     * onActivityResult restarts the player only when this is true and the video has not completed.
     */
    Boolean wasPlaying = false;
    /**
     * Duration taken from the intent or the next video. The progress display reads the player's
     * own duration instead.
     */
    private int duration;
    /**
     * Captured on each play-button click as whether the player was running, so it is true when
     * that click paused the video; onResume then does not resume it.
     */
    private boolean pausedByUser = false;
    /**
     * Set by onError. The next play click reloads the path and seeks to savedPosition instead of
     * calling plain start, then clears it.
     */
    private boolean needsResume = false;
    /**
     * Assigned in onCreate. Each run sets the play icon to the pause image and reposts itself 3
     * seconds later, so once posted it keeps cycling until removed.
     */
    Runnable hideControlsTask;

    /**
     * Once-per-second progress refresh, started in onPrepared and stopped on completion, error,
     * switch and exit.
     */
    private Runnable progressTask;
    /**
     * Last player duration in milliseconds seen by progressTask; playVideo's recovery path divides
     * savedPosition by it to restore the bar.
     */
    long videoDuration;

    /**
     * 播放器
     */
    IjkVideoView player;

    /**
     * Any message dismisses the reward popup if it is showing; showData sends one 5000 ms after
     * showing it.
     */
    Handler rewardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (sharePopup != null && sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
        }
    };
    /**
     * Registered with ShareManager before each share. Dismissal clears pendingShare; completion
     * does nothing here.
     */
    private ShareDismissListener shareDismissListener = new ShareDismissListener() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onDismiss() {
            pendingShare = false;
        }
    };
    ImageView backIcon;
    /**
     * Registered in onCreate and unregistered in onDestroy. On the share-success action it reports
     * the share to the server, and a non-zero reply shows the reward popup.
     */
    private final BroadcastReceiver shareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "action_share_success_for_charmmite")) {
                requestShareCallback();
            }
        }
    };
    /**
     * On touch down it restarts hideControlsTask at once. It returns false so the player view
     * still receives the touch.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (controlsHandler != null) {
                    controlsHandler.removeCallbacks(hideControlsTask);
                    controlsHandler.post(hideControlsTask);
                }
            }
            return false;
        }
    };

    /**
     * 网页加载超时
     */
    Handler loadTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs 30 seconds after a page starts unless VideoChromeClient removes message 0 once
            // progress passes 60. When it runs, the page is swapped for the error layout.
            hideLoading();
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    };

    /**
     * Copies the launch extras into fields. Missing string extras leave null, and a missing
     * duration gives 0.
     */
    @Override
    protected final void initData() {
        Intent intent = getIntent();

        videoUrl = intent.getStringExtra("video_url");
        webUrl = intent.getStringExtra("web_url");
        coverUrl = intent.getStringExtra("video_cover");
        videoId = intent.getStringExtra("id");
        duration = intent.getIntExtra("duration", 0);
        tag = intent.getStringExtra("tag");
        videoType = intent.getStringExtra("type");
        title = intent.getStringExtra("title");
    }

    /**
     * Hides the shared title bar; titleLayout is still used as the anchor for the reward popup.
     */
    @Override
    protected final void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected final void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.act_video_detail_iv_back: {
                exitActivity();
            }
            break;
            case R.id.act_video_detail_iv_play: {
                // True when this click is about to pause a running video, so onResume will not
                // auto-resume it.
                pausedByUser = player.isPlaying();
                playVideo(videoUrl);
            }
            break;
            case R.id.act_video_detail_iv_fullscreen: {
                // The end screen can offer the next video only once it is known, so it is fetched
                // here if not already loaded.
                changeFullscreen();
                if (nextVideo == null) {
                    requestNextVideo();
                }
            }
            break;
            case R.id.act_video_detail_iv_share:
                // The toolbar share opens the platform dialog rather than a fixed platform.
                // shareRequested makes a late share-info reply open it too.
                shareFromList = false;
                shareRequested = true;
                Log.d("share!!!!!!!!", application.settings.getShare_article() + "  title " + application.settings.getTitle());
                shareCurrent();
                break;
            case R.id.act_video_detail_ll_next: {
                // Relies on nextVideo being non-null, which holds because showEndScreen shows this
                // row only in that case.
                videoId = nextVideo.getId();
                title = nextVideo.getTitle();
                videoUrl = nextVideo.getVideo_url();
                coverUrl = nextVideo.getVideo_cover();
                webUrl = nextVideo.getWeb_url();
                duration = nextVideo.getVideo_duration();
                // With playing false, playVideo below takes the fresh-load path instead of
                // toggling pause on the old stream.
                playing = false;
                progressHandler.removeCallbacks(progressTask);
                controlsHandler.removeCallbacks(hideControlsTask);
                // For "-5" there is no page to load and no network prompt; the new video plays at
                // once.
                if ("-5".equals(videoType)) {
                    playVideo(videoUrl);
                } else {
                    shareFromList = true;
                    // Share info for the new id is fetched silently, so the reply caches the
                    // fields without opening sharing.
                    shareRequested = false;
                    webView.loadUrl(webUrl);
                    requestShareInfo();
                    // Wi-Fi plays at once, another connection asks before using mobile data, and
                    // no connection shows the error layout.
                    if (NetworkUtil.getInstacne(VideoDetailActivity.this).isAvailable()) {
                        if (NetworkUtil.getInstacne(VideoDetailActivity.this).getType() == ConnectivityManager.TYPE_WIFI) {
                            playVideo(videoUrl);
                        } else {

                            DialogUtil.showDialog(VideoDetailActivity.this, "您当前正在使用移动网络，播放视频将消耗流量", "播放", "取消",
                                    new DialogUtil.OnDialogOKClickListener() {

                                        @Override
                                        public void onOKClick() {
                                            playVideo(videoUrl);
                                        }
                                    });

                        }
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                    }
                }
                // Cleared so the row stays hidden until the reply for the new videoId sets a fresh
                // next video.
                nextVideo = null;
                requestNextVideo();
            }
            break;
            // Retry button: if the WebView never loaded a URL, it loads webUrl when a network is
            // available; otherwise it reloads the current page.
            case R.id.act_webview_error_btn:
                if (TextUtils.isEmpty(webView.getUrl())) {
                    if (NetworkUtil.getInstacne(this).isAvailable()) {
                        webView.loadUrl(webUrl);
                    }
                } else {
                    webView.reload();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected final void showData(String response, int requestCode) {
        super.showData(response, requestCode);
        // Dispatches replies by the code passed to postCustomFixedParams: 0 for the next video, 2
        // for share info, 3 for the share reward.
        if (requestCode == 0) {
            // 下一个视频
            try {
                // Only the first entry of "list" is used; an empty list clears nextVideo, and a
                // parse failure leaves it unchanged.
                org.json.JSONArray array = new JSONObject(response).optJSONArray("list");
                if (array != null && array.length() > 0) {
                    nextVideo = JSON.parseObject(array.getString(0), VideoInfo.class);
                } else {
                    nextVideo = null;
                }
            } catch (Exception e) {
            }
        } else if (requestCode == 2) {
            // 分享信息
            ShareInfo shareInfo = JSON.parseObject(response, ShareInfo.class);
            // Caches the share fields for later shares; sharing opens now only if a user action
            // asked for it.
            shareLink = shareInfo.getLink();
            shareTitle = shareInfo.getTitle();
            shareDetail = shareInfo.getDetail();
            shareImage = shareInfo.getImg();
            contentType = shareInfo.getContent_type();
            callbackType = shareInfo.getCallback_type();
            if (shareRequested) {
                shareVideo();
            }
        } else if (requestCode == 3) {
            // 分享奖励
            float reward;
            try {
                // "ret" is read as a float. Zero or a parse failure ends without a popup; "0.5",
                // for example, shows the reward text with +0.5.
                reward = CommonUtil.string2float(JSON.parseObject(response).getString("ret"));
                if (reward == 0.0F) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String rewardText = String.valueOf(reward);
            // The popup and its text view are built once and reused for later rewards.
            if (sharePopup == null) {
                popupView = inflater.inflate(R.layout.layout_popupwindow_share_red_packet, null);
                sharePopup = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                redPacketText = (TextView) popupView.findViewById(R.id.layout_popupwindow_red_packet_tv);
                sharePopup.setFocusable(true);
                sharePopup.setOutsideTouchable(true);
                sharePopup.setBackgroundDrawable(new BitmapDrawable());
                sharePopup.setAnimationStyle(R.style.popwin_red_packet_anim_style);
            }
            redPacketText.setText(String.format("分享获得\n+%s", rewardText));
            // Skipped while the activity is finishing, so no popup window is attached to a closing
            // activity; the dismiss timer is only scheduled when the popup is shown.
            if (!isFinishing()) {
                sharePopup.showAtLocation(titleLayout, Gravity.CENTER, 0, 0);
                rewardHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    }

    @Override
    protected final void exitActivity() {
        // In fullscreen, back only returns to portrait. "-5" videos start fullscreen and have no
        // portrait page, so back closes the activity directly.
        if (fullscreen && !"-5".equals(videoType)) {
            changeFullscreen();
        } else {
            progressHandler.removeCallbacks(progressTask);
            controlsHandler.removeCallbacks(hideControlsTask);
            super.exitActivity();
        }
    }

    /**
     * Flips fullscreen and rebuilds the window and layout for the new mode. The keep-screen-on
     * flag follows whether the player is running at that moment.
     */
    public void changeFullscreen() {
        fullscreen = !fullscreen;
        // Landscape with the status and navigation bars hidden; the video area fills the parent
        // and the page below is hidden.
        if (fullscreen) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attributes);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (player.isPlaying()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            videoLayout.setLayoutParams(params);
            fullscreenIcon.setImageResource(R.drawable.ic_index_video_halfscreen);
            otherViewLayout.setVisibility(View.GONE);
            // If playback already finished, the fullscreen end overlay replaces the portrait one.
            if (completed) {
                showEndScreen();
            }
        } else {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().setAttributes(attributes);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (player.isPlaying()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 竖屏时视频区域高度 220dp
            int height = (int) (getResources().getDisplayMetrics().density * 220.0F + 0.5F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    height);
            videoLayout.setLayoutParams(params);
            otherViewLayout.setVisibility(View.VISIBLE);
            fullscreenIcon.setImageResource(R.drawable.ic_index_video_fullscreen);
            // In portrait the controls timer restarts 3 seconds after the switch.
            controlsHandler.postDelayed(hideControlsTask, 3000);
            // Returning to portrait after completion swaps the end overlay for the portrait idle
            // overlay.
            if (completed) {
                hideEndScreen();
            }
        }
    }

    /**
     * True only for ORIENTATION_LANDSCAPE; portrait and undefined orientations both give false.
     */
    public boolean isLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * 相关
     */
    private void requestNextVideo() {
        // Asks for the related video by sending cid = videoType and id = videoId, plus uid when
        // logged in. The signed reply returns to showData with code 0. requestInProgress[0] stops
        // a second request while one is marked in progress.
        if (!requestInProgress[0]) {
            requestInProgress[0] = true;
            RequestParams params = new RequestParams();
            showLoading();
            LogUtil.i("type = " + videoType);
            params.put("cid", videoType);
            params.put("id", videoId);
            if (application.isLogin) {
                params.put("uid", application.userInfo.getUid());
            }
            params = HttpUtils
                    .customSignRequestParamsMLXC(params);
            HttpUtils.postCustomFixedParams(
                    application.cacheManager.getNextVideoDetailUrl(), params, 0, this);
        }
    }

    /**
     * 分享成功后回调
     */
    private void requestShareCallback() {
        // Needs a videoId. It sends the id, contentType when known, uid when logged in, and the
        // click share type recorded by ShareManager; the code-3 reply may show a reward.
        if (!TextUtils.isEmpty(videoId) && !requestInProgress[3]) {
            requestInProgress[3] = true;
            showLoading();
            RequestParams params = new RequestParams();
            params.put("id", videoId);
            if (!TextUtils.isEmpty(contentType)) {
                params.put("content_type", contentType);
            }
            if (application.isLogin) {
                params.put("uid", application.userInfo.getUid());
            }
            params.put("type", ShareManager.getInstance().getClickShareType());
            params = HttpUtils.customSignRequestParamsMLXC(params);
            HttpUtils.postCustomFixedParams(application.cacheManager.getIndexArticleShareCallBackUrl(), params, 3,
                    this);
        }
    }

    /**
     * 分享
     */
    private void shareCurrent() {
        // Shares at once when all four share fields are cached; otherwise it requests them, and
        // the reply shares only if shareRequested is set.
        if (!TextUtils.isEmpty(shareLink) && !TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareDetail)
                && !TextUtils.isEmpty(shareImage)) {
            shareVideo();
        } else {
            requestShareInfo();
        }
    }

    private void requestShareInfo() {
        // Returns without a request when settings demand login and the user is not logged in.
        // content_type is always "video", and the reply arrives with code 2.
        if (!requestInProgress[2]) {
            if (application.settings.isVideo_share_need_login() && !application.isLogin) {
                return;
            }
            requestInProgress[2] = true;
            RequestParams params = new RequestParams();
            showLoading();
            params.put("id", videoId);
            params.put("content_type", "video");
            if (application.isLogin) {
                params.put("uid", application.userInfo.getUid());
            }
            params = HttpUtils.customSignRequestParamsMLXC(params);
            HttpUtils.postCustomFixedParams(application.cacheManager.getIndexArticleShareInfoUrl(), params, 2, this);
        }
    }

    private void shareVideo() {
        // Playback state is recorded and the player paused before sharing leaves the screen, so
        // onResume and onActivityResult know whether to restart.
        wasPlaying = player.isPlaying();
        shareWasPlaying = player.isPlaying();
        player.pause();
        savedPosition = player.getCurrentPosition();
        // The platform list comes from the cached common-setting JSON; an empty cache or an empty
        // share_video falls back to "1:2:3:4:5:6".
        String commonSettingData = preferences.getStringData("common_setting_data", "");
        ShareManager shareManager = ShareManager.getInstance();
        shareManager.setDismissListener(shareDismissListener);
        if (!TextUtils.isEmpty(commonSettingData)) {
            CommonSetting commonSetting = JSON.parseObject(commonSettingData,
                    CommonSetting.class);
            if (TextUtils.isEmpty(commonSetting.getShare_video())) {
                shareManager.setShareType(this, "1:2:3:4:5:6");
            } else {
                shareManager.setShareType(this, commonSetting.getShare_video());
            }
            shareManager.toastText("已复制视频链接");
            // 设置微信appid
            String appid = "";
            // Picks the app id of the first account whose id equals getAppidKey(); when none
            // matches, the previously set app id stays in place.
            List<AccountInfo> accounts = commonSetting.getAccount();
            if (accounts != null) {
                for (AccountInfo accountInfo : accounts) {
                    if (accountInfo.getId() == commonSetting.getAppidKey()) {
                        appid = accountInfo.getAppid();
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(appid)) {
                WeChatShareHelper.appId = appid;
            }
        } else {
            shareManager.setShareType(this, "1:2:3:4:5:6");
        }
        // The grid path shares straight to the chosen platform. Needs selectedShareIndex set by
        // onItemClick; a platform id outside the four cases does nothing.
        if (shareFromList) {
            switch (shareItems.get(selectedShareIndex).platformId) {
                case ShareManager.SHARE_TYPE_WECHAT:
                    platformName = "wechat";
                    ShareManager.getInstance().wxShare(this, 0, shareLink, shareTitle, shareDetail, shareImage);
                    break;
                case ShareManager.SHARE_TYPE_MOMENTS:
                    platformName = "wechat_moments";
                    ShareManager.getInstance().wxShare(this, 1, shareLink, shareTitle, shareDetail, shareImage);
                    break;
                case ShareManager.SHARE_TYPE_QQ:
                    platformName = "qq";
                    ShareManager.getInstance().QQShare(this, 0, shareLink, shareTitle, shareDetail, shareImage);
                    break;
                case ShareManager.SHARE_TYPE_QZONE:
                    platformName = "qqzone";
                    ShareManager.getInstance().QQShare(this, 1, shareLink, shareTitle, shareDetail, shareImage);
                    break;
                default:
                    break;
            }
        } else {
            // The dialog path lets the user choose; pendingShare stays true until dismissal or the
            // activity result.
            shareManager.showShareDialog(this, shareLink, shareTitle, shareDetail, shareImage);
            pendingShare = true;
        }
    }

    /**
     * Turns milliseconds into "mm:ss", or "h:mm:ss" once an hour is reached. For example, 65,000
     * ms gives "01:05", and 3,725,000 ms is 3725 s, which gives "1:02:05". Minutes wrap at 60
     * because hours are shown separately.
     */
    private static String formatTime(long millis) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds = (int) (millis / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);

        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * 通知网页缓存进度
     */
    void updateCacheProgress(String progress) {
        LogUtil.i("cache progress : " + progress);
        // Calls the page's cache_progress function, passing the value inside single quotes.
        webView.loadUrl("javascript: cache_progress('" + progress + "')");
    }

    /**
     * Fullscreen end state: close icon, cover, dim layer and share panel, with the progress row
     * hidden. For "-5" the share grid and text are hidden and the replay icon stays visible.
     */
    private void showEndScreen() {
        playIcon.setVisibility(View.GONE);
        backIcon.setImageResource(R.drawable.ic_index_video_close);
        backIcon.setVisibility(View.VISIBLE);
        if ("-5".equals(videoType)) {
            shareGrid.setVisibility(View.INVISIBLE);
            shareTextLayout.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.VISIBLE);
        }
        shareLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        shareIcon.setVisibility(View.GONE);
        dimView.setVisibility(View.VISIBLE);
        playIcon.setImageResource(R.drawable.ic_index_video_play);
        placeholder.setVisibility(View.VISIBLE);
        controlsHandler.removeCallbacks(hideControlsTask);
        mediaControllerLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        endTitle.setText(title);

        if (nextVideo != null) {
            nextLayout.setVisibility(View.VISIBLE);
            nextTitle.setText(nextVideo.getTitle());
        } else {
            nextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Portrait end or idle state: back icon, play icon, share icon and progress row visible, with
     * the share panel hidden.
     */
    private void hideEndScreen() {
        playIcon.setVisibility(View.VISIBLE);
        backIcon.setImageResource(R.drawable.ic_index_video_back);
        backIcon.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.GONE);
        shareIcon.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        dimView.setVisibility(View.VISIBLE);
        playIcon.setImageResource(R.drawable.ic_index_video_play);
        placeholder.setVisibility(View.VISIBLE);
        controlsHandler.removeCallbacks(hideControlsTask);
        mediaControllerLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 播放视频
     */
    private void playVideo(String url) {
        // Offline, nothing plays and a toast asks the user to check the network, except for "-5"
        // videos, which skip this check.
        if (!NetworkUtil.getInstacne(VideoDetailActivity.this).isConnected()
                && !videoType.equals("-5")) {
            loadingBar.setVisibility(View.GONE);
            showIconToast("请检查网络设置");
            return;
        }
        // Once a video has started, the button toggles: a running player pauses, and a paused one
        // resumes or recovers from an error.
        if (playing) {
            if (player.isPlaying()) {
                playIcon.setImageResource(R.drawable.ic_index_video_play);
                dimView.setVisibility(View.VISIBLE);
                player.pause();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                if (needsResume) {
                    /**
                     * 播放失败
                     */
                    placeholder.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    // Restores the bar as a percentage: savedPosition 30,000 of videoDuration
                    // 120,000 gives 25.
                    int progress = (int) (1f * savedPosition / videoDuration * 100);
                    seekBar.setProgress(progress);
                    seekBar.setMax(100);
                    // After an error the stream is set again and started from the saved spot
                    // rather than resumed in place.
                    player.toggleRender();
                    player.setVideoPath(url);
                    player.seekTo((int) savedPosition);
                    player.start();
                    needsResume = false;
                } else {
                    playIcon.setImageResource(R.drawable.ic_index_video_pause);
                    player.start();
                    dimView.setVisibility(View.GONE);
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // Every toggle hides the cover and share panel and restarts the 3-second controls
            // timer.
            placeholder.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            controlsHandler.removeCallbacks(hideControlsTask);
            controlsHandler.postDelayed(hideControlsTask, 3000);
            return;
        }

        // Fresh-load path for the first play or a new video: shows the loader, sets the path and
        // starts. It then marks the video playing and not completed, and starts the controls loop
        // at once.
        placeholder.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        player.toggleRender();
        player.setVideoPath(url);
        player.start();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playIcon.setVisibility(View.GONE);
        backIcon.setImageResource(R.drawable.ic_index_video_back);
        backIcon.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.GONE);
        if ("-5".equals(videoType)) {
            shareIcon.setVisibility(View.GONE);
        } else {
            shareIcon.setVisibility(View.VISIBLE);
        }
        progressLayout.setVisibility(View.VISIBLE);
        playIcon.setImageResource(R.drawable.ic_index_video_pause);
        mediaControllerLayout.setVisibility(View.VISIBLE);
        playIcon.setImageResource(R.drawable.ic_index_video_pause);

        playing = true;
        completed = false;
        controlsHandler.removeCallbacks(hideControlsTask);
        controlsHandler.post(hideControlsTask);
    }

    // 对点击事件的一些处理
    private boolean handleUrl(String url) {
        // Returns true when the link was handled natively. A false result makes
        // shouldOverrideUrlLoading open the link in a separate web activity.
        boolean handled = true;
        LogUtil.e("url = " + url);
        if (url.startsWith(scheme)) {
            url = url.substring(scheme.length());
            if (url.startsWith("user/login")) {
                handled = true;
                if (url.contains("goal_url")) {
                    try {
                        // The value starts 9 characters after "goal_url", skipping the name and
                        // its "=", and is URL-decoded.
                        loginGoalUrl = URLDecoder.decode(url.substring(url.indexOf("goal_url") + 9), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        loginGoalUrl = null;
                        e.printStackTrace();
                    }
                } else {
                    loginGoalUrl = null;
                }
                showShortToast("jumpto LoginActivity 1");
            } else if (url.startsWith("share")) {
                // Share link: everything after "?" is a URL-encoded JSON object whose "code" must
                // be "success".
                shareFromList = false;
                shareRequested = true;
                try {
                    String urlString = URLDecoder.decode(url, "utf-8");
                    LogUtil.i("url:" + urlString);
                    urlString = urlString.substring(urlString.indexOf("?") + 1);
                    JSONObject json = new JSONObject(urlString);
                    if ("success".equals(json.optString("code"))) {
                        boolean checkLogin = json.optBoolean("check_login");
                        // A share that requires login pauses playback, parks the whole link in
                        // pendingUrl and shows the login prompt instead of sharing.
                        if (checkLogin && !application.isLogin) {
                            // 提示用户登陆
                            if (player.isPlaying()) {
                                wasPlaying = true;
                            } else {
                                wasPlaying = false;
                            }
                            player.pause();
                            pendingUrl = scheme + url;
                            savedPosition = player.getCurrentPosition();
                            DialogUtil.showDialog(VideoDetailActivity.this, null, "登录后才可分享哦", "登录", "注册",
                                    new DialogUtil.OnDialogOKClickListener() {
                                        @Override
                                        public void onOKClick() {
                                        }
                                    }, true, false, true, false, new DialogUtil.OnDialogCancelClickListener() {
                                        @Override
                                        public void onCancelClick() {
                                        }
                                    });

                            return true;
                        }
                        // 显示分享框
                        String type = json.optString("share");
                        String link = json.optString("link");
                        String titleString = json.optString("title");
                        String detail = json.optString("intro");
                        String img = json.optString("image");
                        String token = json.optString("token");
                        List<String> imgUrls = null;
                        // callback_type and content_type are kept for the later reward callback.
                        callbackType = json.optString("callback_type");
                        contentType = json.optString("content_type");
                        LogUtil.i("callback_type = " + callbackType);
                        LogUtil.i("content_type = " + contentType);
                        // 设置微信appid
                        String appid = "";
                        // The "account" id picks the matching configured account, whose app id is
                        // set for sharing when non-empty.
                        int accountId = json.optInt("account");
                        List<AccountInfo> accounts = application.settings.getAccount();
                        if (accounts != null) {
                            for (int i = 0; i < accounts.size(); i++) {
                                if (accountId == accounts.get(i).getId()) {
                                    appid = accounts.get(i).getAppid();
                                    break;
                                }
                            }
                        }
                        LogUtil.i("video share appid = " + appid);
                        if (!TextUtils.isEmpty(appid)) {
                            WeChatShareHelper.appId = appid;
                        }
                        // "imageurls" is optional; a missing or malformed array leaves imgUrls
                        // null.
                        try {
                            imgUrls = JSONArray.parseArray(json.getString("imageurls"), String.class);
                        } catch (Exception e) {
                        }
                        ShareManager manager = ShareManager.getInstance();
                        manager.setDismissListener(shareDismissListener);
                        // The token is appended to the link before it is shared.
                        manager.setShareType(this, type).showShareDialogSell(this, link + token, titleString, detail,
                                img, imgUrls);
                        // Playback state is recorded and the player paused after the dialog opens.
                        wasPlaying = player.isPlaying();
                        shareWasPlaying = player.isPlaying();
                        pendingShare = true;
                        player.pause();
                    } else {
                        showIconToast("分享信息获取失败");
                    }
                } catch (Exception e) {
                    showIconToast("分享信息获取失败");
                    e.printStackTrace();
                }
            } else if (url.startsWith("start_cache")) {
                showShortToast("satrtDownload");
            } else if (url.startsWith("newvideo")) {
                // Switches to another video described by URL-decoded JSON after "?". With playing
                // false, playVideo does a full load. Any parse failure leaves the current video as
                // it is.
                try {
                    String urlString = url.substring(url.indexOf("?") + 1);
                    LogUtil.i("data1 = " + urlString);
                    urlString = URLDecoder.decode(urlString, "utf-8");
                    LogUtil.i("data2 = " + urlString);
                    JSONObject json = new JSONObject(urlString);

                    videoUrl = json.optString("videourl");
                    coverUrl = json.optString("imageurl");
                    title = json.optString("title");
                    webUrl = json.optString("weburl");
                    videoId = json.optString("id");
                    duration = json.optInt("video_duration");

                    shareRequested = false;
                    webView.loadUrl(webUrl);
                    requestShareInfo();
                    playing = false;
                    progressHandler.removeCallbacks(progressTask);
                    controlsHandler.removeCallbacks(hideControlsTask);
                    // Only Wi-Fi plays at once; any other state asks first, and playVideo still
                    // refuses when the device is not connected.
                    if (NetworkUtil.getInstacne(VideoDetailActivity.this).getType() == ConnectivityManager.TYPE_WIFI) {
                        playVideo(videoUrl);
                    } else {
                        DialogUtil.showDialog(VideoDetailActivity.this, "您当前正在使用移动网络，播放视频将消耗流量", "播放", "取消",
                                new DialogUtil.OnDialogOKClickListener() {
                                    @Override
                                    public void onOKClick() {
                                        playVideo(videoUrl);
                                    }
                                });
                    }
                } catch (Exception e) {
                }
            } else if (url.startsWith("img_to_big")) {
                // Opens the decoded image URL from after "?" in a full-screen image dialog.
                String urlString = url.substring(url.indexOf("?") + 1);
                new FrescoBigerDialog(this, URLDecoder.decode(urlString));
            } else if (url.startsWith("kefu")) {

            } else if (url.startsWith("clipboard")) {
                try {
                    // Copies the raw text after "?" without URL-decoding it.
                    CommonUtil.copyTOClipboard(this, url.substring(url.indexOf("?") + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Unknown actions under the custom scheme are not handled here.
                handled = false;
            }
        } else if (url.startsWith("tel:")) {
            // Hands tel: links to the dialer; a failure to start it is only logged, and the link
            // still counts as handled.
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handled = true;
        } else if (url.startsWith("sms:")) {
            try {
                // Rewrites sms:123 as smsto:123, the form ACTION_SENDTO expects for a text
                // message.
                Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    @SuppressLint("NewApi")
    private void syncCookies() {
        // Writes cookies for the site so page requests carry the app version and, when logged in,
        // uid, openid and wechat_id. It runs at startup and after each successful activity result.
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // 允许第三方cookie
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            ArrayList<String> list = new ArrayList<String>();
            list.add(".appsite.example");
            int version = AppUtil.getCurrentVersionCode(this);
            for (String domain : list) {
                if (application.isLogin) {
                    cookieManager.setCookie(domain, "uid=" + application.userInfo.getCookies().getUid()
                            + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                    cookieManager.setCookie(domain, "openid=" + application.userInfo.getCookies().getOpenid()
                            + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                    cookieManager.setCookie(domain, "wechat_id=" + application.userInfo.getCookies().getWechat_id()
                            + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                }
                cookieManager.setCookie(domain, "app_version=" + version);
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享类型实体
     */
    final class ShareItem {
        /**
         * id
         */
        public String platformId;
        /**
         * 图标资源
         */
        public int iconRes;

        public ShareItem() {
        }

        /**
         * platformId is one of ShareManager's SHARE_TYPE constants; iconRes is the drawable shown
         * in the grid.
         */
        public ShareItem(String platformId, int iconRes) {
            this.platformId = platformId;
            this.iconRes = iconRes;
        }
    }

    // 获取分享类型
    public List<ShareItem> buildShareItems(String shareType) {
        // An empty type gives all four platforms in a fixed order. Otherwise the string is split
        // on ":" and each known id is kept in the given order, so a repeated id appears twice and
        // an unknown one is dropped.
        List<ShareItem> items = new ArrayList<ShareItem>();
        if (TextUtils.isEmpty(shareType)) {
            items.add(new ShareItem(ShareManager.SHARE_TYPE_WECHAT, R.drawable.ic_video_wechat));// 微信
            items.add(new ShareItem(ShareManager.SHARE_TYPE_MOMENTS, R.drawable.ic_video_wxcircle));// 朋友圈
            items.add(new ShareItem(ShareManager.SHARE_TYPE_QQ, R.drawable.ic_video_qq));// QQ
            items.add(new ShareItem(ShareManager.SHARE_TYPE_QZONE, R.drawable.ic_video_qqzone));// QQ空间
        } else {
            String[] shareTypes = shareType.split(":");
            if (shareTypes != null) {
                for (String item : shareTypes) {
                    switch (item) {
                        case ShareManager.SHARE_TYPE_WECHAT:
                            items.add(new ShareItem(item, R.drawable.ic_video_wechat));// 微信
                            break;
                        case ShareManager.SHARE_TYPE_MOMENTS:
                            items.add(new ShareItem(item, R.drawable.ic_video_wxcircle));// 朋友圈
                            break;
                        case ShareManager.SHARE_TYPE_QQ:
                            items.add(new ShareItem(item, R.drawable.ic_video_qq));// QQ
                            break;
                        case ShareManager.SHARE_TYPE_QZONE:
                            items.add(new ShareItem(item, R.drawable.ic_video_qqzone));// QQ空间
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return items;
    }

    /**
     * 分享框适配器
     */
    final class ShareAdapter extends ListAdapter<ShareItem> {

        /**
         * Each grid cell is inflated from adapter_video_share_item.
         */
        public ShareAdapter(Context context, List<ShareItem> datas) {
            super(context, datas, R.layout.adapter_video_share_item);
        }

        /**
         * The cell's root view is itself the ImageView, so it is cast directly.
         */
        @Override
        public final void convert(ViewHolder viewHolder, ShareItem data, int position) {
            ((ImageView) viewHolder.getConvertView()).setImageResource(data.iconRes);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return ends the share state. Playback restarts only if it was running before and the
        // video has not finished.
        pendingShare = false;
        player.pause();
        if (!completed && wasPlaying) {
            player.start();
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Login success loads the goal URL if one was given, otherwise reloads the current
            // page.
            if (requestCode == loginRequestCode) {
                syncCookies();
                if (!TextUtils.isEmpty(loginGoalUrl)) {
                    webView.loadUrl(loginGoalUrl);
                } else {
                    // 刷新
                    webView.loadUrl(webView.getUrl());
                }
            } else if (requestCode == networkRequestCode) {
                // 刷新分享
                syncCookies();
                requestShareInfo();
            } else if (requestCode == shareRequestCode) {
                // 重新处理登录前的分享链接
                syncCookies();
                handleUrl(pendingUrl);
            }
        }
    }

    @Override
    public void onCompletion(IMediaPlayer player) {
        // Marks the end state, stops the progress loop, shows the cover again and sets
        // savedPosition to 0, so a later recovery starts from the beginning.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        completed = true;
        playing = false;
        progressHandler.removeCallbacks(progressTask);
        imageLoader.display(placeholder, coverUrl);
        savedPosition = 0;
        // Fullscreen shows the end overlay with the replay and next options; portrait shows the
        // idle overlay.
        if (fullscreen) {
            showEndScreen();
        } else {
            hideEndScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_video_detail_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(shareReceiver, new IntentFilter("action_share_success_for_charmmite"));

        player = ((IjkVideoView) findViewById(R.id.act_video_detail_vv_video));
        backIcon = ((ImageView) findViewById(R.id.act_video_detail_iv_back));
        shareIcon = ((ImageView) findViewById(R.id.act_video_detail_iv_share));
        fullscreenIcon = ((ImageView) findViewById(R.id.act_video_detail_iv_fullscreen));
        playIcon = ((ImageView) findViewById(R.id.act_video_detail_iv_play));
        placeholder = ((SimpleDraweeView) findViewById(R.id.act_video_detail_iv_placeholder));
        dimView = ((ImageView) findViewById(R.id.act_video_detail_iv_dim));
        startTimeView = ((TextView) findViewById(R.id.act_video_detail_tv_start_time));
        endTimeView = ((TextView) findViewById(R.id.act_video_detail_tv_end_time));
        endTitle = ((TextView) findViewById(R.id.act_video_detial_tv_endtitle));
        nextTitle = ((TextView) findViewById(R.id.act_video_detial_tv_nexttitle));
        nextLayout = ((LinearLayout) findViewById(R.id.act_video_detail_ll_next));
        seekBar = ((SeekBar) findViewById(R.id.act_video_detail_sb_progress));
        mediaControllerLayout = (RelativeLayout) findViewById(R.id.act_video_detail_rl_media_controller);
        progressLayout = ((LinearLayout) findViewById(R.id.act_video_detail_ll_progressbar));
        videoLayout = (RelativeLayout) findViewById(R.id.act_video_detail_rl_video);
        otherViewLayout = (RelativeLayout) findViewById(R.id.act_video_detail_fl_otherview);
        shareLayout = (RelativeLayout) findViewById(R.id.act_video_detial_rl_share);
        loadingBar = ((ProgressBar) findViewById(R.id.act_video_detail_pb_loading));
        shareTextLayout = (LinearLayout) findViewById(R.id.act_video_detial_ll_share_text);
        playOverLayout = (LinearLayout) findViewById(R.id.act_video_detial_play_over_layout);
        // The play-over box is four fifths of the screen width and centered; a 1080-pixel screen
        // gives 864.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playOverLayout.getLayoutParams();
        params.width = ScreenInfo.getInstance(this).screenWidth * 4 / 5;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        playOverLayout.setLayoutParams(params);

        seekBar.setOnSeekBarChangeListener(this);
        backIcon.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        fullscreenIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        nextLayout.setOnClickListener(this);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(player);
        player.setOnTouchListener(touchListener);

        progressHandler = new Handler();

        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // The player shows and hides the loading bar itself while buffering.
        player.setMediaBufferingIndicator(loadingBar);
        player.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        player.setOnInfoListener(this);
        // Starts the once-per-second play-icon sync, which runs until onDestroy.
        playIconUpdater.sendEmptyMessage(playIconMessage);

        // "-5" videos get neither fullscreen toggling nor sharing.
        if ("-5".equals(videoType)) {
            fullscreenIcon.setVisibility(View.GONE);
            shareIcon.setVisibility(View.GONE);
        }

        hideControlsTask = new Runnable() {
            public void run() {
                playIcon.setImageResource(R.drawable.ic_index_video_pause);
                controlsHandler.removeCallbacks(hideControlsTask);
                controlsHandler.postDelayed(hideControlsTask, 3000);
            }
        };

        progressTask = new Runnable() {

            @Override
            public void run() {
                // While the user drags the bar, the labels and bar are left alone so the drag is
                // not overwritten.
                if (!seeking) {
                    long progress = player.getCurrentPosition();
                    long duration = player.getDuration();
                    videoDuration = duration;

                    startTimeView.setText(formatTime(progress));
                    endTimeView.setText(formatTime(duration));

                    if (duration > 0) {
                        // Percentage of the duration: 30,000 of 120,000 ms gives 25. It is skipped
                        // until the player reports a positive duration.
                        seekBar.setProgress((int) (100f * progress / duration));
                        seekBar.setMax(100);
                    }
                }
                // Always reposts, so the loop runs every second until one of the removeCallbacks
                // calls stops it.
                progressHandler.removeCallbacks(progressTask);
                progressHandler.postDelayed(progressTask, 1000);
            }

        };
        webView = (WebView) findViewById(R.id.activity_main_webview);
        errorLayout = (LinearLayout) findViewById(R.id.act_webview_error);
        errorInfo = (TextView) findViewById(R.id.act_webview_errorinfo);
        bindClick(R.id.act_webview_error_btn);
        WebSettings webSettings = webView.getSettings();
        // Settings
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
        webSettings.setUseWideViewPort(true);// 进行页面的缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);// 设置控制缩放
        webSettings.setDatabaseEnabled(true);
        // Private app directory used as the geolocation database path.
        String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dbPath);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new VideoWebViewClient());
        webView.setWebChromeClient(new VideoChromeClient());
        webView.setDownloadListener(new VideoDownloadListener(this));

        // 与JS交互
        webView.addJavascriptInterface(new JsBridge(), "jkyjs");
        //修改userAgent
        String userAgent = webSettings.getUserAgentString();
        // Appends a marker to the default user agent string.
        webSettings.setUserAgentString(userAgent + " mlxc safari webkit;");

        syncCookies();

        // 分享设置
        shareGrid = (GridView) findViewById(R.id.act_video_detail_gv_share);
        shareItems = buildShareItems(application.settings.getShare_video());
        // One column per platform keeps the share icons in a single row.
        shareGrid.setNumColumns(shareItems.size());
        shareAdapter = new ShareAdapter(this, shareItems);
        shareGrid.setAdapter(shareAdapter);
        shareGrid.setOnItemClickListener(this);
        // 初始化状态
        imageLoader.display(placeholder, coverUrl);
        // Initial start: "-5" goes fullscreen, fetches the next video and plays. Any other type
        // loads the page and prefetches share info, then plays at once on Wi-Fi, asks on mobile
        // data, or shows the error layout when offline.
        if ("-5".equals(videoType)) {
            changeFullscreen();
            if (nextVideo == null) {
                requestNextVideo();
            }
            wasPlaying = true;
            playVideo(videoUrl);
        } else {
            if (NetworkUtil.getInstacne(this).isAvailable()) {
                if (NetworkUtil.getInstacne(this).getType() == ConnectivityManager.TYPE_WIFI) {
                    webView.loadUrl(webUrl);
                    shareRequested = false;
                    requestShareInfo();
                    LogUtil.e(videoUrl);
                    wasPlaying = true;
                    playVideo(videoUrl);
                } else {
                    webView.loadUrl(webUrl);
                    shareRequested = false;
                    requestShareInfo();
                    DialogUtil.showDialog(VideoDetailActivity.this, "您当前正在使用移动网络，播放视频将消耗流量", "播放", "取消",
                            new DialogUtil.OnDialogOKClickListener() {
                                @Override
                                public void onOKClick() {
                                    playVideo(videoUrl);
                                }
                            });
                }
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both loops and the icon sync before the player is released, so none of them
        // touches a released player.
        progressHandler.removeCallbacks(progressTask);
        controlsHandler.removeCallbacks(hideControlsTask);
        playIconUpdater.removeMessages(playIconMessage);
        player.stopPlayback();
        player.release(true);
        try {
            // Clears the session and all stored WebView cookies on exit.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unregistering is guarded, so an exception from it is only logged.
        try {
            unregisterReceiver(shareReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks page loading for the overlay: each start arms a 30-second timeout, and errors swap
     * the page for the error layout.
     */
    final class VideoWebViewClient extends WebViewClient {

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
            LogUtil.i("onPageStarted url=" + url);
            pageStarted = true;
            // Cancelled by VideoChromeClient once progress passes 60 without an error.
            loadTimeoutHandler.sendEmptyMessageDelayed(0, 30000);
            webError = false;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.e("onReceivedError：" + description);
            hideLoading();
            // The flag stops later progress callbacks from revealing the failed page.
            webError = true;
            errorInfo.setText("网络出错，请检查网络设置");
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        /**
         * 网页中点击时
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.e("shouldOverrideUrlLoading = " + url);
            if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
                webError = true;
                errorInfo.setText("暂无数据");
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                if (!handleUrl(url)) {
                    MainRouter.toAppWebActivity(VideoDetailActivity.this, url, null);
                }
            }
            return true;
        }
    }

    /**
     * h5和native交互
     */
    public final class JsBridge {

        /**
         * Exposed to page scripts as "jkyjs"; it only logs the call.
         */
        @JavascriptInterface
        public final void onClickforImage() {
            LogUtil.e("html call java executed");
        }

    }

    /**
     * Each second it sets the icon to pause or play according to whether the player is actually
     * running, correcting icons set elsewhere.
     */
    private final class PlayIconHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case playIconMessage:
                    if (player.isPlaying()) {
                        playIcon.setImageResource(R.drawable.ic_index_video_pause);
                    } else {
                        playIcon.setImageResource(R.drawable.ic_index_video_play);
                    }
                    sendEmptyMessageDelayed(playIconMessage, 1000);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onPause() {
        // Position and playing state are saved before pausing, so onActivityResult can restart
        // from them.
        savedPosition = player.getCurrentPosition();
        wasPlaying = player.isPlaying();
        player.pause();
        controlsHandler.removeCallbacks(hideControlsTask);
        super.onPause();
        try {
            // The WebView's onPause is found and called by reflection; any failure is only logged.
            Method m = webView.getClass().getMethod("onPause");
            m.invoke(webView, (Object[]) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        // The progress loop starts only once the stream is prepared, so the durations it reads are
        // valid.
        progressHandler.post(progressTask);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While dragging, the start label previews the target time: 40 on a 200,000 ms video gives
        // 80,000, shown as "01:20".
        long newPosition = seekBar.getProgress() * player.getDuration() / 100;
        startTimeView.setText(formatTime(newPosition));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("ONRESUME!", !completed + ":" + playing + ":" + pendingShare + ":" + wasPlaying);
        // Auto-resume happens by simulating a play click only when the video has started, has not
        // finished, was running before the share and was not paused by the user. A finished video
        // is stopped instead.
        if (!completed && playing && shareWasPlaying && !pausedByUser) {
            controlsHandler.postDelayed(hideControlsTask, 3000);
            playIcon.performClick();
        } else if (completed) {
            player.pause();
            player.stopPlayback();
        }
        try {
            // Resumes the WebView by reflection, mirroring onPause.
            Method m = webView.getClass().getMethod("onResume");
            m.invoke(webView, (Object[]) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        controlsHandler.removeCallbacks(hideControlsTask);
        // Freezes progressTask's updates so the drag is not overwritten.
        seeking = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        controlsHandler.removeCallbacks(hideControlsTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        bufferCount = 0;
        seeking = false;
        // Maps the bar percentage to milliseconds: 50 on a 120,000 ms video gives 60,000.
        int newPosition = seekBar.getProgress() * player.getDuration() / 100;
        // A finished video is reloaded through playVideo before seeking.
        if (completed) {
            playVideo(videoUrl);
        }
        player.seekTo(newPosition);
        player.start();
        playIcon.setImageResource(R.drawable.ic_index_video_pause);

        controlsHandler.postDelayed(hideControlsTask, 3000);
    }

    /**
     * Reveals the page once loading is far enough along and shows page alerts, confirms, prompts
     * and location requests as native dialogs.
     */
    @SuppressLint("NewApi")
    public final class VideoChromeClient extends WebChromeClient {
        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtil.i("url = " + view.getUrl());
            LogUtil.i("newProgress = " + newProgress);
            // Past 60 percent with no error, the page replaces the error layout and the load
            // timeout is cancelled.
            if (newProgress > 60 && !webError) {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                loadTimeoutHandler.removeMessages(0);
            }
        }

        /**
         * Expects the message to be URL-encoded JSON with "msg" and "btn". It pauses playback and
         * shows a native dialog whose button confirms the result. Any other message falls back to
         * the default alert.
         */
        @Override
        public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            LogUtil.i("message = " + message);
            if (player.isPlaying()) {
                wasPlaying = true;
            } else {
                wasPlaying = false;
            }
            try {
                message = URLDecoder.decode(message, "utf-8");
                JSONObject json = new JSONObject(message);
                String msg = json.optString("msg");
                String btn = json.optString("btn");

                player.pause();
                DialogUtil.showDialog(VideoDetailActivity.this, null, msg, btn, null, new DialogUtil.OnDialogOKClickListener() {

                    @Override
                    public void onOKClick() {
                        result.confirm();
                    }
                }, false);
            } catch (Exception e) {
                return super.onJsAlert(view, url, message, result);
            }
            return true;
        }

        /**
         * Same as onJsAlert but with "btn_ok" and "btn_cancel", which confirm or cancel the
         * result; playback is paused before the message is parsed.
         */
        @Override
        public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (player.isPlaying()) {
                wasPlaying = true;
            } else {
                wasPlaying = false;
            }
            player.pause();
            try {
                message = URLDecoder.decode(message, "utf-8");
                JSONObject json = new JSONObject(message);
                String msg = json.optString("msg");
                String btnOk = json.optString("btn_ok");
                String btnCancel = json.optString("btn_cancel");

                DialogUtil.showDialog(VideoDetailActivity.this, null, msg, btnOk, btnCancel, new DialogUtil.OnDialogOKClickListener() {

                    @Override
                    public void onOKClick() {
                        result.confirm();
                    }
                }, true, false, false, false, new DialogUtil.OnDialogCancelClickListener() {

                    @Override
                    public void onCancelClick() {
                        result.cancel();
                    }
                });
            } catch (Exception e) {
                return super.onJsConfirm(view, url, message, result);
            }
            return true;
        }

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * Shows a native dialog with a single-line field prefilled with the default value. OK
         * confirms with the typed text; cancel or back cancels the result.
         */
        @Override
        public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());

            b.setTitle("温馨提示").setMessage(message);

            /**
             * 输入框
             */
            final EditText et = new EditText(view.getContext());
            et.setSingleLine();
            et.setText(defaultValue);
            b.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm(et.getText().toString());
                }
            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            b.create().show();

            return true;
        }

        /**
         * The user allows or refuses each request. The third argument is false, so the choice is
         * not remembered and the next request asks again.
         */
        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            AlertDialog.Builder b = new AlertDialog.Builder(VideoDetailActivity.this);
            b.setTitle("温馨提示").setMessage(origin + " 请求获取您的位置信息");
            b.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, true, false);
                }
            }).setNeutralButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.invoke(origin, false, false);
                }
            });
            b.create().show();
        }
    }

    @Override
    public boolean onError(IMediaPlayer player, int frameworkErr, int implErr) {
        loadingBar.setVisibility(View.GONE);
        playIcon.setImageResource(R.drawable.ic_index_video_play);
        needsResume = true;
        progressHandler.removeCallbacks(progressTask);
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
        // Every info event schedules its own 10-second reset of the counter; only buffering starts
        // raise it.
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            bufferCount++;
        }
        /**
         * 弱网处理：10秒后清零缓冲计数，期间缓冲两次即提示
         */
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bufferCount = 0;
            }
        }, 10000);
        // Two buffering starts before a reset show a toast and call playVideo, which with playing
        // set pauses a running player; the loader is then hidden and the dim layer shown.
        if (bufferCount >= 2) {
            showShortToast("网络不通畅，请稍后再继续播放");
            playVideo(videoUrl);
            loadingBar.setVisibility(View.GONE);
            dimView.setVisibility(View.VISIBLE);
            bufferCount = 0;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the tapped platform so shareVideo shares straight to it, fetching share info
        // first if it is not cached.
        selectedShareIndex = position;
        shareFromList = true;
        shareRequested = true;
        shareCurrent();
    }
}
