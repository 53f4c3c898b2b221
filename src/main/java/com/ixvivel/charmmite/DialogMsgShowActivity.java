/*
 * Shows a pushed message in a dialog-style activity: onCreate reads type, msg and link from the
 * launching intent, renders msg as HTML and picks the buttons from type and link. Any click closes
 * it. With a non-empty link, the ok button first opens the link in the app's web screen. If the
 * shared unread count in MLXCApplication is above zero, it then lowers the count by one, saves it
 * under messageNews, clears notifications and broadcasts the message-news action that MainActivity
 * listens for.
 */
package com.ixvivel.charmmite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivel.charmmite.ui.MainRouter;
import com.ixvivel.libs.utils.AnimUtil;
import com.ixvivel.libs.utils.NotificationUtil;
import com.ixvivel.libs.utils.PreferencesUtil;
import com.ixvivel.libs.utils.ScreenInfo;
import com.umeng.analytics.MobclickAgent;

public class DialogMsgShowActivity extends Activity implements View.OnClickListener{
	
	private  TextView msgTv;
	private Button ok,cancel;
	private String link,msg,type;
	private MLXCApplication app;
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_prompt_btn_ok:
			// Without a link the ok button only closes the dialog and leaves the unread count
			// untouched.
			if (!TextUtils.isEmpty(link)) {
				MainRouter.toAppWebActivity(DialogMsgShowActivity.this, link, null);
				if (app.messageCount>0) {
					app.messageCount--;
					PreferencesUtil.make(this).setIntData("messageNews", app.messageCount);
					NotificationUtil.getInstance(DialogMsgShowActivity.this).clear();
					// 发送广播通知新消息状态
					Intent intent=new Intent("intent_action_message_news_charmmite");
					sendBroadcast(intent);
				}
			}
			
			
			break;

		default:
			break;
		}
		// Reached by both buttons and by any other id, so cancel only closes the dialog.
		finish();
		AnimUtil.alphaInAndOut(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_prompt_layout);
		app = (MLXCApplication) getApplicationContext();
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Four fifths of the screen width, e.g. a 1080 px wide screen gives 864 px.
		params.width = (int) (4*ScreenInfo.getInstance(DialogMsgShowActivity.this).screenWidth / 5f);
		msgTv = (TextView) findViewById(R.id.dialog_prompt_tv_msg);
		ok = (Button) findViewById(R.id.dialog_prompt_btn_ok);
		cancel = (Button) findViewById(R.id.dialog_prompt_btn_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		type=getIntent().getStringExtra("type");
		msg=getIntent().getStringExtra("msg");
		link=getIntent().getStringExtra("link");
		msgTv.setText(Html.fromHtml(msg));
		// Only these two types change the buttons. With no link, cancel is hidden and ok stands
		// alone. With a link, ok is relabelled as view and cancel as confirm. Other types keep the
		// layout's own labels.
		if("image-text".equals(type)||"text".equals(type)){
			if(TextUtils.isEmpty(link)){
				cancel.setVisibility(View.GONE);
			}else{
				ok.setText("查看");
				cancel.setText("确定");
			}	
		}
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
