/*
 * Builds the settings screen by appending sections to the inherited settingsContent container:
 * notifications, newsletter choices for logged-in users, general options and a list of related
 * apps. The master notification switch is on only when system notifications are allowed and the
 * stored NOTIFICATION preference is true, and the sound and vibrate switches are shown only while
 * it is on. If the user turns the switch on while system notifications are off, the screen asks
 * for POST_NOTIFICATIONS on API 33+, and on older versions opens the system notification settings.
 * needsNotifSettingsRefresh and hadSystemNotifEnabled make onResume re-sync the switch with the
 * system state, and both flags survive recreation through the saved instance state. Newsletter
 * switches post JVActionEvents on the default EventBus instead of saving anything themselves.
 */
package com.quabezo.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.batch.android.Batch;
import com.batch.android.PushNotificationType;
import com.quabezo.R;
import com.quabezo.models.api.user.NewsLetters;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.helper.open.NotificationSettingsPathHelper;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.util.application.AppsUtil;
import com.gardenor.util.application.GardenorApp;
import com.gardenor.util.application.GardenorAppUtil;
import com.gardenor.util.collection.IterUtil;

import app.machine.AdapterViewMirror;
import app.support.ConsentManager;
import deeplink.Navigator;
import session.SessionManager;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class SettingsActivity extends BaseSettingsActivity {

    public static final int SETTINGS_REQUEST_CODE = Navigator.nextUniqueId();

    /**
     * Read once, when the activity is constructed, from the current session user; it may be null,
     * so every use below checks it first.
     */
    final NewsLetters newsLetters = SessionManager.getInstance().getUser().getNewsLetters();

    private View notifToggle, notifSoundToggle, notifVibrateToggle;
    private boolean needsNotifSettingsRefresh;
    private boolean hadSystemNotifEnabled;

    /**
     * Registered in a field initializer so registration happens before the activity is started,
     * which the Activity Result API requires.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onPermissionResult(granted));

    @Override protected String getAnalyticsScreen() {
        return "Settings";
    }

    @Override protected int getTitleRes() {
        return R.string.activity_settings_title;
    }

    /**
     * A missing NOTIFICATION preference counts as true, so a fresh install follows the system
     * setting alone.
     */
    private boolean isNotificationEnabled() {
        return areSystemNotificationsEnabled() && this.preferences.getBoolean("NOTIFICATION", true);
    }

    /**
     * On API 33+ this checks the runtime POST_NOTIFICATIONS grant; below that it asks
     * NotificationManagerCompat whether notifications are enabled for the app.
     */
    private boolean areSystemNotificationsEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? checkCallingOrSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                : NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    /**
     * The granted flag is ignored: the switch is re-synced from the real system state, so a denial
     * leaves it unchecked.
     */
    private void onPermissionResult(Boolean granted) {
        refreshNotificationToggle();
    }

    private void addOtherAppsSection() {
        addTitle(getString(R.string.other_apps_title));

        String[] packageNames = getResources().getStringArray(R.array.other_apps_package_names);
        List<GardenorApp> apps = new ArrayList<>(packageNames.length);
        List<GardenorApp> installedApps = new ArrayList<>();

        for (String packageName : packageNames) {
            // A package that resolves to null is skipped, so the list can be shorter than the
            // resource array.
            GardenorApp app = GardenorAppUtil.getGardenorApp(this, packageName);
            if (app != null) {
                apps.add(app);

                if (app.isInstalled(this)) installedApps.add(app);
            }
        }

        // Move installed apps to the end of the list
        apps.removeAll(installedApps);
        // removeAll then addAll keeps the relative order inside each group, e.g. [A installed, B,
        // C installed] becomes [B, A, C].
        apps.addAll(installedApps);

        ViewGroup appsView = (ViewGroup) getLayoutInflater().inflate(R.layout.settings_apps, settingsContent, false);
        // With no apps the container is still added but hidden with GONE, so the section title is
        // shown above an empty area.
        if (IterUtil.isEmpty(apps)) appsView.setVisibility(View.GONE);
        else AdapterViewMirror.mirror(appsView, new GardenorAppAdapter(this, apps));
        settingsContent.addView(appsView);
    }

    private void addCommunicationPreferences() {
        addTitle(getString(R.string.communication_preferences_title));

        String subscribeGoLabel = getString(R.string.checkbox_newsletter_partners);
        CompoundButton.OnCheckedChangeListener onSubscribeSwitchGoListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean subscribe) {
                // The event with code 301 is posted even when newsLetters is null, and then
                // carries a null parcelable under partners_key.
                if (newsLetters != null) newsLetters.setPartnersNewsletterSubscription(subscribe);

                Bundle data = new Bundle(1);
                data.putParcelable("partners_key", newsLetters);
                EventBus.getDefault().post(new JVActionEvent.Builder(301).data(data).build());
            }
        };
        // The switch starts checked only when the user exists and is already subscribed to the
        // partners newsletter.
        addSwitch(subscribeGoLabel, onSubscribeSwitchGoListener, newsLetters != null && newsLetters.hasSubscribedToPartnersNewsletter(), false);

        String unsubscribeGoLabel = getString(R.string.checkbox_newsletter_editorial);
        CompoundButton.OnCheckedChangeListener onUnsubscribeSwitchGoListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean subscribe) {
                // This switch is inverted: checked means not subscribed to the editorial
                // newsletter, so checking it stores false.
                if (newsLetters != null) newsLetters.setEditorialNewsletterSubscription(!subscribe);

                Bundle data = new Bundle(1);
                data.putParcelable("editorial_key", newsLetters);
                EventBus.getDefault().post(new JVActionEvent.Builder(302).data(data).build());
            }
        };
        // The initial state follows the same inversion: checked when the user is not subscribed to
        // the editorial newsletter.
        addSwitch(unsubscribeGoLabel, onUnsubscribeSwitchGoListener, newsLetters != null && !newsLetters.hasSubscribedToEditorialNewsletter(), true);
    }

    private void addGeneralSection() {
        addTitle(getString(R.string.general_title));
        addRadioRes(R.string.open_in_nav_setting, "OPEN_IN_BROWSER", false, false);
        addSimpleText(getString(R.string.modify_consent_setting), v -> ConsentManager.INSTANCE.showPreferences(this), true);
    }

    private void addNotificationSection() {
        addTitle(getString(R.string.notif_title));

        notifToggle = addSwitch(getString(R.string.notif_toggle),
                (buttonView, isChecked) -> {
                    // While the system blocks notifications, nothing is stored. Unchecking does
                    // nothing, and checking only asks the system. The switch stays checked until
                    // refreshNotificationToggle re-syncs it.
                    if (!areSystemNotificationsEnabled()) {
                        if (!isChecked) return;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                        } else {
                            // Below API 33 no result callback exists, so this flag makes onResume
                            // refresh the switch when the user comes back from the system screen.
                            needsNotifSettingsRefresh = true;
                            startActivity(NotificationSettingsPathHelper.getIntent(this));
                        }
                        return;
                    }
                    // Turning on enables alert, lights and sound push types in Batch, and turning
                    // off sets NONE. The preference and analytics event follow.
                    Batch.Push.setNotificationsType(isChecked ? EnumSet.of(
                            PushNotificationType.ALERT, PushNotificationType.LIGHTS,
                            PushNotificationType.SOUND
                    ) : EnumSet.of(PushNotificationType.NONE));
                    SettingsActivity.this.preferences.putBoolean("NOTIFICATION", isChecked);
                    TagManager.ga().event(Category.CRM, "Notifications").label(isChecked ? "ON" : "OFF").tag();
                    updateNotificationSubOptions();
                },
                isNotificationEnabled(), false);

        notifSoundToggle = addSwitch(getString(R.string.notif_sound_toggle),
                (buttonView, isChecked) -> {
                    SettingsActivity.this.preferences.putBoolean("NOTIF_SOUND", isChecked);
                    TagManager.ga().event(Category.CRM, "Notifications_Sound").label(isChecked ? "ON" : "OFF").tag();
                },
                this.preferences.getBoolean("NOTIF_SOUND", true), false);

        notifVibrateToggle = addSwitch(getString(R.string.notif_vibrate_toggle),
                (buttonView, isChecked) -> {
                    SettingsActivity.this.preferences.putBoolean("NOTIF_VIBRATE", isChecked);
                    TagManager.ga().event(Category.CRM, "Notifications_Vibro").label(isChecked ? "ON" : "OFF").tag();
                },
                this.preferences.getBoolean("NOTIF_VIBRATE", true), true);

        // Runs only after both sub-switches exist, because updateNotificationSubOptions
        // dereferences them and would throw on null fields.
        updateNotificationSubOptions();
    }

    /**
     * notifToggle is the row view returned by addSwitch, and the SwitchCompat inside it is found
     * by id. It must run after addNotificationSection.
     */
    private void refreshNotificationToggle() {
        boolean systemEnabled = areSystemNotificationsEnabled();
        SwitchCompat switchButton = notifToggle.findViewById(R.id.switch_button);
        // With system notifications off, the switch is forced off without reading the preference.
        // Otherwise it shows the stored choice.
        if (!systemEnabled) {
            switchButton.setChecked(false);
            updateNotificationSubOptions();
        } else {
            switchButton.setChecked(isNotificationEnabled());
            updateNotificationSubOptions();
        }
    }

    private void updateNotificationSubOptions() {
        // Records the system state seen now, so onResume can detect a change made outside the app,
        // such as in system settings.
        hadSystemNotifEnabled = areSystemNotificationsEnabled();
        boolean enabled = isNotificationEnabled();
        notifSoundToggle.setVisibility(enabled ? View.VISIBLE : View.GONE);
        notifVibrateToggle.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sections are added in this order, notifications first and the related-apps list last.
        addNotificationSection();

        if (SessionManager.getInstance().getUser().isLoggedIn()) addCommunicationPreferences();

        addGeneralSection();

        addOtherAppsSection();

        // For example, versionName 2.1 and versionCode 45 give "Version 2.1 (45)" plus a newline
        // before the address. With no package info, only the address is shown.
        PackageInfo packageInfo = AppsUtil.getPackageInfo(this);
        String version = packageInfo != null ?
                "Version " + packageInfo.versionName + " (" + packageInfo.versionCode + ")\n" :
                "";
        TextView address = (TextView) findViewById(R.id.jv_address);
        address.setText(version + getString(R.string.jv_address));
    }

    @Override protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore runs after onCreate and before onResume, so the saved hadSystemNotifEnabled
        // replaces the value recorded during onCreate. A system change made while the activity was
        // gone is still detected.
        needsNotifSettingsRefresh = savedInstanceState.getBoolean("needsNotifSettingsRefresh");
        hadSystemNotifEnabled = savedInstanceState.getBoolean("hadSystemNotifEnabled");
    }

    @Override protected void onResume() {
        super.onResume();

        // Example: the switch was on and the user revoked the permission in system settings. Then
        // hadSystemNotifEnabled is true and the system now reports false, so the switch is
        // unchecked and the sub-switches are hidden.
        if (needsNotifSettingsRefresh || hadSystemNotifEnabled != areSystemNotificationsEnabled()) {
            needsNotifSettingsRefresh = false;
            refreshNotificationToggle();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("needsNotifSettingsRefresh", needsNotifSettingsRefresh);
        outState.putBoolean("hadSystemNotifEnabled", hadSystemNotifEnabled);
    }

    /**
     * Shows each related app with its icon, name and an open or install label. A tap launches the
     * installed app or opens its store page.
     */
    private class GardenorAppAdapter extends RecyclerView.Adapter<AppViewHolder> {
        private LayoutInflater layoutInflater;
        private List<GardenorApp> apps;

        GardenorAppAdapter(Context context, @NonNull List<GardenorApp> apps) {
            this.layoutInflater = LayoutInflater.from(context);
            this.apps = apps;
        }

        private void launchOrInstallApp(GardenorApp app, View view) {
            final String action;
            // Installation is checked at tap time, so an app installed after the list was bound
            // still opens directly. The analytics action records which path was taken.
            if (app.isInstalled(SettingsActivity.this)) {
                app.launch(SettingsActivity.this);
                action = "Open_app";
            } else {
                app.launchPlaystore(SettingsActivity.this);
                action = "Install_app";
            }

            TagManager.ga().event(Category.CRM, action).label(app.getName()).tag();
        }

        @Override
        public int getItemCount() {
            return this.apps.size();
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            GardenorApp app = apps.get(position);

            holder.iconView.setImageResource(app.getIconResId());
            holder.titleView.setText(app.getName());
            // The label reflects installation at bind time and is not updated until the row is
            // bound again.
            holder.statusView.setText(app.isInstalled(SettingsActivity.this) ? R.string.app_open : R.string.app_install);
            holder.itemView.setOnClickListener(view -> launchOrInstallApp(app, view));
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(layoutInflater.inflate(R.layout.cell_setting_app, parent, false));
        }
    }

    /**
     * Holds the icon, title and status views looked up once per row so binding avoids repeated
     * findViewById calls.
     */
    private static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView statusView;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.app_icon);
            titleView = itemView.findViewById(R.id.app_title);
            statusView = itemView.findViewById(R.id.app_status);
        }
    }
}
