/*
 * Carries the outcome of a web service call, with its message in two languages.
 */
package com.torribex.smoothtext.entities;

/** The outcome of a web service call: ResultCode "0" is a success. */
public class BEResponse {

	/**
	 * Defaults to "0", so an object that is never filled in reads as a success.
	 */
	public String ResultCode = "0";
	public String ResultMessage;
	public String ResultMessageSpanish;

	public BEResponse() {
	}

	public BEResponse(String resultCode, String resultMessage, String resultMessageSpanish) {
		ResultCode = resultCode;
		ResultMessage = resultMessage;
		ResultMessageSpanish = resultMessageSpanish;
	}
}
