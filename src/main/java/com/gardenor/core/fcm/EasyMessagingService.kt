package com.gardenor.core.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * FirebaseMessagingService with NotificationManager
 */
abstract class EasyMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Notification tag
         */
        protected const val NOTIF_TAG = "push"

        /**
         * Key for title in Firebase Messaging data map
         */
        protected const val TITLE = "ll_title"

        /**
         * Key for message in Firebase Messaging data map
         */
        protected const val MESSAGE = "message"

        /**
         * Key for link in Firebase Messaging data map
         */
        protected const val LINK = "ll_deep_link_url"

        /**
         * Key for image in Firebase Messaging data map
         */
        protected const val IMAGE = "ll_attachment_url"
    }

    /**
     * Return notification channel ID to be shown.
     *
     * @return a channel ID
     */
    protected abstract val notificationChannelId: String

    /**
     * Return whether the notification has sound or not.
     *
     * @return whether the notification has sound or not.
     */
    protected abstract val notificationHasSound: Boolean

    /**
     * Return whether the notification has vibration or not.
     *
     * @return whether the notification has vibration or not.
     */
    protected abstract val notificationHasVibration: Boolean

    /**
     * Return the resource id to be shown as small icon for notification.
     *
     * @return a drawable resource id
     */
    @get:DrawableRes
    protected abstract val smallIconResId: Int

    /**
     * Return the resource id to be shown as large icon for notification.
     *
     * @return a drawable resource id
     */
    @get:DrawableRes
    protected abstract val largeIconResId: Int

    /**
     * Create an open intent.
     *
     * @param deeplink deeplink for intent (can be null)
     * @param data data received from Firebase
     */
    protected abstract fun createOpenIntent(deeplink: String?, data: Map<String, String>): Intent?

    /**
     * Track notification received.
     *
     * @param data data received from Firebase
     */
    protected abstract fun trackNotificationReceived(data: Map<String, String>)

    /**
     * Key for title. Default to [EasyMessagingService.TITLE].
     */
    protected open val titleKey: String = TITLE

    /**
     * Key for message. Default to [EasyMessagingService.MESSAGE].
     */
    protected open val messageKey: String = MESSAGE

    /**
     * Key for link. Default to [EasyMessagingService.LINK].
     */
    protected open val linkKey: String = LINK

    /**
     * Key for image. Default to [EasyMessagingService.IMAGE].
     */
    protected open val imageKey: String = IMAGE

    /**
     * Messages with an empty data map are ignored entirely, and tracking runs before
     * sendNotification, so a push is counted as received even when its missing title means no
     * notification is shown.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        if (data.isNotEmpty()) {
            trackNotificationReceived(message.data)
            sendNotification(message.data)
        }
    }

    protected open fun sendNotification(data: Map<String, String>) {
        val pushInfo = data.toPushInfo()

        // there should be a title
        if (pushInfo.title == null) return

        // Bitmaps loaded inside this block are held by Glide until the block ends, and useTargets
        // releases them even if building or posting throws.
        useTargets(this) { targets ->
            val builder = NotificationCompat.Builder(this, notificationChannelId)
                .setSmallIcon(smallIconResId)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setAutoCancel(true)
                .setContentTitle(pushInfo.title)
                .setTicker(pushInfo.title)

            // optional message
            if (pushInfo.message != null && pushInfo.message.isNotEmpty()) {
                builder.setContentText(pushInfo.message)
            }

            // we will try with all reminders
            var shouldTryWithoutReminders = false
            // Reminder defaults are applied before the first notify so that the retry below only
            // has to drop vibration.
            setReminders(builder)

            // optional large icon
            targets.run { loadBitmapSync(largeIconResId) }?.let { builder.setLargeIcon(it) }

            // optional image for big picture style
            val image: Bitmap? = when {
                // A failed or absent image load yields null, which selects BigTextStyle instead of
                // BigPictureStyle.
                pushInfo.imageUrl != null && pushInfo.imageUrl.isNotEmpty() -> targets.run { loadBitmapSync(pushInfo.imageUrl) }
                else -> null
            }

            // optional style for message
            val style: NotificationCompat.Style = when {
                image != null -> NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
                    .setBigContentTitle(pushInfo.title)
                    .also {
                        if (pushInfo.message != null && pushInfo.message.isNotEmpty()) {
                            it.setSummaryText(pushInfo.message)
                        }
                    }
                else -> NotificationCompat.BigTextStyle()
                    .bigText(pushInfo.message)
                    .setBigContentTitle(pushInfo.title)
                    .also {
                        if (pushInfo.message != null && pushInfo.message.isNotEmpty()) {
                            it.setSummaryText(pushInfo.message)
                        }
                    }
            }
            builder
                .setStyle(style)
                .setContentIntent(pushInfo.toContentIntent(data))

            try {
                // The id is the data class hash, which includes the creation timestamp, so two
                // identical pushes received at different milliseconds get separate notifications
                // rather than replacing each other.
                ContextCompat.getSystemService(this, NotificationManager::class.java)?.notify(NOTIF_TAG, pushInfo.hashCode(), builder.build())
            }
            catch (e: SecurityException) {
                // retry without vibration
                shouldTryWithoutReminders = true
            }
            finally {
                if (shouldTryWithoutReminders) {
                    // setDefaults overwrites the earlier flags, so this keeps lights and sound but
                    // removes vibration; a second failure here is not caught.
                    setReminders(builder, forceNoVibration = true)
                    ContextCompat.getSystemService(this, NotificationManager::class.java)?.notify(NOTIF_TAG, pushInfo.hashCode(), builder.build())
                }
            }
        }
    }

    /**
     * Example: with sound and vibration enabled this sets DEFAULT_LIGHTS or DEFAULT_SOUND or
     * DEFAULT_VIBRATE; with forceNoVibration it sets DEFAULT_LIGHTS or DEFAULT_SOUND. Lights are
     * always included.
     */
    private fun setReminders(builder: NotificationCompat.Builder, forceNoVibration: Boolean = false): NotificationCompat.Builder {
        var defaultFlags = NotificationCompat.DEFAULT_LIGHTS
        if (notificationHasSound) {
            defaultFlags = defaultFlags or NotificationCompat.DEFAULT_SOUND
        }
        if (!forceNoVibration && notificationHasVibration) {
            defaultFlags = defaultFlags or NotificationCompat.DEFAULT_VIBRATE
        }
        return builder.setDefaults(defaultFlags)
    }

    /**
     * Called to provide the [PendingIntent]. Default implementation uses the push info link.
     *
     * @receiver the push info to be displayed
     * @param data received FCM data
     */
    protected open fun EasyPushInfo.toContentIntent(data: Map<String, String>): PendingIntent? {
        return createOpenIntent(link, data)?.let {
            // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so intents that
            // differ only in extras share one PendingIntent, and older notifications open with the
            // newest extras.
            PendingIntent.getActivity(this@EasyMessagingService, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
    }

    /**
     * Called to provide the [EasyPushInfo] from the [titleKey], [messageKey], [linkKey] and [imageKey] values.
     *
     * @return a [EasyPushInfo]
     */
    protected fun Map<String, String>.toPushInfo(): EasyPushInfo {
        // Absent keys become null fields; the timestamp is taken when this object is created.
        return EasyPushInfo(this[titleKey], this[messageKey], this[linkKey], this[imageKey])
    }

    private inline fun <R> useTargets(context: Context, block: (Targets) -> R): R {
        val targets = Targets()
        try {
            return block(targets)
        } finally {
            targets.clearTargets(context)
        }
    }
}
