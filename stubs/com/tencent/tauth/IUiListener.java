// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the SDK is not served here):
// the answer to a QQ/Qzone request.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
