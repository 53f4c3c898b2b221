/*
 * Entry screen that offers WeChat or phone login, gets storage and phone-state permissions before
 * initializing the push SDK, and hands control to LoadingTimeoutTask after a delay. onCreate marks
 * the app as started and publishes itself through the static _instance until onDestroy. It also
 * reads the islogin and showMessageFrag extras. The push SDK is initialized either at once when
 * both permissions are held, or from the permission callback whatever the user answers.
 */
package com.ixvivel.charmmite;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.ixvivel.charmmite.service.CheckNewVersionService;
import com.ixvivel.charmmite.service.GetCommonSettingService;
import com.ixvivel.charmmite.ui.MainRouter;
import com.ixvivel.charmmite.wxapi.WeChatShareHelper;
import com.ixvivel.libs.utils.ClickUtils;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.utils.NetworkUtil;
import com.ixvivel.libs.utils.PreferencesUtil;
import com.ixvivel.libs.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class LoadingActivity extends Activity implements View.OnClickListener {

    public static LoadingActivity _instance;
    MLXCApplication app;
    View wechatLoginView, phoneLoginView;

    boolean showMessageFragment = false;

    // 距上次检查超过一天且网络可用时，启动新版本检查服务
    void checkNewVersion() {
        // 86400000 ms is 24 hours. The time is saved before the service starts, so even a failed
        // check is not repeated until another day passes. With no saved time the default 0 lets
        // the first check run whenever the network is available.
        if (System.currentTimeMillis() - PreferencesUtil.make(this).getLongData("lastUpdateTime", 0L) >= 86400000L
                && NetworkUtil.getInstacne(getApplicationContext()).isAvailable()) {
            PreferencesUtil.make(this).setLongData("lastUpdateTime", System.currentTimeMillis());
            startService(new Intent(this, CheckNewVersionService.class));
        }
    }

    void startCommonSettingService() {
        startService(new Intent(this, GetCommonSettingService.class));
    }

    public void alphaAnimation(View view) {
        // Fades the view from fully transparent to opaque over 1.2 seconds.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(1200);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        // Clicks for which ClickUtils.invalidClickInterval(500) returns true are ignored.
        if (ClickUtils.invalidClickInterval(500)) {
            return;
        }

        // Views are matched by identity against the two fields set in onCreate, not by id.
        if (wechatLoginView == v) {
            new WeChatShareHelper(this).wxLogin();
        } else if (phoneLoginView == v) {
            MainRouter.toPhoneLogin(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MLXCApplication) getApplication();
        app.appStarted = true;
        _instance = this;
        setContentView(R.layout.act_loading_layout);

        wechatLoginView = findViewById(R.id.act_loading_layout_wechat_login);
        phoneLoginView = findViewById(R.id.act_loading_layout_phone_login);
        wechatLoginView.setOnClickListener(this);
        phoneLoginView.setOnClickListener(this);

        PackageManager pkgManager = getPackageManager();
        boolean storageGranted = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean phoneStateGranted = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // Storage is checked only from API 23, where it became a runtime permission, but missing
        // phone-state access triggers the request at any API level. Both permissions are then
        // asked for together under request code 101, which onRequestPermissionsResult matches.
        if ((Build.VERSION.SDK_INT >= 23 && !storageGranted) || !phoneStateGranted) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 101);
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext());

        }

        // Only warns; onCreate carries on and the delayed task is still posted.
        if (TextUtils.isEmpty(app.deviceId)) {
            ToastUtil.showToastLong(this, "获取手机状态异常或权限已被禁止，无法启动应用");
        }

        boolean isLogin = getIntent().getBooleanExtra("islogin", false);
        // e.g. islogin true gives 0 ms, so the task runs as soon as the main looper is free;
        // otherwise the screen stays for 2.5 seconds.
        long time = isLogin ? 0 : 2500;
        new Handler().postDelayed(new LoadingTimeoutTask(this), time);

        // A runnable posted to the main looper runs only after onCreate returns, even with a 0 ms
        // delay, so this field is set before LoadingTimeoutTask runs.
        showMessageFragment = getIntent().getBooleanExtra("showMessageFrag", false);

    }

    /**
     * 获取权限的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            // Both branches initialize the push SDK; a denied or partial grant only adds a log
            // line first.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                PushManager.getInstance().initialize(this.getApplicationContext());
            } else {
                LogUtil.e("GetuiSdkDemo", "we highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some " + "functions will not work");
                PushManager.getInstance().initialize(this.getApplicationContext());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference and the view fields so the destroyed activity is not kept
        // reachable.
        _instance = null;
        wechatLoginView = null;
        phoneLoginView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
