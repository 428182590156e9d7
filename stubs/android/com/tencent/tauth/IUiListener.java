// Stand-in for the QQ share SDK (com.tencent.tauth.IUiListener): the outcome of a share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
