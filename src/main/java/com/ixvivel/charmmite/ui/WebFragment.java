/*
 * Displays one web page in a fragment and connects it to native features. onCreateView configures
 * the WebView, writes login and version cookies, installs PageWebViewClient and MyWebChromeClient,
 * exposes the jkyjs bridge and loads the link argument. PageWebViewClient always returns true from
 * shouldOverrideUrlLoading: tel and sms links go to system intents and other http(s) links go to
 * MainRouter. Page start, progress and error callbacks drive the progress bar, a 30-second timeout
 * message and the error layout. A page file input opens a photo dialog, and onActivityResult with
 * loadPickedImage answers the callback the chrome client stored, while onDestroyView clears
 * cookies and unregisters the two receivers onCreateView registered.
 */
package com.ixvivel.charmmite.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.charmmite.BaseFragment;
import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.share.ShareManager;
import com.ixvivel.charmmite.wxapi.WeChatShareHelper;
import com.ixvivel.libs.photos.PhotoDialogUtil;
import com.ixvivel.libs.photos.PhotoPicker;
import com.ixvivel.libs.utils.AppUtil;
import com.ixvivel.libs.utils.BitmapUtil;
import com.ixvivel.libs.utils.DialogUtil;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.utils.NetworkUtil;
import com.ixvivel.libs.utils.ScreenInfo;
import com.ixvivel.libs.utils.SDCardUtil;
import com.ixvivel.libs.utils.ToastUtil;
import com.ixvivel.libs.views.pullableview.PullToRefreshLayout;
import com.ixvivel.libs.views.pullableview.PullableWebView;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Depends on BaseFragment for titleBar, titleView, hintView, errorHint, rootView, application,
 * findView and setContentLayout, and overrides its readArguments, initViews and handleClick hooks.
 */
public final class WebFragment extends BaseFragment {

    /**
     * 标题
     */
    private String initialTitle;

    /**
     * 需要加载的链接
     */
    String url;

    /**
     * Holds the most recent photo-source dialog built by an openFileChooser overload or
     * onShowFileChooser; each new chooser request replaces it.
     */
    Dialog pickDialog;

    final String jsScheme = "jkyprotocol://";

    /**
     * 处理js接口发来的消息
     */
    @SuppressLint("HandlerLeak")
    Handler jsHandler = new JsMessageHandler(this);

    /**
     * Folder where loadPickedImage writes the resized upload image; the path is built once per
     * instance from the external storage root.
     */
    public final String cacheDir = Environment.getExternalStorageDirectory().toString() + "/jky/webusecamora";

    /**
     * Stores both link and title in the arguments Bundle, but readArguments reads only link. The
     * title reaches the view only through the constructor field, so an instance made by the
     * no-argument constructor has no initialTitle and initViews hides the title bar.
     */
    public static Fragment newInstance(String link, String title) {
        WebFragment f = new WebFragment(title);
        Bundle b = new Bundle();
        b.putString("link", link);
        b.putString("title", title);
        f.setArguments(b);
        return f;
    }

    /**
     * Turns a picked image path into an answer for the pending file chooser. The image is scaled
     * through BitmapUtil.getSizedBitmap with 800 and 800, then saved under cacheDir with one fixed
     * file name, so each pick overwrites the previous one. Its file Uri is then passed to the
     * waiting callback. An empty path or any exception answers with null instead, so each branch
     * ends by replying to the page's file input.
     */
    private void loadPickedImage(Intent data, String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                /**
                 * 防止大图OOM,把显示的大图调整大小
                 */
                Bitmap bmpSmall = BitmapUtil.getSizedBitmap(800, 800, path);
                // 保存到本地用于显示
                SDCardUtil.saveBmpToSDCard(bmpSmall, 100, cacheDir, "upload_image_cache_small.jpg");

                // The bitmap is only needed until it is written to disk, so its pixel memory is
                // released right after saving.
                bmpSmall.recycle();

                // Points at the file just written rather than the original picture, so the page
                // receives the resized copy.
                Uri imageUri = Uri.fromFile(new File(cacheDir, "upload_image_cache_small.jpg"));

                // 向控件里赋值
                if (data == null) {
                    // A camera result can arrive without an Intent, so one is created here to
                    // carry the Uri into FileChooserParams.parseResult.
                    data = new Intent();
                }

                data.setData(imageUri);

                // On API 21 and above the WebView used onShowFileChooser, which stored a Uri[]
                // callback that takes the Intent. Older levels used openFileChooser, which stored
                // a single-Uri callback. The version check must match the entry point that set the
                // callback.
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValue5(data);
                } else {
                    chromeClient.setOnReceiveValue(imageUri);
                }
            } else {
                ToastUtil.showToastShort(getActivity(), "图片加载失败，请重试");
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValue5(null);
                } else {
                    chromeClient.setOnReceiveValue(null);
                }
            }
        } catch (Exception e) {
            ToastUtil.showToastShort(getActivity(), "图片加载失败，请重试");
            if (Build.VERSION.SDK_INT >= 21) {
                chromeClient.setOnReceiveValue5(null);
            } else {
                chromeClient.setOnReceiveValue(null);
            }
            e.printStackTrace();
        }
    }

    Handler uiHandler = new UiHandler(this);

    /**
     * Used when the framework recreates the fragment from saved state; initialTitle then stays
     * null.
     */
    public WebFragment() {
    }

    /**
     * The only path that sets initialTitle, which initViews puts in the title bar.
     */
    public WebFragment(String title) {
        initialTitle = title;
    }

    /**
     * Registered on the host activity for connectivity changes in onCreateView and unregistered in
     * onDestroyView.
     */
    BroadcastReceiver connectivityReceiver = new TabConnectivityReceiver(this);

    /**
     * Registered for the "action_share_success_for_charmmite" broadcast in onCreateView and
     * unregistered in onDestroyView.
     */
    private final BroadcastReceiver shareSuccessReceiver = new ShareSuccessReceiver(this);

    /**
     * Assigned from the layout in onCreateView; it is null before that, which is why getWebGoBack
     * checks it.
     */
    PullableWebView webView;

    PageWebViewClient pageClient;

    MyWebChromeClient chromeClient;

    LinearLayout errorLayout;

    /**
     * A bar whose pixel width is set as a fraction of screenWidth; it is hidden once progress
     * reaches 100.
     */
    View progressView;

    /** 是否要返回上一页 */
    private boolean goingBack;

    /**
     * Its refresh animation is ended by onPageDone through refreshFinish(0).
     */
    PullToRefreshLayout refreshLayout;
    String pageTitle;

    /**
     * 判断页面是否被加载
     */
    boolean pageLoaded;

    private String currentUrl;

    /**
     * 判断是否出现了错误,出现错误则不显示页面
     */
    boolean errorShown;

    /**
     * Read once in onCreateView; onPageStart and onProgressChanged scale the progress bar from it.
     */
    private int screenWidth;

    /**
     * 弹出分享对话框
     */
    void showShareDialog(String shareType, String shareInfo) {
        // shareInfo must be JSON object text. The title, intro, link and image fields use
        // optString, so missing keys become empty strings. Malformed JSON or a failure inside
        // ShareManager shows the tip instead. For example, {"title":"A","link":"L"} yields empty
        // intro and image and a null images list.
        try {
            LogUtil.i("shareDialog shareType:" + shareType);
            LogUtil.i("shareDialog shareInfo:" + shareInfo);
            JSONObject jsonObject = new JSONObject(shareInfo);
            String title = jsonObject.optString("title");
            String intro = jsonObject.optString("intro");
            String link = jsonObject.optString("link");
            String image = jsonObject.optString("image");
            List<String> images = null;
            try {
                // fastjson converts the images_url text into a List of String; a value that is not
                // array text is also swallowed and leaves images null.
                images = JSONArray.parseArray(jsonObject.getString("images_url"), String.class);
            } catch (Exception e) {
                // 没有images_url时为null
            }
            ShareManager.getInstance().setShareType(getActivity(), shareType)
                    .showShareDialogSell(getActivity(), link, title, intro, image, images);
        } catch (Exception e) {
            showTip("分享信息获取失败");
            e.printStackTrace();
        }
    }

    /**
     * 直接分享到微信
     */
    void shareToWechat(String shareType, String shareInfo) {
        // Routes by shareType. "wechat" and "wechat_friend" call WeChatShareHelper.wechatShare
        // with 0 and 1 and a single image. "wechat_system" sends the images_url list through
        // ShareManager.duotuWechatShare, with title and intro joined by a newline. Any other type
        // does nothing. Parse failures, including a missing images_url for "wechat_system", show
        // the tip.
        try {
            LogUtil.i("shareType:" + shareType);
            LogUtil.i("shareInfo:" + shareInfo);
            JSONObject jsonObject = new JSONObject(shareInfo);
            String title = jsonObject.optString("title");
            String intro = jsonObject.optString("intro");
            String link = jsonObject.optString("link");
            if ("wechat".equals(shareType)) {
                String image = jsonObject.optString("image");
                new WeChatShareHelper(getActivity()).wechatShare(0, link, title, intro, image);
            } else if ("wechat_friend".equals(shareType)) {
                String image = jsonObject.optString("image");
                new WeChatShareHelper(getActivity()).wechatShare(1, link, title, intro, image);
            } else if ("wechat_system".equals(shareType)) {
                List<String> images = JSONArray.parseArray(jsonObject.getString("images_url"), String.class);
                ShareManager.getInstance().duotuWechatShare(getActivity(), images,
                        "下载商品图片到手机，去微信发朋友圈赚高额佣金", title + "\n" + intro);
            }
        } catch (Exception e) {
            showTip("分享信息获取失败");
            e.printStackTrace();
        }
    }

    /**
     * Writes the app's cookies into the shared CookieManager before the first load, so the initial
     * request already carries them. For each domain in the list, which holds a single entry, it
     * sets app_version to the package version code. When application.isLogin is true it also sets
     * uid, openid and wechat_id from application.userInfo. Failures are only printed.
     */
    @SuppressLint("NewApi")
    private void syncCookies() {
        try {
            // CookieSyncManager must exist before getInstance().sync() at the end, or that call
            // throws.
            CookieSyncManager.createInstance(getActivity());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Needs webView already assigned, which is why onCreateView calls this method after
            // findView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
            ArrayList<String> domains = new ArrayList<>();
            domains.add(".866wz.com");
            int version = AppUtil.getCurrentVersionCode(getActivity());
            for (String domain : domains) {
                String cookieValue = "app_version" + "=" + version;
                if (application.isLogin) {
                    // Each login cookie carries both an expires date and Max-Age=3600. Under the
                    // cookie rules Max-Age takes precedence, so these cookies last one hour from
                    // when they are set.
                    cookieManager.setCookie(domain, "uid=" + application.userInfo.getCookies().getUid() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                    cookieManager.setCookie(domain, "openid=" + application.userInfo.getCookies().getOpenid() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                    //微信id
                    cookieManager.setCookie(domain, "wechat_id=" + application.userInfo.getCookies().getWechat_id() + "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=" + domain);
                }
                // Written with no attributes, so it is a session cookie; for example, version code
                // 57 gives "app_version=57".
                cookieManager.setCookie(domain, cookieValue);
            }
            // Flushes the cookie store so the WebView has the values before loadUrl runs.
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the link key is read here; the title argument is never read back.
     */
    @Override
    protected final void readArguments() {
        url = getArguments().getString("link");
    }

    /**
     * initialTitle comes only from the titled constructor, so a fragment built without one runs
     * with the title bar hidden. The hint views from BaseFragment start invisible.
     */
    @Override
    protected final void initViews() {
        if (TextUtils.isEmpty(initialTitle)) {
            this.titleBar.setVisibility(View.GONE);
        } else {
            this.titleView.setText(initialTitle);
        }
        this.hintView.setVisibility(View.INVISIBLE);
        this.errorHint.setVisibility(View.INVISIBLE);
    }

    /**
     * The order of steps matters. The layout is set before any findView. webView is found before
     * syncCookies. The clients and the jkyjs bridge are attached before loadUrl, so the first page
     * load already has cookies, callbacks and the bridge. The returned rootView comes from
     * BaseFragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setContentLayout(R.layout.act_webview_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // Both receivers are registered on the activity each time the view is created, pairing
        // with the unregister calls in onDestroyView.
        getActivity().registerReceiver(shareSuccessReceiver, new IntentFilter("action_share_success_for_charmmite"));
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        webView = (PullableWebView) findView(R.id.activity_main_webview);
        progressView = findView(R.id.activity_main_webview_tv_progress);
        screenWidth = ScreenInfo.getInstance(getActivity()).screenWidth;

        errorLayout = (LinearLayout) findView(R.id.act_webview_error);
        initErrorViews();

        refreshLayout = (PullToRefreshLayout) findView(R.id.act_webview_refresh_view);
        //默认不开启下拉与上拉
        webView.setLoad(false);
        // Pull-to-load and pull-to-refresh start disabled on the PullableWebView, although the
        // refresh listener is still attached to the layout below.
        webView.setRefresh(false);

        refreshLayout.setOnRefreshListener(new RefreshListener(this));


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        //自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        // With a wide viewport, pages are laid out at their declared viewport width and then
        // scaled out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setDatabaseEnabled(true);
        // Geolocation permission data is stored in the app-private "database" directory.
        String databasePath = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(databasePath);
        webSettings.setDomStorageEnabled(true);

        // Appends " mlxc safari webkit;" to the default user agent, so page scripts and servers
        // can recognise requests from this app.
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent + " mlxc safari webkit;");

        syncCookies();

        pageClient = new PageWebViewClient();
        webView.setWebViewClient(pageClient);

        chromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(chromeClient);

        webView.setDownloadListener(new DownloadListener(this));

        // Page scripts reach JavaScriptInterfaceJKY as window.jkyjs; on API 17 and above only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new JavaScriptInterfaceJKY(), "jkyjs");

        // A load started by loadUrl does not pass through shouldOverrideUrlLoading, so this first
        // page is shown even though later link clicks are intercepted.
        webView.loadUrl(url);

        // The load is still started when offline; the error layout is only shown on top of it.
        // onProgressChanged hides the layout again once progress passes 60, unless errorShown is
        // set.
        if (!NetworkUtil.getInstacne(getActivity()).isAvailable()) {
            errorLayout.setVisibility(View.VISIBLE);
        }

        return rootView;
    }


    /**
     * 清除cookies
     */
    final void clearCookies() {
        // Removes every cookie in the process-wide CookieManager, not only those written by
        // syncCookies.
        try {
            CookieSyncManager.createInstance(getActivity());
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCookies();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Each call has its own try, so a failure on the first still lets the second
        // be unregistered.
        try {
            getActivity().unregisterReceiver(shareSuccessReceiver);
        } catch (Exception e) {
            //ignore
        }
        try {
            getActivity().unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Pauses the WebView while the fragment is hidden and resumes it when shown. The methods are
     * looked up by reflection, so a failed lookup or call is printed instead of thrown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            try {
                Method pauseMethod = webView.getClass().getMethod("onPause");
                pauseMethod.invoke(webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Method resumeMethod = webView.getClass().getMethod("onResume");
                resumeMethod.invoke(webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Message 0 is posted 30 seconds after each page start. onProgressChanged removes it once
     * progress passes 60 without an error, so the message is delivered only if that removal does
     * not happen in time.
     */
    Handler timeoutHandler = new TimeoutHandler(this);

    /**
     * Keeps navigation under this fragment's control and reports the page lifecycle to
     * onPageStart, onPageDone and the error layout.
     */
    final class PageWebViewClient extends WebViewClient {

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An empty or about:blank target is treated as a request to step back in history, not
            // as something to load.
            if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
                getWebGoBack();
            } else if (!handleSpecialUrl(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                MainRouter.toAppWebActivity(getActivity(), url, null);
            }
            // Returning true for every URL means the WebView itself never follows a link.
            return true;

        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            WebFragment.this.onPageStart(url);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.e("onReceivedError：" + description);
            stopLoading();
            // errorShown stops onProgressChanged from bringing the web view back when later
            // progress arrives for the failed load; onPageStart clears it for the next load.
            errorShown = true;
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            WebFragment.this.onPageDone();
        }

    }


    /**
     * Handles page dialogs, full-screen custom views, geolocation prompts and file inputs. It
     * keeps the pending upload callback until setOnReceiveValue or setOnReceiveValue5 answers it.
     * The callback is a Uri or a Uri[], depending on which chooser entry point the WebView used.
     */
    @SuppressLint("NewApi")
    public class MyWebChromeClient extends WebChromeClient {
        /**
         * Set by the openFileChooser overloads and answered through setOnReceiveValue.
         */
        private ValueCallback<Uri> mUploadMessage;
        /**
         * Set by onShowFileChooser and answered through setOnReceiveValue5.
         */
        private ValueCallback<Uri[]> mUploadMessages;
        /**
         * myView and myCallback are non-null together while a custom view has replaced webView in
         * its parent.
         */
        public View myView = null;
        private CustomViewCallback myCallback = null;

        public MyWebChromeClient() {

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtil.i("url = " + view.getUrl());
            LogUtil.i("newProgress = " + newProgress);
            ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
            // Width is the progress share of screenWidth; on a 1080-pixel screen, progress 45
            // gives 1080 × 0.45 = 486 pixels.
            layoutParams.width = (int) (screenWidth * (newProgress / 100f));
            progressView.setLayoutParams(layoutParams);
            if (newProgress >= 100) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
            // Above 60 percent the page is treated as ready to show: the error layout is hidden,
            // the web view is shown and the pending timeout message is cancelled, unless
            // onReceivedError already set errorShown.
            if (newProgress > 60 && !errorShown) {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                timeoutHandler.removeMessages(0);
            }
        }

        /**
         * js alert
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The page is expected to pass URL-encoded JSON with msg and btn. These are shown
            // through DialogUtil with one button, which confirms the result. If decoding or
            // parsing fails the default alert is used. When only JSON parsing fails, message has
            // already been replaced by its decoded form.
            LogUtil.i("message = " + message);
            try {
                message = URLDecoder.decode(message, "utf-8");
                JSONObject jsonObject = new JSONObject(message);
                String msg = jsonObject.optString("msg");
                String btn = jsonObject.optString("btn");
                DialogUtil.showDialog(WebFragment.this.getActivity(), null, msg, btn, null, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }, false);
                return true;
            } catch (Exception e) {
                return super.onJsAlert(view, url, message, result);
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            try {
                // Uses the same URL-encoded JSON scheme as onJsAlert, with msg, btn_ok and
                // btn_cancel. The first listener confirms and the last one cancels, so the page's
                // confirm() returns true or false. Any decoding or parsing failure falls back to
                // the default confirm.
                message = URLDecoder.decode(message, "utf-8");
                JSONObject jsonObject = new JSONObject(message);
                String msg = jsonObject.optString("msg");
                String btnOk = jsonObject.optString("btn_ok");
                String btnCancel = jsonObject.optString("btn_cancel");
                DialogUtil.showDialog(WebFragment.this.getActivity(), null, msg, btnOk, btnCancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }, true, false, false, false, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                return true;
            } catch (Exception e) {
                return super.onJsConfirm(view, url, message, result);
            }
        }

        /**
         * Always shows its own dialog, with an input field prefilled with defaultValue. OK passes
         * the typed text. Both the cancel button and dismissing the dialog cancel, so the page's
         * prompt() returns text or null. Returning true tells the WebView that this method owns
         * the result.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());

            b.setTitle("温馨提示").setMessage(message);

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

        @Override
        public void onReceivedTitle(WebView view, final String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // If a custom view is already showing, this request only tells the previous callback
            // that it was hidden, then returns without showing the new view.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }

            LogUtil.d("WidgetChromeClient", "rong debug in showCustomView Ex: " + Thread.currentThread().getId());

            ViewGroup parent = (ViewGroup) webView.getParent();
            LogUtil.d("WidgetChromeClient", "rong debug Ex: " + parent.getClass().getName());

            // Swaps webView out of its parent for the supplied view; onHideCustomView reverses
            // this.
            parent.removeView(webView);
            parent.addView(view);
            myView = view;
            myCallback = callback;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            DialogUtil.showDialog(getActivity(), "温馨提示", origin + " 请求获取您的位置信息", "允许", "拒绝", new DialogUtil.OnClickDialogClickListener() {
                @Override
                public void onClick(int which) {
                    // Location is granted only when the listener reports which as 0. The false
                    // last argument keeps the WebView from remembering the choice, so the origin
                    // is asked again next time.
                    callback.invoke(origin, which == 0, false);
                }
            }, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            LogUtil.d("WidgetChromeClient", "rong debug in hideCustom Ex: " + Thread.currentThread().getId());

            // Nothing to restore when no custom view was shown.
            if (null == myView) {
                return;
            }

            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
            }
            // Reverses the swap made in onShowCustomView. If the view has no parent or the swap
            // throws, the state is cleared and the WebView steps back in its history instead.
            try {
                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                parent.addView(webView);
                myView = null;
            } catch (Exception e) {
                myView = null;
                webView.goBack();

            }
        }

        // For Android < 3.0
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            // Older WebViews find these openFileChooser overloads by signature rather than through
            // an override. Each one stores the single-Uri callback and shows the photo dialog
            // wired to pickListener.
            mUploadMessage = uploadFile;
            LogUtil.i("openFileChooser <3.0");
            LogUtil.i("openFileChooser <3.0  execute");

            pickDialog = PhotoDialogUtil.makeDialogForGetPic(WebFragment.this.getActivity(), pickListener);
            pickDialog.show();
        }

        // For Android 4.0+
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {

            LogUtil.i("openFileChooser 4.0++" + acceptType);
            LogUtil.i("openFileChooser 4.0++execute" + acceptType);

            mUploadMessage = uploadFile;
            if ("image/*".equals(acceptType)) {
                pickDialog = PhotoDialogUtil.makeDialogForGetPic(WebFragment.this.getActivity(), pickListener);
                pickDialog.show();
            } else {
                showToast("不支持的文件类型");
                uploadFile.onReceiveValue(null);
            }

        }

        // For Android 3.0-4.0
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            LogUtil.i("openFileChooser 3.0--4.0");
            LogUtil.i("openFileChooser 3.0--4.0 execute");
            mUploadMessage = uploadFile;
            if ("image/*".equals(acceptType)) {
                pickDialog = PhotoDialogUtil.makeDialogForGetPic(WebFragment.this.getActivity(), pickListener);
                pickDialog.show();
            } else {
                showToast("不支持的文件类型");
                uploadFile.onReceiveValue(null);
            }
        }

        // For Android 5.+
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            LogUtil.i("openFileChooser 5.0++");

            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            String acceptType = "image/*";
            if (acceptTypes != null) {
                acceptType = acceptTypes[0];
            }
            LogUtil.i("openFileChooser 5.0++execute" + acceptType);

            this.mUploadMessages = filePathCallback;
            if ("image/*".equals(acceptType)) {
                pickDialog = PhotoDialogUtil.makeDialogForGetPic(WebFragment.this.getActivity(), pickListener);
                pickDialog.show();
            } else {
                showToast("不支持的文件类型");
                filePathCallback.onReceiveValue(null);
            }
            return true;
        }

        public ValueCallback<Uri> getUploadMessage() {
            return mUploadMessage;
        }

        public void setOnReceiveValue(Uri value) {
            if (value != null) {
                mUploadMessage.onReceiveValue(value);
            } else {
                mUploadMessage.onReceiveValue(null);
            }
        }

        /**
         * FileChooserParams.parseResult turns the Intent's data Uri into the array form the page
         * expects; a null Intent means no file.
         */
        public void setOnReceiveValue5(Intent value) {
            if (value != null) {
                mUploadMessages.onReceiveValue(FileChooserParams.parseResult(Activity.RESULT_OK, value));
            } else {
                mUploadMessages.onReceiveValue(null);
            }
        }

    }

    /**
     * Answers the pending chooser callback for camera and album results. A non-OK result for
     * either request answers null, and other request codes are ignored. The camera branch reads
     * the path from PhotoPicker because data may be null. The album branch reads the
     * "select_result" list from data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("fragment.....");
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CAMERA || requestCode == PhotoPicker.REQUEST_ALBUM) {
                if (Build.VERSION.SDK_INT >= 21) {
                    chromeClient.setOnReceiveValue5(null);
                } else {
                    chromeClient.setOnReceiveValue(null);
                }
            }
            return;
        }


        switch (requestCode) {
            case PhotoPicker.REQUEST_CAMERA:
                // 上传的文件需要赋值

                if (TextUtils.isEmpty(PhotoPicker.getInstance().getCameraPath())) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        chromeClient.setOnReceiveValue5(null);
                    } else {
                        chromeClient.setOnReceiveValue(null);
                    }
                    break;
                }

                loadPickedImage(data, PhotoPicker.getInstance().getCameraPath());
                break;
            case PhotoPicker.REQUEST_ALBUM:
                // Only the first selected path is used, so a multi-selection still uploads one
                // image.
                ArrayList<String> selectedPaths = data.getStringArrayListExtra("select_result");
                if (selectedPaths != null && selectedPaths.size() > 0 && !TextUtils.isEmpty(selectedPaths.get(0))) {
                    LogUtil.i("picture = " + selectedPaths.get(0));
                    // 上传的文件需要赋值
                    loadPickedImage(data, selectedPaths.get(0));
                } else {
                    showToast("图片选择失败，请重新选择");
                    if (Build.VERSION.SDK_INT >= 21) {
                        chromeClient.setOnReceiveValue5(null);
                    } else {
                        chromeClient.setOnReceiveValue(null);
                    }
                }
                break;
        }
    }


    /**
     * The hint view steps back in web history when possible, and the error button reloads the
     * current page.
     */
    @Override
    protected final void handleClick(int id) {
        switch (id) {
            case R.id.page_tv_hint:
                if (!getWebGoBack()) {
                }
                break;
            case R.id.act_webview_error_btn:
                webView.reload();
                break;
            default:
                break;
        }
    }


    /**
     * Click listener for the photo dialog created by the file chooser callbacks; it is built with
     * this fragment.
     */
    View.OnClickListener pickListener = new PickPhotoListener(this);

    /**
     * Message.what codes written by the bridge methods below. Each bridge method uses a distinct
     * code, and 13 to 19 are unassigned.
     */
    private final int msgGoBack = 1;
    private final int msgCopyText = 2;
    private final int msgShareDialog = 3;
    private final int msgShare = 4;
    private final int msgGoNativeActivity = 5;
    private final int msgImgToBig = 6;
    private final int msgLogin = 7;
    private final int msgLogout = 8;
    private final int msgGoTabPos = 9;

    private final int msgOpenQQ = 10;
    private final int msgOpenQQGroup = 11;
    private final int msgRefresh = 12;
    private final int msgPayAlipay = 20;
    private final int msgPayWechat = 21;

    /**
     * Methods exposed to page scripts as jkyjs. The WebView calls them on its own background
     * thread, so none of them touches views. Each one packs its arguments into a Message and posts
     * it to jsHandler. A single value goes in obj, and several values go in a Bundle under fixed
     * keys.
     */
    public class JavaScriptInterfaceJKY {

        @JavascriptInterface
        public void goBack(boolean isClose) {
            Message msg = new Message();
            msg.what = msgGoBack;
            // isClose is boxed into obj as a Boolean.
            msg.obj = isClose;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void copyText(String text) {
            Message msg = new Message();
            msg.what = msgCopyText;
            msg.obj = text;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void shareDialog(String type, String shareInfo) {
            Message msg = new Message();
            msg.what = msgShareDialog;
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("shareInfo", shareInfo);
            msg.setData(bundle);
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void share(String type, String shareInfo) {
            // Uses the same Bundle keys as shareDialog; only the what code differs.
            Message message = new Message();
            message.what = msgShare;
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("shareInfo", shareInfo);
            message.setData(bundle);
            jsHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void goNativeActivity(String clsName, String paramsJson) {
            Message msg = new Message();
            msg.what = msgGoNativeActivity;
            Bundle bundle = new Bundle();
            bundle.putString("clsName", clsName);
            bundle.putString("paramsJson", paramsJson);
            msg.setData(bundle);
            jsHandler.sendMessage(msg);
        }


        @JavascriptInterface
        public void img_to_big(String imgUrl) {
            Message msg = new Message();
            msg.what = msgImgToBig;
            msg.obj = imgUrl;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void login() {
            jsHandler.sendEmptyMessage(msgLogin);
        }

        @JavascriptInterface
        public void logout() {
            jsHandler.sendEmptyMessage(msgLogout);
        }

        @JavascriptInterface
        public void goTabPos(int pos, String paramsJson) {
            Message msg = new Message();
            msg.what = msgGoTabPos;
            Bundle bundle = new Bundle();
            // pos is stored as an int, unlike the other Bundle values, which are strings.
            bundle.putInt("pos", pos);
            bundle.putString("paramsJson", paramsJson);
            msg.setData(bundle);
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void openAppointedQQ(String number) {
            Message msg = new Message();
            msg.obj = number;
            msg.what = msgOpenQQ;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void openAppointedQQGroup(String groupId) {
            Message msg = new Message();
            msg.obj = groupId;
            msg.what = msgOpenQQGroup;
            jsHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void refresh() {
            jsHandler.sendEmptyMessage(msgRefresh);
        }

        /**
         * 微信支付
         *
         * @param tradeNo 订单号
         * @param time    时间
         */
        @JavascriptInterface
        public void pay_wechat(final String tradeNo, final String time) {
            LogUtil.i("tradeNo = " + tradeNo);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("tradeNo", tradeNo);
            bundle.putString("time", time);
            msg.setData(bundle);
            msg.what = msgPayWechat;
            jsHandler.sendMessage(msg);
        }

        /**
         * 支付宝支付
         *
         * @param tradeNo     订单号
         * @param subject     商品主题
         * @param body        商品描述
         * @param price       价格
         * @param callbackUrl 回调地址
         */
        @JavascriptInterface
        public void pay_alipay(final String tradeNo, final String subject, final String body, final String price, final String callbackUrl) {
            LogUtil.i("tradeNo = " + tradeNo + " subject = " + subject + " price = " + price);

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("tradeNo", tradeNo);
            bundle.putString("subject", subject);
            bundle.putString("body", body);
            bundle.putString("price", price);
            bundle.putString("callbackUrl", callbackUrl);
            msg.setData(bundle);
            msg.what = msgPayAlipay;
            jsHandler.sendMessage(msg);
        }
    }

    Tencent tencent;

    /**
     * <p>
     * 1.页面开始加载
     * </p>
     *
     * @param url url
     */
    protected final void onPageStart(String url) {
        // Called from PageWebViewClient.onPageStarted. It resets page state and posts the
        // 30-second timeout as message 0. It starts the progress bar at 5 percent of screenWidth,
        // for example 54 pixels on a 1080-pixel screen. Clearing errorShown and pendingErrorUrl
        // lets a new load show the web view again after an earlier error.
        resetPageState();
        LogUtil.i("onPageStarted isGoback=" + goingBack);
        currentUrl = url;
        LogUtil.i("onPageStarted url=" + url);
        timeoutHandler.sendEmptyMessageDelayed(0, 30000);
        ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.05f);
        progressView.setLayoutParams(layoutParams);
        progressView.setVisibility(View.VISIBLE);
        errorShown = false;
        pendingErrorUrl = null;
        errorHint.setVisibility(View.GONE);
    }

    /**
     * 拨号和短信链接交给系统处理，已处理则返回true
     */
    protected final boolean handleSpecialUrl(String url) {
        // tel: links open the dialer with the number filled in. sms: links are rewritten as smsto:
        // for ACTION_SENDTO, so "sms:12345" becomes "smsto:12345". True is returned even when
        // starting the activity throws, so the URL is consumed either way.
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (url.startsWith("sms:")) {
            try {
                Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    private String pendingErrorUrl;

    /**
     * <p>
     * 1.停止加载页面
     * </p>
     */
    protected final void onPageDone() {
        // Called from onPageFinished; after stopLoading it ends any pull-to-refresh animation with
        // refreshFinish(0).
        stopLoading();

        refreshLayout.refreshFinish(0);
    }

    /**
     * Steps back one history entry when there is one and returns true; with no history it returns
     * false and changes nothing. goingBack is set first so onPageStart can log that the load is a
     * back navigation. The error layout is hidden so the earlier page is visible.
     */
    public final boolean getWebGoBack() {
        if (webView != null && webView.canGoBack()) {
            goingBack = true;
            errorLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.goBack();
            webView.setVisibility(View.VISIBLE);

            return true;
        }
        return false;
    }

    public final boolean getWebGoBackIndex() {
        if (webView != null && webView.canGoBack()) {
            goingBack = true;
            errorLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            WebBackForwardList list = webView.copyBackForwardList();
            // The step is 1 minus the history size. With four entries and the current page last,
            // the step is 1 − 4 = −3, which lands on index 0, the first entry.
            int stepCount = 1 - list.getSize();
            webView.goBackOrForward(stepCount);

            // The title is taken from the stored history entry and shown at once, before the page
            // it belongs to has loaded again.
            WebHistoryItem item = list.getItemAtIndex(0);
            String title = item.getTitle();
            LogUtil.e("title11=" + title);
            titleView.setText(title);
            webView.setVisibility(View.VISIBLE);

            return true;
        }
        return false;
    }
}
