package com.ixvivel.charmmite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixvivel.libs.utils.PreferencesUtil;
import com.ixvivel.libs.views.supertoast.SuperToast;
import com.ixvivel.okhttputils.callback.RequestCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Base of the screens that hold fragments (the main screen): onCreate runs initViews before the
 * subclass sets its own content. Request answers arrive as showData, a server refusal as
 * showLongToast; each request's requestInProgress flag is cleared after it. Closes on the
 * intent_action_finish_all broadcast.
 */
public class BaseFragmentActivity extends FragmentActivity implements RequestCallback {

    public MLXCApplication application;
    public PreferencesUtil preferences;
    /** Whether the request with this tag is running. */
    public boolean[] requestInProgress = new boolean[10];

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
        // Unregistered in onDestroy. Keep the two calls paired.
        registerReceiver(finishReceiver, new IntentFilter("intent_action_finish_all"));
        // Runs inside onCreate, before the subclass's own onCreate code. An initViews that looks
        // up views must set the content view itself first.
        initViews();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    protected void initViews() {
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
        // isAppErr picks the data-error text over the network text.
        showShortToast(isAppErr ? "数据异常，请稍后重试" : "网络不给力，请检查网络设置");
    }

    @Override
    public void onAfter(String result, Call call, Response response, Exception e, int tag) {
        // Unlike BaseActivity, there is no loading dialog to hide.
        requestInProgress[tag] = false;
    }
}
