/*
 * Shares a link to QQ through the Tencent SDK, using the extras the activity was started with.
 * When shareFlag is 0 it sends to a QQ friend via QQShare, when it is 1 it posts to Qzone, and any
 * other value starts no share. The SDK reports back through onActivityResult, which passes the
 * result to Tencent.onActivityResultData so that ShareListener is called. Each ShareListener
 * callback shows a toast and finishes the activity, and a completed share also sends a broadcast.
 */
package com.ixvivel.charmmite.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.config.Constants;
import com.ixvivel.libs.utils.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareActivity extends Activity {
	private IUiListener listener;
	private Tencent tencent;
	private final String emptyString = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result on is what triggers the listener callbacks. The listener must already
		// be set, and onCreate sets it before starting any share.
		Tencent.onActivityResultData(requestCode, resultCode, data, listener);
		if(null!=tencent){
			finish();
		}
	}

	public void QQShare(String title,String summary,String targetUrl,String imageUrl){
        Bundle params = new Bundle();
        //分享类型
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary",  summary);
        params.putString("targetUrl",  targetUrl);

        //设置分享出去的图片
        params.putString("imageUrl",TextUtils.isEmpty(imageUrl)?emptyString:imageUrl.contains("http://")||imageUrl.contains("https://")?imageUrl:emptyString);
        params.putString("appName", getResources().getString(R.string.app_name));
        tencent.shareToQQ(this, params, listener);	//执行
	}
	private final class ShareListener implements IUiListener {
        @Override
        public final void onCancel() {
        	ToastUtil.showToastLong(QQShareActivity.this,"已取消QQ分享");
            finish();
        }
        @Override
        public final void onComplete(Object response) {
			ToastUtil.showToastLong(QQShareActivity.this,"已成功分享");
			// Only a successful share sends this broadcast; cancel and error just show a toast and
			// close the activity.
			QQShareActivity.this.sendBroadcast(new Intent("action_share_success_for_charmmite"));
			finish();
        }
        @Override
        public final void onError(UiError e) {
			ToastUtil.showToastLong(QQShareActivity.this,"QQ分享失败");
			finish();
		}
    };
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(null==tencent)
           tencent=Tencent.createInstance(Constants.QQ_APP_ID, this.getApplicationContext());
		// 0：分享给QQ好友，1：分享到QQ空间
		int shareFlag=getIntent().getIntExtra("shareFlag", 0);
		String targetUrl=getIntent().getStringExtra("url");
		String title=getIntent().getStringExtra("title");
		String summary=getIntent().getStringExtra("description");
		String imgUrl=getIntent().getStringExtra("imageUrl");
		// Created before either share call so that the SDK and onActivityResult have a listener to
		// report to.
		listener = new ShareListener();
		if(shareFlag==0){
			QQShare(title, summary, targetUrl, imgUrl);
		}else if(shareFlag==1){
			
			Bundle params=new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", summary);
			params.putString("targetUrl", targetUrl);
			ArrayList<String> imageUrls=new ArrayList<String>();
			imageUrls.add(TextUtils.isEmpty(imgUrl)?emptyString:imgUrl.contains("http://")||imgUrl.contains("https://")?imgUrl:emptyString);
			params.putStringArrayList("imageUrl", imageUrls);
	        tencent.shareToQzone(this, params, listener);
		}
	}
}
