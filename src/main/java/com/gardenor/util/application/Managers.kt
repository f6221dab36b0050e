/*
 * Gives every Context a set of read-only extension properties, each returning one platform system
 * service looked up by its class through ContextCompat.getSystemService. None of the properties
 * has a backing field, so each read does a fresh lookup on the receiving Context and nothing is
 * cached or shared between reads. The declared result is nullable, so callers must handle null
 * when the lookup finds no service for the class. Properties marked with RequiresApi carry that
 * level only as a lint contract on the getter, with no runtime guard here, so callers below that
 * level must check Build.VERSION.SDK_INT themselves.
 */
package com.gardenor.util.application

import android.accounts.AccountManager
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.WallpaperManager
import android.app.admin.DevicePolicyManager
import android.app.usage.NetworkStatsManager
import android.app.usage.UsageStatsManager
import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothManager
import android.content.ClipboardManager
import android.content.Context
import android.content.RestrictionsManager
import android.content.pm.ShortcutManager
import android.hardware.ConsumerIrManager
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.hardware.display.DisplayManager
import android.hardware.input.InputManager
import android.hardware.usb.UsbManager
import android.location.LocationManager
import android.media.AudioManager
import android.media.midi.MidiManager
import android.media.projection.MediaProjectionManager
import android.media.session.MediaSessionManager
import android.media.tv.TvInputManager
import android.net.ConnectivityManager
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pManager
import android.nfc.NfcManager
import android.os.BatteryManager
import android.os.Build
import android.os.HardwarePropertiesManager
import android.os.PowerManager
import android.os.UserManager
import android.os.health.SystemHealthManager
import android.os.storage.StorageManager
import android.print.PrintManager
import android.telecom.TelecomManager
import android.telephony.CarrierConfigManager
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.CaptioningManager
import android.view.inputmethod.InputMethodManager

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

//<editor-fold desc="ContextCompat">

val Context.accessibilityManager get() = ContextCompat.getSystemService(this, AccessibilityManager::class.java)

/**
 * Properties without a RequiresApi annotation, like this one, declare no minimum level, so lint
 * accepts reads from any caller; the returned value is still nullable and needs a null check or a
 * safe call.
 */
val Context.accountManager get() = ContextCompat.getSystemService(this, AccountManager::class.java)

val Context.activityManager get() = ContextCompat.getSystemService(this, ActivityManager::class.java)

val Context.alarmManager get() = ContextCompat.getSystemService(this, AlarmManager::class.java)

val Context.appOpsManager get() = ContextCompat.getSystemService(this, AppOpsManager::class.java)

val Context.appWidgetManager get() = ContextCompat.getSystemService(this, AppWidgetManager::class.java)

val Context.audioManager get() = ContextCompat.getSystemService(this, AudioManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.LOLLIPOP)
val Context.batteryManager get() = ContextCompat.getSystemService(this, BatteryManager::class.java)

/**
 * JELLY_BEAN_MR2 is level 18, so a caller running on 18 or higher can read this without lint
 * warnings.
 */
@get:RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
val Context.bluetoothManager get() = ContextCompat.getSystemService(this, BluetoothManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.LOLLIPOP)
val Context.cameraManager get() = ContextCompat.getSystemService(this, CameraManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.KITKAT)
val Context.captioningManager get() = ContextCompat.getSystemService(this, CaptioningManager::class.java)

/**
 * Level M is 23; from 23 on, ContextCompat hands the class straight to the platform's class-based
 * lookup, so these M-gated properties always go through that path.
 */
@get:RequiresApi(Build.VERSION_CODES.M)
val Context.carrierConfigManager get() = ContextCompat.getSystemService(this, CarrierConfigManager::class.java)

val Context.clipboardManager get() = ContextCompat.getSystemService(this, ClipboardManager::class.java)

val Context.connectivityManager get() = ContextCompat.getSystemService(this, ConnectivityManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.KITKAT)
val Context.consumerIrManager get() = ContextCompat.getSystemService(this, ConsumerIrManager::class.java)

val Context.devicePolicyManager get() = ContextCompat.getSystemService(this, DevicePolicyManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
val Context.displayManager get() = ContextCompat.getSystemService(this, DisplayManager::class.java)

val Context.downloadManager get() = ContextCompat.getSystemService(this, DownloadManager::class.java)

/**
 * Gated at N (24), the highest level shared by hardwarePropertiesManager and systemHealthManager;
 * a caller guarding for N covers both.
 */
@get:RequiresApi(Build.VERSION_CODES.N)
val Context.hardwarePropertiesManager get() = ContextCompat.getSystemService(this, HardwarePropertiesManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
val Context.inputManager get() = ContextCompat.getSystemService(this, InputManager::class.java)

val Context.inputMethodManager get() = ContextCompat.getSystemService(this, InputMethodManager::class.java)

val Context.keyguardManager get() = ContextCompat.getSystemService(this, KeyguardManager::class.java)

val Context.locationManager get() = ContextCompat.getSystemService(this, LocationManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.LOLLIPOP)
val Context.mediaProjectionManager get() = ContextCompat.getSystemService(this, MediaProjectionManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.LOLLIPOP)
val Context.mediaSessionManager get() = ContextCompat.getSystemService(this, MediaSessionManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.M)
val Context.midiManager get() = ContextCompat.getSystemService(this, MidiManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.M)
val Context.networkStatsManager get() = ContextCompat.getSystemService(this, NetworkStatsManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.KITKAT)
val Context.nfcManager get() = ContextCompat.getSystemService(this, NfcManager::class.java)

/**
 * Because the getter runs on every access, storing the result in a local value avoids repeated
 * lookups when several notification calls follow each other.
 */
val Context.notificationManager get() = ContextCompat.getSystemService(this, NotificationManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
val Context.nsdManager get() = ContextCompat.getSystemService(this, NsdManager::class.java)

val Context.powerManager get() = ContextCompat.getSystemService(this, PowerManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.KITKAT)
val Context.printManager get() = ContextCompat.getSystemService(this, PrintManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.LOLLIPOP)
val Context.restrictionsManager get() = ContextCompat.getSystemService(this, RestrictionsManager::class.java)

val Context.searchManager get() = ContextCompat.getSystemService(this, SearchManager::class.java)

val Context.sensorManager get() = ContextCompat.getSystemService(this, SensorManager::class.java)

/**
 * N_MR1 is 25, the highest level any property in this set requires, so a check for 25 covers every
 * annotated getter.
 */
@get:RequiresApi(Build.VERSION_CODES.N_MR1)
val Context.shortcutManager get() = ContextCompat.getSystemService(this, ShortcutManager::class.java)

/**
 * This getter is held to the same N_MR1 (25) level as shortcutManager, so lint warns on any
 * unguarded read below 25 even though other properties here ask for less.
 */
@get:RequiresApi(Build.VERSION_CODES.N_MR1)
val Context.storageManager get() = ContextCompat.getSystemService(this, StorageManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.N)
val Context.systemHealthManager get() = ContextCompat.getSystemService(this, SystemHealthManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.M)
val Context.telecomManager get() = ContextCompat.getSystemService(this, TelecomManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
val Context.telephonyManager get() = ContextCompat.getSystemService(this, TelephonyManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.LOLLIPOP)
val Context.tvInputManager get() = ContextCompat.getSystemService(this, TvInputManager::class.java)

val Context.uiModeManager get() = ContextCompat.getSystemService(this, UiModeManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.LOLLIPOP)
val Context.usageStatsManager get() = ContextCompat.getSystemService(this, UsageStatsManager::class.java)

/**
 * HONEYCOMB_MR1 is 12, the lowest level any annotated property here requires.
 */
@get:RequiresApi(Build.VERSION_CODES.HONEYCOMB_MR1)
val Context.usbManager get() = ContextCompat.getSystemService(this, UsbManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
val Context.userManager get() = ContextCompat.getSystemService(this, UserManager::class.java)

/**
 * The lookup is made on whichever Context is the receiver, so reading this from an Activity or
 * from the Application context can give results tied to that context.
 */
val Context.wallpaperManager get() = ContextCompat.getSystemService(this, WallpaperManager::class.java)

val Context.wifiManager get() = ContextCompat.getSystemService(this, WifiManager::class.java)

@get:RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
val Context.wifiP2pManager get() = ContextCompat.getSystemService(this, WifiP2pManager::class.java)

/**
 * As with the others, the service comes from the receiver's own getSystemService path, so the
 * window manager returned reflects the Context it was read from; callers that need one tied to a
 * visible window should read it from that Activity.
 */
val Context.windowManager get() = ContextCompat.getSystemService(this, WindowManager::class.java)
//</editor-fold>
