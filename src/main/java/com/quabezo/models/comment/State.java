package com.quabezo.models.comment;

/**
 * represent the state of a comment
 */
public @interface State {

    /**
     * Values for the video commentState field, compared as plain strings.
     */
    String OPEN = "open";

    String CLOSED = "closed";

    String READONLY = "readonly";
}
