package com.ixvivel.charmmite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivel.charmmite.share.ShareManager;
import com.ixvivel.libs.utils.PreferencesUtil;
import com.ixvivel.libs.views.supertoast.SuperToast;
import com.ixvivel.okhttputils.callback.RequestCallback;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.HttpUtils;
import com.ts.frescouse.loader.ImageLoader;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Base of the app's screens: setContentLayout puts the page under the common title bar, then runs
 * initData and initViews; clicks bound with bindClick arrive in handleClick (the title's back
 * icon leaves through exitActivity, as does the back key). Request answers arrive as showData, a
 * server refusal as showLongToast; after each request its requestInProgress flag is cleared and
 * the loading dialog hidden. Every screen closes on the intent_action_finish_all broadcast.
 */
public class BaseActivity extends Activity implements View.OnClickListener, RequestCallback {

    /**
     * The app's Application class must be MLXCApplication, or the cast in onCreate throws.
     */
    public MLXCApplication application;
    public PreferencesUtil preferences;
    public ImageLoader imageLoader;
    public LayoutInflater inflater;
    /** Whether the request with this tag is running. */
    public boolean[] requestInProgress = new boolean[10];

    public View titleLayout;
    public ImageView titleLeftIcon;
    public TextView titleText;
    public ImageView titleRightIcon;
    public TextView titleRightText;

    private ProgressDialog loadingDialog;

    /**
     * Finishes this screen when finishAllActivity broadcasts, including the screen that sent it.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MLXCApplication) getApplication();
        preferences = PreferencesUtil.make(this);
        imageLoader = application.imageLoader;
        inflater = LayoutInflater.from(this);
        // Unregistered in onDestroy. Keep the two calls paired, or the receiver leaks and outlives
        // the screen.
        registerReceiver(finishReceiver, new IntentFilter("intent_action_finish_all"));
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, because a dialog still showing at
        // that point leaks its window.
        hideLoading();
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    /** Shows layoutResId under the common title bar, then runs initData and initViews. */
    protected void setContentLayout(int layoutResId) {
        // The base layout must be set first. The page is inflated into base_content and attached
        // there, and the title views only exist after this call.
        setContentView(R.layout.act_base_layout);
        inflater.inflate(layoutResId, (ViewGroup) findViewById(R.id.base_content), true);
        titleLayout = findViewById(R.id.title_layout);
        titleLeftIcon = (ImageView) findViewById(R.id.title_iv_left);
        titleText = (TextView) findViewById(R.id.title_tv_text);
        titleRightIcon = (ImageView) findViewById(R.id.title_iv_right);
        titleRightText = (TextView) findViewById(R.id.title_tv_right);
        // bindClick needs each id in the current content view. For a missing id findViewById
        // returns null and bindClick throws.
        bindClick(R.id.title_iv_left);
        bindClick(R.id.page_tv_hint);
        // initData runs before initViews, so views can be filled from data already loaded.
        initData();
        initViews();
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    /** Clicks on the view with this id go to handleClick. */
    public void bindClick(int id) {
        findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        handleClick(v.getId());
    }

    /**
     * Subclasses that override this should call super, or the title's back icon stops leaving the
     * screen.
     */
    protected void handleClick(int id) {
        if (id == R.id.title_iv_left) {
            exitActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key and the back icon both go through exitActivity, so one override covers both
        // exits.
        exitActivity();
    }

    /** Leaves this screen (the title's back icon and the back key). */
    protected void exitActivity() {
        finish();
    }

    /** Closes every screen of the app. */
    public void finishAllActivity() {
        sendBroadcast(new Intent("intent_action_finish_all"));
    }

    /** Forgets the saved login and tells the app (intent_action_login_out_charmmite). */
    public static void logoutAccount(Activity activity) {
        // Static so any Activity can log out. The saved login is cleared first, then the in-memory
        // state. The broadcast comes last, so receivers already see the user logged out.
        MLXCApplication application = (MLXCApplication) activity.getApplication();
        PreferencesUtil.make(activity).setBooleanData("isLogin", false);
        PreferencesUtil.make(activity).setStringData("userinfo", null);
        application.isLogin = false;
        application.userInfo = null;
        activity.sendBroadcast(new Intent("intent_action_login_out_charmmite"));
    }

    /** Reports a finished share of this content type for its reward (answer under tag 2). */
    public void shareReport(String contentType) {
        // A second share report while one is running is dropped. onAfter clears the flag for tag
        // 2.
        if (!requestInProgress[2]) {
            requestInProgress[2] = true;
            shareReport(application, contentType, this);
        }
    }

    /** Posts the share report of this content type; the answer reaches the callback under tag 2. */
    static void shareReport(MLXCApplication application, String contentType, RequestCallback callback) {
        RequestParams params = new RequestParams();
        params.put("content_type", contentType);
        if (application.isLogin) {
            params.put("uid", application.userInfo.getUid());
        }
        params.put("type", ShareManager.getInstance().getClickShareType());
        HttpUtils.postCustomFixedParams(application.cacheManager.getIndexArticleShareCallBackUrl(),
                HttpUtils.customSignRequestParamsMLXC(params), 2, callback);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs once per gesture, on its first touch. The event still goes on to super,
        // so the touch isn't consumed.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboardIfOutside(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Hides the soft keyboard when a touch lands outside the focused text field. */
    protected void hideKeyboardIfOutside(MotionEvent ev) {
        // Outside an EditText focus nothing is hidden. ev's x and y here are window coordinates,
        // as getLocationInWindow gives. For a field at (40, 300) sized 200 by 50, a touch at (100,
        // 320) is inside. A touch at (100, 400) is outside, since 400 > 350. Touches on the edges
        // count as inside.
        View focused = getCurrentFocus();
        if (focused instanceof EditText) {
            int[] location = new int[2];
            focused.getLocationInWindow(location);
            float x = ev.getX();
            float y = ev.getY();
            if (x < location[0] || x > location[0] + focused.getWidth()
                    || y < location[1] || y > location[1] + focused.getHeight()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }

    public void showLoading() {
        // Built once and reused. A second showLoading while the dialog is up does nothing.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // May run before any showLoading, e.g. from onDestroy or onAfter.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** A centred toast with an icon, for hints about the user's input or action. */
    public void showIconToast(String msg) {
        SuperToast.show(this, msg, Toast.LENGTH_SHORT, android.R.drawable.ic_dialog_info);
    }

    public void showShortToast(String msg) {
        SuperToast.show(this, msg, Toast.LENGTH_SHORT, 0);
    }

    /** A server's refusal of the request with this tag. */
    protected void showLongToast(String msg, int tag) {
        SuperToast.show(this, msg, Toast.LENGTH_LONG, 0);
    }

    /** The answer's data to the request with this tag. */
    protected void showData(String data, int tag) {
    }

    @Override
    public void onSuccess(String data, int tag) {
        showData(data, tag);
    }

    @Override
    public void onError(String msg, int tag) {
        showLongToast(msg, tag);
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, String msg, boolean isAppErr, int tag) {
        // isAppErr picks the data-error text over the network text. msg isn't shown.
        showShortToast(isAppErr ? "数据异常，请稍后重试" : "网络不给力，请检查网络设置");
    }

    @Override
    public void onAfter(String result, Call call, Response response, Exception e, int tag) {
        // Tags must be 0 to 9, the size of requestInProgress. A larger tag throws here.
        requestInProgress[tag] = false;
        hideLoading();
    }
}
