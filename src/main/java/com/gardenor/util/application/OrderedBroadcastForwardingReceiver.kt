/*
 * Receives a wrapper broadcast and resends the Intent carried in its extra as an ordered
 * broadcast, so receivers of the inner intent run one at a time in priority order.
 */
package com.gardenor.util.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.gardenor.util.compat.getParcelableExtraCompat

/**
 * Forwards ordered broadcasts. On receiving [ACTION_FORWARD_INTENT], the intent stored in
 * [EXTRA_FORWARDED_INTENT] is sent as an ordered broadcast.
 */
public class OrderedBroadcastForwardingReceiver : BroadcastReceiver() {

    public companion object {
        public const val ACTION_FORWARD_INTENT: String = "com.gardenor.util.ACTION_FORWARD_INTENT"
        public const val EXTRA_FORWARDED_INTENT: String = "com.gardenor.util.EXTRA_FORWARDED_INTENT"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored, so this receiver does nothing unless the wrapper action
        // matches.
        if (ACTION_FORWARD_INTENT == intent.action) {
            val forwardedIntent: Intent? = intent.getParcelableExtraCompat(EXTRA_FORWARDED_INTENT, Intent::class.java)
            // An absent extra gives null, and then nothing is sent.
            if (forwardedIntent != null) {
                // A null receiver permission lets any matching receiver get the forwarded intent.
                context.sendOrderedBroadcast(forwardedIntent, null)
            }
        }
    }
}
