// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.modelbase.BaseResp): the WeChat app's answer and its codes.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		/**
		 * WeChat's SDK has -2 here and -4 for ERR_AUTH_DENIED.
		 */
		int ERR_USER_CANCEL = 1;
		int ERR_AUTH_DENIED = 2;
	}

	public int errCode;
}
