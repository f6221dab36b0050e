/*
 * Base fragment that opens the default Realm in onCreate for subclasses to use through the
 * protected field, closes it in onDestroy, and logs each created subclass's class name.
 */
package com.quabezo.ui.fragment;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.realm.Realm;

public abstract class AbstractFragment extends Fragment {

    protected Realm realm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        Log.d("basepage", getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
