package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK (com.tencent.mm.sdk): the WeChat app's answer to a request. */
public abstract class BaseResp {
	public interface ErrCode {
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public abstract int getType();
}
