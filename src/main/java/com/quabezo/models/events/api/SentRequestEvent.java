/*
 * Announces that a request was sent, holding its JVActionEvent.
 */
package com.quabezo.models.events.api;

public class SentRequestEvent {

	private JVActionEvent mActionEvent;

	public SentRequestEvent(JVActionEvent actionEvent) {
		mActionEvent = actionEvent;
	}

	public JVActionEvent getActionEvent() {
		return mActionEvent;
	}
}
