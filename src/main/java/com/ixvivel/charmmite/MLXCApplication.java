/*
 * Process-wide holder of shared state, set up before any activity. onCreate sets the static
 * instance and registers uuid, version, OS and channel as common HTTP parameters, together with
 * the app key and secret. It then initializes Fresco and the image loader and restores login and
 * unread-message state from preferences. Activities cast their context to this class and read or
 * update its public fields, such as messageCount and the loaded and appStarted flags.
 */
package com.ixvivel.charmmite;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixvivel.charmmite.cache.DataCache;
import com.ixvivel.charmmite.bean.CommonSetting;
import com.ixvivel.charmmite.bean.UserInfo;
import com.ixvivel.libs.utils.AppUtil;
import com.ixvivel.libs.utils.ChannelUtils;
import com.ixvivel.libs.utils.DeviceUtils;
import com.ixvivel.libs.utils.PreferencesUtil;
import com.ixvivel.okhttputils.utils.HttpUtils;
import com.ixvivel.okhttputils.model.RequestParams;
import com.mato.sdk.proxy.Proxy;
import com.ts.frescouse.config.ImagePipelineConfigFactory;
import com.ts.frescouse.loader.ImageLoader;

public class MLXCApplication extends Application {

    public static MLXCApplication instance;
    public final String appKey = "YOUR_APP_KEY";
    public final String appSecret = "YOUR_APP_SECRET";

    /**
     * Evaluated when the Application object is constructed, before onCreate runs.
     */
    public final String storageDir = Environment.getExternalStorageDirectory().toString() + "/jky/xht/";
    public DataCache cacheManager;
    public CommonSetting settings;
    public UserInfo userInfo;

    public boolean loaded;
    public boolean appStarted;

    public int messageCount;
    public boolean isLogin;
    public String deviceId;

    public ImageLoader imageLoader;


    public MLXCApplication() {


    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Proxy.start(this);
        RequestParams params = new RequestParams();
        try {
            // Any exception leaves deviceId null. That null is still put into the common params as
            // uuid, and LoadingActivity warns when deviceId is empty.
            deviceId = DeviceUtils.getDeviceUniqueId(getApplicationContext());
        } catch (Exception e) {
        }
        int versionCode = AppUtil.getCurrentVersionCode(getApplicationContext());
        params.put("uuid", deviceId);
        params.put("version", String.valueOf(versionCode));
        params.put("os", "2");
        params.put("umchannel", ChannelUtils.getUmengChanel(getApplicationContext()));
        // Registered on the HttpUtils singleton, which the activities use for their requests.
        HttpUtils.getInstance().addCommonParams(params);


        HttpUtils.getInstance().setAppkeyandAppsecret(appKey, appSecret);
        Fresco.initialize(this, ImagePipelineConfigFactory.getImagePipelineConfig(this));
        imageLoader = ImageLoader.getInstance(this, R.drawable.ic_image_loading_small, R.drawable.ic_loading_failure, R.drawable.ic_loading_failure);
        cacheManager = new DataCache();

        PreferencesUtil preferences = PreferencesUtil.make(this);
        isLogin = preferences.getBooleanData("isLogin", false);
        // The stored profile is parsed only when the isLogin flag is set. An empty or missing
        // userinfo string leaves userInfo null while isLogin stays true.
        if (isLogin) {
            String userInfoJson = preferences.getStringData("userinfo", null);
            if (!TextUtils.isEmpty(userInfoJson))
                userInfo = JSONObject.parseObject(userInfoJson, UserInfo.class);
        }
        // Same messageNews key that DialogMsgShowActivity and MainActivity write when the count
        // changes, so the unread count survives restarts.
        messageCount = preferences.getIntData("messageNews", 0);
        settings = new CommonSetting();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
