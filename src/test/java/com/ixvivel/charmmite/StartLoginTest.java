/*
 * Covers the path from launch to login and back under Robolectric, against the backend that
 * TestSupport starts. The tests cover the delayed login buttons on LoadingActivity and the
 * services it starts, phone login with its code request, validation and failures, login through a
 * WeChat response, restart with a saved login, and logout. Success is judged by assertLoggedIn,
 * which needs a LoadingActivity created before the login so it can check that this activity
 * finishes once MainActivity starts. Backend calls answer asynchronously, so the tests wait on
 * them with TestSupport.waitFor, while timers run on the main looper's clock through idle.
 */
package com.ixvivel.charmmite;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixvivel.charmmite.ui.account.PhoneLoginActivity;
import com.ixvivel.charmmite.wxapi.WXEntryActivity;
import com.ixvivel.charmmite.wxapi.WeChatShareHelper;
import com.ixvivel.libs.utils.PreferencesUtil;
import com.ixvivel.okhttputils.model.RequestParams;
import com.ixvivel.okhttputils.utils.HttpUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, loading screen, phone and WeChat login, logout against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
	static final String MOBILE = "13800138000";
	BackendServer server;
	MLXCApplication app;
	PreferencesUtil prefs;
	/**
	 * Set by waitStarted to the intent it matched, so later checks can read its extras or start
	 * the activity from it.
	 */
	Intent started;

	@Before
	public void setUp() {
		server = TestSupport.backend();
		app = (MLXCApplication) RuntimeEnvironment.getApplication();
		prefs = PreferencesUtil.make(app);
	}

	/**
	 * Advances the main looper's clock by ms, running every posted task that falls due in that
	 * time.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The latest toast's text, also for the icon toasts (a TextView). */
	static String toast() {
		// Falls back to the shadow's text when the toast's view is not a TextView; returns null
		// when no toast has been shown.
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

	/** Waits until an activity of this type is started; its intent is kept in started. */
	void waitStarted(Class<?> type) {
		// Each poll consumes one started intent, so activities of other types started before the
		// wanted one are dropped.
		TestSupport.waitFor(() -> (started = shadowOf(app).getNextStartedActivity()) != null
				&& started.getComponent().getClassName().equals(type.getName()));
	}

	void assertLoggedIn(LoadingActivity loading) {
		waitStarted(MainActivity.class);
		assertTrue(loading.isFinishing());
		// The uid is read from the saved userinfo JSON and must match the application's in-memory
		// user.
		String uid = JSON.parseObject(prefs.getStringData("userinfo", null)).getString("uid");
		assertTrue(prefs.getBooleanData("isLogin", false) && app.isLogin);
		assertEquals(uid, app.userInfo.getUid());
		assertNotNull(uid);
	}

	@Test
	public void newUserSeesLoginButtonsAndServicesStart() {
		// Signing an empty request still adds the device id as uuid, the version and os fields, a
		// channel and a sign.
		Map<String, String> p = HttpUtils.customSignRequestParamsMLXC(new RequestParams()).getParams();
		assertEquals(app.deviceId, p.get("uuid"));
		assertFalse(app.deviceId.isEmpty());
		assertEquals("1", p.get("version"));
		assertEquals("2", p.get("os"));
		assertTrue(p.containsKey("umchannel") && p.containsKey("sign"));

		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		View wechat = a.findViewById(R.id.act_loading_layout_wechat_login);
		View phone = a.findViewById(R.id.act_loading_layout_phone_login);
		// The login buttons are still hidden at 2400 ms but shown by 2500 ms.
		idle(2400);
		assertNotEquals(View.VISIBLE, phone.getVisibility());
		idle(100);
		assertEquals(View.VISIBLE, wechat.getVisibility());
		assertEquals(View.VISIBLE, phone.getVisibility());
		List<String> services = new ArrayList<>();
		// Drains the started services; the version check and the common settings service must both
		// be among them.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
			services.add(s.getComponent().getShortClassName());
		assertTrue(services.toString(), services.contains(".service.CheckNewVersionService")
				&& services.contains(".service.GetCommonSettingService"));

		phone.performClick();
		waitStarted(PhoneLoginActivity.class);
	}

	@Test
	public void phoneLoginWithLoggedCodeReachesMain() {
		// Created before login so that assertLoggedIn can see it finish.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ActivityController<PhoneLoginActivity> c = Robolectric.buildActivity(PhoneLoginActivity.class).setup();
		PhoneLoginActivity a = c.get();
		TextView get = a.findViewById(R.id.act_login_tv_get_msg_code);
		((TextView) a.findViewById(R.id.act_login_edt_phone)).setText(MOBILE);
		get.performClick();
		// The button is disabled at once; the success toast and the countdown text arrive with the
		// backend's answer.
		assertFalse(get.isEnabled());
		TestSupport.waitFor(() -> "发送成功".equals(toast()) && get.getText().toString().endsWith("秒后重发"));
		((TextView) a.findViewById(R.id.act_login_edt_msg_code)).setText(server.lastCode(MOBILE));
		// Submitting the code the backend recorded for this number logs in and finishes the login
		// screen.
		a.findViewById(R.id.act_login_btn_ok).performClick();
		assertLoggedIn(loading);
		assertTrue(a.isFinishing());
		c.destroy();
	}

	@Test
	public void phoneLoginRefusesBadNumberAndWrongCode() {
		PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		TextView phone = a.findViewById(R.id.act_login_edt_phone);
		View get = a.findViewById(R.id.act_login_tv_get_msg_code), ok = a.findViewById(R.id.act_login_btn_ok);
		// Checks run in this order: an empty number is refused first, then a ten-digit number or
		// one starting with 2, then a missing code. A bad number leaves the code button enabled.
		ok.performClick();
		assertEquals("请输入手机号码", toast());
		phone.setText("1380013800");
		get.performClick();
		assertEquals("手机号输入错误", toast());
		phone.setText("");
		get.performClick();
		assertEquals("请输入手机号码", toast());
		phone.setText("23800138000");
		ok.performClick();
		assertEquals("手机号输入错误", toast());
		assertTrue(get.isEnabled());
		phone.setText(MOBILE);
		ok.performClick();
		assertEquals("请输入验证码", toast());
		((TextView) a.findViewById(R.id.act_login_edt_msg_code)).setText("12345");
		ok.performClick();
		// A wrong code comes back as a backend error; afterwards no request is in progress and
		// nothing is logged in or started.
		TestSupport.waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(a.requestInProgress[0] || app.isLogin || prefs.getBooleanData("isLogin", false));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void failedCodeRequestResetsCountdown() throws Exception {
		ActivityController<PhoneLoginActivity> c = Robolectric.buildActivity(PhoneLoginActivity.class).setup();
		TextView get = c.get().findViewById(R.id.act_login_tv_get_msg_code);
		((TextView) c.get().findViewById(R.id.act_login_edt_phone)).setText(MOBILE);
		// a bad signature: the backend refuses, the refusal reaches showLongToast
		HttpUtils.getInstance().setAppkeyandAppsecret(app.appKey, "wrong");
		get.performClick();
		assertFalse(get.isEnabled());
		// Once the refusal arrives, the button is enabled again and shows its label once more.
		TestSupport.waitFor(get::isEnabled);
		assertEquals("签名错误", toast());
		assertEquals("获取验证码", get.getText().toString());
		// no network: handleNetErr
		HttpUtils.getInstance().setAppkeyandAppsecret(app.appKey, app.appSecret);
		// With the backend down, the request fails through the network-error path; the backend is
		// brought back before the toast is read.
		TestSupport.backendDown();
		get.performClick();
		assertFalse(get.isEnabled());
		TestSupport.waitFor(get::isEnabled);
		TestSupport.backend();
		assertEquals("网络不给力，请检查网络设置", toast());
		c.destroy();
	}

	@Test
	public void weChatAnswerLogsIn() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		new WeChatShareHelper(loading).wxLogin();
		// Without the client installed, the login call shows a toast.
		assertEquals("您还未安装微信客户端", toast());
		SendAuth.Resp resp = new SendAuth.Resp();
		// An empty auth code fails with a toast and no login; a non-empty code then logs in
		// through the backend.
		resp.code = "";
		Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
		TestSupport.waitFor(() -> "微信授权失败".equals(toast()));
		assertFalse(app.isLogin);
		resp.code = "wx-auth-code";
		Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
		assertLoggedIn(loading);
	}

	/**
	 * Writes a saved login and an unread count, then reruns the application's onCreate as a
	 * restarted process would, so that it loads them.
	 */
	void savedLogin() {
		prefs.setBooleanData("isLogin", true);
		prefs.setStringData("userinfo", "{\"uid\":\"10001\",\"cookies\":{\"uid\":\"10001\"}}");
		prefs.setIntData("messageNews", 3);
		app.onCreate();
	}

	@Test
	public void restartAfterLoginGoesToMain() {
		savedLogin();
		assertTrue(app.isLogin);
		assertEquals("10001", app.userInfo.getUid());
		// The unread count comes from the saved messageNews value.
		assertEquals(3, app.messageCount);
		Intent i = new Intent(app, LoadingActivity.class).putExtra("showMessageFrag", true);
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class, i).setup().get();
		idle(2500);
		waitStarted(MainActivity.class);
		// The showMessageFrag extra becomes tabPosition -1 for MainActivity.
		assertEquals(-1, started.getIntExtra("tabPosition", 0));
		assertTrue(a.isFinishing());
		// With a saved login, the login buttons stay hidden.
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.act_loading_layout_phone_login).getVisibility());
	}

	@Test
	public void logoutReturnsToLogin() {
		savedLogin();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PhoneLoginActivity base = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		// Logout finishes MainActivity, clears both the saved and the in-memory login, and starts
		// LoadingActivity.
		BaseActivity.logoutAccount(base);
		waitStarted(LoadingActivity.class);
		assertTrue(main.isFinishing());
		assertFalse(prefs.getBooleanData("isLogin", true) || app.isLogin);
		assertNull(prefs.getStringData("userinfo", null));
		assertNull(app.userInfo);
		// The LoadingActivity that logout started is built from its own intent; after 2500 ms it
		// shows the phone button and starts nothing.
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class, started).setup().get();
		idle(2500);
		assertEquals(View.VISIBLE, a.findViewById(R.id.act_loading_layout_phone_login).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
