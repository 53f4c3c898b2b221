/*
 * Hosts the bottom-tab screen. Tabs come from a cached navigator JSON or a built-in default,
 * FragmentSwitcher swaps their fragments, and the shared messageCount drives the unread badge.
 * onCreate relies on initViews having filled navigatorItems and tabPosition. It then selects the
 * starting tab and posts a menu request with tag 0, whose response is cached for a later
 * initViews. Receivers registered in onCreate are unregistered in onDestroy. Back presses go to
 * the web fragment first, then to a double-press exit.
 */
package com.ixvivel.charmmite;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.charmmite.adapter.NavigatorAdapter;
import com.ixvivel.charmmite.bean.NavigatorItem;
import com.ixvivel.charmmite.ui.WebFragment;
import com.ixvivel.charmmite.view.fragmentnavigaor.BottomNavigatorView;
import com.ixvivel.charmmite.view.fragmentnavigaor.FragmentSwitcher;
import com.ixvivel.libs.utils.NotificationUtil;
import com.ixvivel.libs.views.supertoast.SuperToast;
import com.ixvivel.okhttputils.utils.HttpUtils;
import com.ixvivel.okhttputils.model.RequestParams;

import java.util.List;

public class MainActivity extends BaseFragmentActivity implements BottomNavigatorView.OnItemClickListener {


    private NavigatorAdapter navigatorAdapter;
    private FragmentSwitcher fragmentSwitcher;
    private BottomNavigatorView navigatorView;
    private int tabPosition = 0;

    /***
     * sp中缓存的导航数据 json（JSONArray）-》 List-><Navigator.class>
     */
    List<NavigatorItem> navigatorItems;
    /**
     * Fallback used by initViews when no navigator JSON has been cached: four tabs, with the
     * message tab at index 2.
     */
    private String defaultNavigatorJson = "[{name:\"魅力小虫\",link:\"discovery\"},{name:\"深山果农\",link:\"http://mall.example/goods/shop/show\"},{name:\"消息\",link:\"msg\"},{name:\"收入\",link:\"http://mall.example/personal/center\"}]";
    /***
     * 双击退出 时间记录
     */
    private long lastBackPressTime;


    /**
     * 消息个数
     */
    TextView newMessageBadge;

    private BroadcastReceiver messageReceiver = new MessageReceiver(this);// 消息更新
    private BroadcastReceiver logoutReceiver = new LogoutReceiver(this);// 登出通知
    private BroadcastReceiver showMsgReceiver = new ShowMsgReceiver(this);

    /**
     * Shows the fragment and highlights the tab. Choosing the tab whose link is msg also hides the
     * badge, zeroes and saves the shared unread count, and clears notifications.
     */
    private void handleClick(int position) {
        fragmentSwitcher.showFragment(position, false, true);
        navigatorView.select(position);
        String tag = navigatorItems.get(position).getLink();
        if ("msg".equals(tag)) {
            newMessageBadge.setVisibility(View.GONE);
            application.messageCount = 0;
            preferences.setIntData("messageNews", application.messageCount);
            NotificationUtil.getInstance(this).clear();
        }
    }

    @Override
    protected final void showLongToast(String msg, int tag) {
        // A refusal of the menu request (tag 0) shows no toast.
        if (tag != 0)
            super.showLongToast(msg, tag);
    }

    @Override
    protected final void initViews() {
        String navigatorJson = preferences.getStringData("navigator", null);
        if (TextUtils.isEmpty(navigatorJson)) {
            navigatorItems = JSONArray.parseArray(defaultNavigatorJson, NavigatorItem.class);
        } else {
            navigatorItems = JSONArray.parseArray(navigatorJson, NavigatorItem.class);
        }
        tabPosition = this.getIntent().getIntExtra("tabPosition", 0);
        // -1 selects the message tab. The loop has no break, so the last msg entry wins; the
        // default list gives 2. Any other out-of-range value falls back to 0, e.g. 7 with four
        // tabs.
        if (tabPosition == -1) {
            for (int i = 0; i < navigatorItems.size(); i++) {
                if ("msg".equals(navigatorItems.get(i).getLink())) {
                    tabPosition = i;
                }
            }
        } else if (tabPosition < 0 || tabPosition >= navigatorItems.size()) {
            tabPosition = 0;
        }
    }

    @Override
    protected final void showData(String data, int tag) {
        super.showData(data, tag);
        // Tag 0 is the menu request from onCreate. Its raw response is saved as the navigator JSON
        // that initViews reads on a later run; the current tabs are not rebuilt here.
        if (tag == 0) {
            preferences.setStringData("navigator", data);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        if (key == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //back键不执行事件分发
            Fragment currentFragment = fragmentSwitcher.getCurrentFragment();
            // When the current fragment is a WebFragment and getWebGoBack() returns true, the
            // press is consumed and nothing else happens.
            if (currentFragment instanceof WebFragment && ((WebFragment) currentFragment).getWebGoBack()) {
                return true;
            } else {
                long cutTime = System.currentTimeMillis();
                // A press more than 800 ms after the last one only shows the hint and records its
                // time. e.g. presses at 0 and 500 ms exit, while presses at 0 and 900 ms show the
                // hint twice. lastBackPressTime starts at 0, so the first press shows the hint.
                if (cutTime - lastBackPressTime > 800) {
                    showShortToast("再按一次退出程序");
                    lastBackPressTime = cutTime;
                } else {
                    SuperToast.cancelAllSuperToasts();
                    // 发送广播
                    Intent intent = new Intent("intent_action_finish_all");
                    sendBroadcast(intent);
                    finish();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, String msg, boolean isAppErr, int tag) {
        // Network errors from the tag-0 menu request pass silently, and the cached or default tabs
        // remain.
        if (tag != 0)
            super.handleNetErr(call, response, e, msg, isAppErr, tag);
    }

    @Override
    public void onBottomNavigatorViewItemClick(int position, View view) {
        handleClick(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_layout);
        application.loaded = true;
        navigatorAdapter = new NavigatorAdapter(navigatorItems);
        fragmentSwitcher = new FragmentSwitcher(getSupportFragmentManager(), navigatorAdapter, R.id.act_main_layout_container);
        fragmentSwitcher.setDefaultPosition(tabPosition);
        navigatorView = (BottomNavigatorView) findViewById(R.id.act_main_layout_bottomNavigatorView);
        navigatorView.addNavigatorView(navigatorItems);
        newMessageBadge = navigatorView.getNew();

        if (navigatorView != null) {
            navigatorView.setOnBottomNavigatorViewItemClickListener(this);
        }
        // Runs handleClick on the starting tab. Opening straight onto the message tab therefore
        // zeroes messageCount before the badge check below, which then hides the badge.
        handleClick(fragmentSwitcher.getCurrentPosition());
        if (newMessageBadge != null) {
            int msgs = application.messageCount;
            if (msgs <= 0) {
                newMessageBadge.setVisibility(View.GONE);
            } else {
                newMessageBadge.setVisibility(View.VISIBLE);
                newMessageBadge.setText(String.valueOf(msgs));
            }
        }

        // 获取最新菜单
        RequestParams params = new RequestParams();
        // The menu call is signed and sent with tag 0, which showData, showLongToast and
        // handleNetErr treat specially.
        params = HttpUtils.customSignRequestParamsMLXC(params);
        HttpUtils.postCustomFixedParams("http://api.mall.example/v1/common/menu", params, 0, this);
        fragmentSwitcher.onCreate(savedInstanceState);

        registerReceiver(messageReceiver, new IntentFilter("intent_action_message_news_charmmite"));
        registerReceiver(logoutReceiver, new IntentFilter("intent_action_login_out_charmmite"));
        registerReceiver(showMsgReceiver, new IntentFilter("intent_action_show_msg_fragment_charmmite"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the flag that LoadingActivity set and the one set in onCreate here.
        application.appStarted = false;
        application.loaded = false;
        if (messageReceiver != null)
            unregisterReceiver(messageReceiver);
        if (logoutReceiver != null)
            unregisterReceiver(logoutReceiver);
        if (showMsgReceiver != null)
            unregisterReceiver(showMsgReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the switcher save its state into the bundle that a later onCreate passes to
        // fragmentSwitcher.onCreate.
        fragmentSwitcher.onSaveInstanceState(outState);
    }

}
