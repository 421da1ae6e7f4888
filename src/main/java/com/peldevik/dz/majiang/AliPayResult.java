/*
 * Parses a payment result string of semicolon-separated key={value} parts, keeping only
 * resultStatus and result; memo and other keys are ignored, and a null input leaves both null.
 */
package com.peldevik.dz.majiang;

/**
 * 支付宝返回结果：resultStatus={...};memo={...};result={...}
 */
public class AliPayResult {
	private String resultStatus;
	private String result;

	public AliPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = valueOf(part);
			} else if (part.startsWith("result=")) {
				result = valueOf(part);
			}
		}
	}

	private static String valueOf(String part) {
		// Takes the text between the first "={" and the last "}", so "resultStatus={9000}" yields
		// "9000".
		return part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
