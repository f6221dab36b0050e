/*
 * Result of a failed API call: the thrown error, the parsed SimpleResponse body, the status code
 * and the request's JVActionEvent, which the JVEvent interface lets handlers replace afterwards.
 */
package com.quabezo.models.events.api;

import com.quabezo.models.api.JVEvent;
import com.quabezo.models.api.SimpleResponse;

public class ErrorEvent implements JVEvent {

	private Throwable mThrowable;
	private SimpleResponse mError;
	private JVActionEvent mJVActionEvent;
	private int mStatusCode;

	public ErrorEvent(Throwable throwable, SimpleResponse error, int statusCode, JVActionEvent actionEvent) {
		mThrowable = throwable;
		mError = error;
		mJVActionEvent = actionEvent;
		mStatusCode = statusCode;
	}

	@Override
	public JVActionEvent getActionEvent() {
		return mJVActionEvent;
	}

	@Override
	public void setActionEvent(JVActionEvent actionEvent) {
		mJVActionEvent = actionEvent;
	}

	public SimpleResponse getError() {
		return mError;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public Throwable getThrowable() {
		return mThrowable;
	}
}
