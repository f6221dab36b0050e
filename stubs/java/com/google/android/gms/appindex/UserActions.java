// Stand-in for Google App Indexing (not served): user actions are only logged, nothing is indexed.
package com.google.android.gms.appindex;

import android.content.Context;
import android.util.Log;

public final class UserActions {
    private static final UserActions INSTANCE = new UserActions();

    private UserActions() {
    }

    public static UserActions getInstance(Context context) {
        return INSTANCE;
    }

    public void start(Action action) {
        Log.d("UserActions", "start " + action.getType() + " " + action.getUrl());
    }

    public void end(Action action) {
        Log.d("UserActions", "end " + action.getType() + " " + action.getUrl());
    }
}
