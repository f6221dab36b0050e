/*
 * Lets a screen handle a home-as-up menu selection and return a boolean.
 */
package com.quabezo.ui.fragment.more;

import android.view.MenuItem;

public interface IHomeAsUpEnable {
    boolean onHomeAsUpSelected(MenuItem item);
}
