/*
 * Shows an upgrade prompt for the VersionInfo passed as the "version" extra. When the user
 * confirms, it starts UpdateService to download the new APK. The activity itself is the dialog's
 * click listener, so onClick tells the buttons apart by view id. If there is no version info, it
 * only shows a toast and closes.
 */
package com.ixvivel.charmmite.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.bean.VersionInfo;
import com.ixvivel.charmmite.service.UpdateService;
import com.ixvivel.libs.utils.DialogUtil;
import com.ixvivel.libs.utils.SDCardUtil;
import com.ixvivel.libs.utils.ToastUtil;

/**
 * 
  * @ClassName: UpdateDialogActivity
  * @Description: 点击升级时弹框的Activity
  *
 */
public class UpdateDialogActivity extends Activity implements View.OnClickListener {
	private VersionInfo updateInfo; // 保存下载到的版本信息实体

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        updateInfo = (VersionInfo) getIntent().getSerializableExtra("version");
		if(updateInfo!=null){
			// Carriage returns are stripped so that CRLF line breaks in the server message show as
			// single line breaks.
			DialogUtil.showDialog(this, "升级提示", updateInfo.getMsg().replaceAll("\r", ""), "立即更新", "稍后再说", this, false, true);
		}else{
			ToastUtil.showToastShort(this, "升级信息获取失败，请稍后重试");
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_prompt_btn_cancel:
			DialogUtil.cancelDialog();
            finish();
			break;
		case R.id.dialog_prompt_btn_ok:
			// If no SD card is available, the activity stays open with the dialog, so the user can
			// tap again or cancel.
			if(SDCardUtil.isSDCardAvailable()){
                Bundle bundle = new Bundle();
                bundle.putString("requestUrl", updateInfo.getDownload_url());
                // The APK is saved in a "jky" folder at the root of external storage.
                bundle.putString("savePath", Environment.getExternalStorageDirectory().toString() + "/jky/");
                bundle.putString("saveName", updateInfo.getApk_name());
                bundle.putInt("apkSize", updateInfo.getSize());

                Intent intent=new Intent(getApplicationContext(),UpdateService.class);
                intent.putExtras(bundle);
                startService(intent);
                finish();
			}else{
				ToastUtil.showToastShort(this, "升级失败，内存卡不可用");
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Dismisses the dialog on every exit path so that it does not outlive the activity.
		DialogUtil.cancelDialog();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

}
