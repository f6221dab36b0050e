// Stand-in for the Outbrain SDK (obfuscated name, not served): the text view whose viewability a
// widget tracks.
package com.outbrain.OBSDK.Viewability;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class a extends TextView {
    public a(Context context) {
        super(context);
    }

    public a(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
