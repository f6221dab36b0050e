/*
 * Runs the avatar (imageType 1) or cover (imageType 2) change flow from a fragment with no view. A
 * static entry adds or reuses the fragment, and a child dialog picks camera or gallery.
 * onActivityResult hands the picked Uri to ImageProcessWorker. While started, the fragment takes
 * the processed image from the EventBus and either posts an upload action with a progress
 * notification or sets the file on the session user. imageType ties these steps together and is
 * reset to 0 when the upload finishes or fails.
 */
package com.quabezo.ui.fragment.headless;

import events.UserChangedEvent;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import images.ImageRetrievedEvent;

import com.quabezo.R;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.FlurryAction;
import com.quabezo.ui.fragment.AbstractFragment;
import com.quabezo.ui.service.ImageProcessWorker;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.core.ads.interstitial.delegates.EasyBackgroundInterstitialDelegate;
import com.gardenor.util.resource.ImageIntentInfo;
import com.gardenor.util.resource.ImageUtil;

import app.util.NotificationChannelHelper;

import java.io.File;

import session.SessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import deeplink.Navigator;

public class ChangeUserImageFragment extends AbstractFragment {

    /**
     * onActivityResult compares against these two codes to tell camera results from gallery
     * results; both come from Navigator.nextUniqueId, like the other fragments' codes.
     */
    private static final int cameraRequestCode = Navigator.nextUniqueId();
    private static final int galleryRequestCode = Navigator.nextUniqueId();

    private NotificationManager notificationManager;
    private int imageType;
    /**
     * This Uri is passed to the camera as EXTRA_OUTPUT, and camera results are read from it rather
     * than from the result intent; it is saved with the instance state so a result arriving after
     * recreation still finds it.
     */
    private Uri cameraUri;

    /**
     * A first call adds the fragment with imageType in its "taskId" argument, and onAttach then
     * shows the dialog. Later calls find the fragment by tag, where onAttach will not run again,
     * so they set imageType and show the dialog directly.
     */
    private static void showWithTask(FragmentManager fragmentManager, int imageType) {
        ChangeUserImageFragment task = (ChangeUserImageFragment) fragmentManager.findFragmentByTag("ChangeUserImageFragment");
        if (task == null) {
            task = new ChangeUserImageFragment();
            Bundle args = new Bundle();
            args.putInt("taskId", imageType);
            task.setArguments(args);
            fragmentManager.beginTransaction().add(task, "ChangeUserImageFragment").commit();
        } else {
            task.imageType = imageType;
            task.showChoiceDialog();
        }
    }

    /**
     * Does nothing when ImageUtil gives no camera intent, leaving cameraUri unchanged; otherwise
     * the EXTRA_OUTPUT Uri is stored before launching so onActivityResult knows where the photo
     * went.
     */
    private void launchCamera() {
        EasyBackgroundInterstitialDelegate.ignoreNextInterstitial();
        ImageIntentInfo intentInfo = ImageUtil.getCameraIntent(requireContext());
        if (intentInfo != null) {
            Intent intent = intentInfo.getIntent();
            cameraUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            startActivityForResult(intent, cameraRequestCode);
        }
    }

    private void launchGallery() {
        EasyBackgroundInterstitialDelegate.ignoreNextInterstitial();
        ImageIntentInfo intentInfo = ImageUtil.getGalleryIntent();
        startActivityForResult(intentInfo.getIntent(), galleryRequestCode);
    }

    public static void showAvatarSelector(FragmentManager fm) {
        showWithTask(fm, 1);
    }

    public static void showCoverSelector(FragmentManager fm) {
        showWithTask(fm, 2);
    }

    /**
     * The dialog goes to the child fragment manager because ImageSelectionDialogFragment reaches
     * back to this fragment through getParentFragment(); the cast there depends on it.
     */
    private void showChoiceDialog() {
        FlurryAction action = (imageType == 1) ? FlurryAction.AVATAR : FlurryAction.BACKGROUND;
        new TagEvent("profile", "change", action.toString().toLowerCase()).post();
        ImageSelectionDialogFragment fragment = ImageSelectionDialogFragment.newInstance(imageType);
        fragment.show(getChildFragmentManager(), null);
    }

    /**
     * The item index picks the source: 0 launches the camera and any other index the gallery, so
     * the order of R.array.image_choices must match. The "taskId" argument only chooses the
     * analytics label, "Photo" for 1 and "Cover" otherwise.
     */
    public static class ImageSelectionDialogFragment extends AppCompatDialogFragment {

        public static ImageSelectionDialogFragment newInstance(int imageType) {
            Bundle args = new Bundle();
            args.putInt("taskId", imageType);
            ImageSelectionDialogFragment f = new ImageSelectionDialogFragment();
            f.setArguments(args);
            return f;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getContext())
                    .setItems(R.array.image_choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ChangeUserImageFragment myTarget = (ChangeUserImageFragment) getParentFragment();
                            if (which == 0) {
                                myTarget.launchCamera();
                            } else {
                                myTarget.launchGallery();
                            }
                            String cat = "";
                            if (getArguments().getInt("taskId") == 1) {
                                cat = "Photo";
                            } else {
                                cat = "Cover";
                            }
                            TagManager.ga().event(Category.CRM, "Profil").label(cat).tag();
                            dismiss();
                        }
                    }).create();
        }
    }

    /**
     * The title is always the upload title, and the given string resource becomes both text and
     * ticker. A negative progress builds an error notification; for example, onUploadError passes
     * -1 with autoCancel true and gets category "err". Any value from 0 up sets a progress bar and
     * category "progress", the category only from API 22 on.
     */
    public Notification buildProgressNotification(@StringRes int title, int progress, boolean autoCancel) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(requireContext(), NotificationChannelHelper.getChannelId(requireContext(), "general_channel_id"))
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(getString(R.string.upload_title))
                .setContentText(getString(title))
                .setTicker(getString(title))
                .setAutoCancel(autoCancel);

        // A negative progress marks an error notification
        boolean error = true;
        if (progress >= 0) {
            builder.setProgress(progress, 100, true);
            error = false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            final String CATEGORY_PROGRESS = "progress";
            final String CATEGORY_ERROR = "err";
            builder.setCategory(error ? CATEGORY_ERROR : CATEGORY_PROGRESS);
        }

        return builder.build();
    }

    /**
     * Cancelled results and unknown request codes are ignored. Source 1 (camera) uses cameraUri
     * and source 0 (gallery) uses the Uri in the result intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            int source = -1;

            // Which source ?
            if (requestCode == cameraRequestCode) {
                source = 1;
            } else if (requestCode == galleryRequestCode) {
                source = 0;
            }

            // Worker input always asks for JPEG. The avatar is capped by maxSize 600 with
            // maxFileSize left at Long.MAX_VALUE, while the cover is capped by maxFileSize
            // 20000000 with maxSize left at Integer.MAX_VALUE.
            if (source != -1) {
                // Start background work
                Data input = new Data.Builder()
                        .putString("compressFormat", Bitmap.CompressFormat.JPEG.name())
                        .putInt("maxSize", imageType == 1 ? 600 : Integer.MAX_VALUE)
                        .putLong("maxFileSize", imageType == 1 ? Long.MAX_VALUE : 20000000L)
                        .putString("url", (source == 1 ? cameraUri : data.getData()).toString())
                        .build();
                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ImageProcessWorker.class)
                        .setInputData(input)
                        .build();
                WorkManager.getInstance(requireContext()).enqueue(request);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // "taskId" is removed once read, so a later attach of this fragment, including after
        // recreation, does not reopen the choice dialog.
        if (getArguments() != null && getArguments().containsKey("taskId")) {
            imageType = getArguments().getInt("taskId");
            getArguments().remove("taskId");

            showChoiceDialog();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a saved value, getInt falls back to the imageType that onAttach may already have
        // set.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
            imageType = savedInstanceState.getInt("imageType", imageType);
        }
    }

    /**
     * Missing or unreadable files are ignored. For an upload, the avatar uses action type 34 with
     * notification id 0 and the cover uses type 35 with id 1; onUploadError maps screens 34 and 35
     * back to the same ids. Otherwise the file is only set on the session user, if there is one.
     */
    @Subscribe
    final public void onImageRetrieved(ImageRetrievedEvent event) {
        File imageFile = event.getFile();
        if (imageFile.exists() && imageFile.canRead()) {
            if (event.isUpload()) {
                @StringRes int message;
                int type, notifId;

                // Avatar or cover ?
                if (imageType == 1) {
                    type = 34;
                    notifId = 0;
                    message = R.string.upload_avatar;
                } else {
                    type = 35;
                    notifId = 1;
                    message = R.string.upload_cover;
                }

                // Upload the file
                notificationManager.notify(notifId, buildProgressNotification(message, 0, false));
                EventBus.getDefault().post(new JVActionEvent.Builder(type).data(imageFile).build());
            } else {
                /* We update user */
                User user = SessionManager.getInstance().getSession().getUser();
                if (user != null) {
                    if (imageType == 1) {
                        user.setAvatarFile(imageFile);
                    } else {
                        user.setCoverFile(imageFile);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
        outState.putInt("imageType", imageType);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Receives every User posted on the bus, so the imageType > 0 check lets only a pending change
     * react, and resetting it to 0 stops later User posts from repeating this. The finished
     * notification reuses the progress id and is then cancelled. A sticky UserChangedEvent stays
     * available to subscribers that register later.
     */
    @Subscribe
    final public void onUploadDone(User user) {
        if (imageType > 0) {
            switch (imageType) {
                case 1:
                    notificationManager.notify(0, buildProgressNotification(R.string.upload_avatar_finished, 100, false));
                    notificationManager.cancel(0);
                    break;

                case 2:
                    notificationManager.notify(1, buildProgressNotification(R.string.upload_cover_finished, 100, false));
                    notificationManager.cancel(1);
                    break;
            }

            imageType = 0;
            EventBus.getDefault().post(new ImageUploadDoneEvent(user));
            EventBus.getDefault().postSticky(new UserChangedEvent());
        }
    }

    /**
     * Only errors whose action screen is 34 or 35 count as upload failures. The error notification
     * replaces the progress one with the same id, and imageType is cleared so a later User post is
     * not taken as success.
     */
    @Subscribe
    final public void onUploadError(ErrorEvent event) {
        if (event.getActionEvent().getScreen() == 34 || event.getActionEvent().getScreen() == 35) {
            int notificationId = (event.getActionEvent().getScreen() == 34) ? 0 : 1;
            notificationManager.notify(notificationId, buildProgressNotification(R.string.upload_error, -1, true));
            imageType = 0;
        }
    }

    public static class ImageUploadDoneEvent {
        private User user;

        ImageUploadDoneEvent(User user) {
            this.user = user;
        }

        public User getUser() {
            return user;
        }
    }
}
