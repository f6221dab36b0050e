/*
 * Lets response bodies carry the action that requested them.
 */
package com.quabezo.models.api;

import com.quabezo.models.events.api.JVActionEvent;

public interface JVEvent {
    JVActionEvent getActionEvent();

    void setActionEvent(JVActionEvent actionEvent);
}
