/*
 * Successful API result: the status code, the request's JVActionEvent and a result of any type T,
 * all fixed at construction.
 */
package com.quabezo.models.events.api;

public class SuccessEvent<T> {

	private int mStatusCode;
	private JVActionEvent mActionEvent;
	private T mResult;

	public SuccessEvent(int statusCode, JVActionEvent actionEvent, T result) {
		mStatusCode = statusCode;
		mActionEvent = actionEvent;
		mResult = result;
	}

	public JVActionEvent getActionEvent() {
		return mActionEvent;
	}

	public T getResult() {
		return mResult;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
