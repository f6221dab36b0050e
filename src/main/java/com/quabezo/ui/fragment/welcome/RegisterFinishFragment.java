/*
 * Welcome-flow subtype of RegisterFinishModalFragment that adds no behaviour of its own.
 */
package com.quabezo.ui.fragment.welcome;

import com.quabezo.ui.fragment.modal.RegisterFinishModalFragment;

public class RegisterFinishFragment extends RegisterFinishModalFragment {

}
