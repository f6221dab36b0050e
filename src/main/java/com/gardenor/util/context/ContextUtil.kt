/*
 * Lists the packages that can send mail or SMS by resolving a SENDTO probe intent through
 * getOpeningActivities. It also walks a Context's ContextWrapper chain to find the Activity or
 * AppCompatActivity behind it.
 */
@file:JvmName("ContextUtil")

package com.gardenor.util.context

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.gardenor.util.application.getOpeningActivities

fun Context.getMailPackages(): List<String> {
    // A full mailto URI with address, subject and body serves only as a query for matching
    // activities; nothing is sent.
    val intent = Intent(Intent.ACTION_SENDTO).setData(
        Uri.parse(
            "mailto:" + Uri.encode("test@example.com") + "?subject=test&body=test",
        ),
    )

    val list = getOpeningActivities(
        intent = intent,
    )

    return list.map { info -> info.activityInfo.packageName }

}

fun Context.getSmsPackages(): List<String> {
    val intent = Intent(Intent.ACTION_SENDTO).setData(Uri.parse("sms:"))

    val list = getOpeningActivities(
        intent = intent,
    )

    return list.map { info -> info.activityInfo.packageName }

}

/**
 * Returns an AppCompatActivity, so a plain Activity in the chain yields null.
 */
fun Context?.scanForActivity() = toAppCompatActivity()

fun Context?.toActivity(): Activity? {
    when {
        this == null -> return null
        this is Activity -> return this
        // Unwraps one layer per call. The baseContext != this check stops a wrapper whose base is
        // itself from recursing forever, and a chain ending in a non-Activity returns null.
        this is ContextWrapper && baseContext != this -> return baseContext.toActivity()
        else -> return null
    }
}

fun Context?.toAppCompatActivity(): AppCompatActivity? {
    when {
        this == null -> return null
        this is AppCompatActivity -> return this
        // Same unwrapping as toActivity, but it accepts only AppCompatActivity instances.
        this is ContextWrapper && baseContext != this -> return baseContext.toAppCompatActivity()
        else -> return null
    }
}
