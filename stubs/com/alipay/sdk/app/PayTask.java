package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's SDK: billing. Every pay answers unpaid (resultStatus 6001) unless a
 * test's own call to setAnswer sets another result status. It keeps the last order it was asked.
 */
public class PayTask {
	private static volatile String answerStatus = "6001";
	public static volatile String lastOrderInfo = null;

	public PayTask(Activity activity) {
	}

	public static void setAnswer(String resultStatus) {
		answerStatus = resultStatus;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		lastOrderInfo = orderInfo;
		String status = answerStatus;
		return "resultStatus={" + status + "};memo={};result={" + ("9000".equals(status) ? orderInfo + "&success=\"true\"" : "") + "}";
	}
}
