/*
 * Signals that a request brought no new data, carrying that request's JVActionEvent, which the
 * JVEvent interface allows to be swapped later.
 */
package com.quabezo.models.events.api;

import com.quabezo.models.api.JVEvent;

public class NoNewDataEvent implements JVEvent {

	private JVActionEvent mActionEvent;

	public NoNewDataEvent(JVActionEvent actionEvent) {
		mActionEvent = actionEvent;
	}

	@Override
	public JVActionEvent getActionEvent() {
		return mActionEvent;
	}

	@Override
	public void setActionEvent(JVActionEvent event) {
		mActionEvent = event;
	}
}
