/*
 * Shows an image-choice captcha in an alert dialog and reports the user's pick over the EventBus.
 * Building the dialog posts an action event with code 38 carrying a configured image count. The
 * fragment is registered on the bus between onStart and onStop and waits for a CaptchaSession.
 * That session drives one clickable image per value, each loaded from a URL built from its index
 * and the session id. A shared counting callback reveals the content and enables Cancel once every
 * image has loaded or failed. Tapping an image records selectedIndex and enables OK, which posts a
 * CaptchaSelectedEvent, while an ErrorEvent for code 38 shows a toast and closes the dialog.
 */
package com.quabezo.ui.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.quabezo.R;
import com.quabezo.models.api.captcha.CaptchaSession;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;

import app.support.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.data2.ApiFactory;

import com.squareup.picasso.Callback;

public class CaptchaDialogFragment extends DialogFragment {
    private View contentView;
    private LinearLayout captchaImagesLayout;
    private View progressBar;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private CaptchaSession session;
    /**
     * One frame per image, in the order of the session's image values, so array index, URL path
     * segment and selectedIndex all refer to the same image.
     */
    private FrameLayout[] imageLayouts;
    /**
     * -1 means nothing picked yet; OK stays disabled until a tap sets it to a valid index.
     */
    private int selectedIndex = -1;
    /**
     * Kept as a field so that a dialog stopped and restarted after the images finished still gets
     * Cancel enabled again in onStart.
     */
    private boolean allImagesReported;

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop limits session and error delivery to the
        // period in which the dialog is started.
        EventBus.getDefault().register(this);

        // super.onStart() has shown the dialog, so its buttons can be looked up here; their
        // enabled states are rebuilt from fields rather than kept on the old button objects.
        AlertDialog dlg = (AlertDialog) getDialog();
        if (dlg != null) {
            positiveButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setEnabled(selectedIndex != -1);

            negativeButton = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setEnabled(allImagesReported);
        }

    }

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_captcha, null);
        contentView = view.findViewById(R.id.content);
        progressBar = view.findViewById(R.id.progress_bar);
        messageView = (TextView) view.findViewById(R.id.message);
        captchaImagesLayout = (LinearLayout) view.findViewById(R.id.captcha_images);

        // The reply to this request arrives later through onCaptchaEstablished or onError, both
        // matched by the same code 38.
        EventBus.getDefault().post(new JVActionEvent.Builder(38).data(getResources().getInteger(R.integer.nb_captcha)).build());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.captcha_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // selectedIndex is at least 0 here, because OK is enabled only from an
                        // image click.
                        EventBus.getDefault().post(new CaptchaSelectedEvent(session, selectedIndex));
                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }


    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onCaptchaEstablished(CaptchaSession session) {
        this.session = session;
        messageView.setText(session.getImageName());

        showImages(session);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onError(ErrorEvent event) {
        // Only failures of the request posted in onCreateDialog close this dialog; errors for
        // other actions are ignored.
        if (event.getActionEvent().getScreen() == 38) {
            Toast.makeText(getActivity(), R.string.captcha_error, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    private void showImages(CaptchaSession session) {
        int nbImages = session.getImageValues().size();

        // Shows the content once every image has either loaded or failed
        CountingCallback callback = new CountingCallback(nbImages) {
            @Override
            protected void onAllComplete() {
                allImagesReported = true;
                progressBar.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                // negativeButton is still null if this runs before onStart has found the button;
                // allImagesReported makes the next onStart enable it instead.
                if (negativeButton != null) {
                    negativeButton.setEnabled(true);
                }
            }
        };

        int captchaImageSize = getResources().getDimensionPixelSize(R.dimen.captcha_image_size);
        int captchaImagePadding = getResources().getDimensionPixelOffset(R.dimen.spacing_10);
        imageLayouts = new FrameLayout[nbImages];

        for (int i = 0; i < nbImages; i++) {
            FrameLayout layout = new FrameLayout(getActivity());
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(captchaImageSize, captchaImageSize));
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = index;
                    updateSelection();
                    positiveButton.setEnabled(true);
                }
            });

            layout.addView(imageView);
            imageLayouts[i] = layout;
            captchaImagesLayout.addView(layout);

            // The image URL is the API base plus the captcha path, then the index as a path
            // segment and the session id as a query parameter, e.g. image 2 ends in
            // /2?session=<id>.
            Uri uri = Uri.parse(ApiFactory.getApiVersionUrl() + getString(R.string.captcha_image_path))
                    .buildUpon()
                    .appendPath(Integer.toString(i))
                    .appendQueryParameter("session", session.getSessionId())
                    .build();
            // The bitmap is decoded smaller than its view by the padding on both sides; a 100 px
            // view with 10 px padding loads 80×80, and CENTER scaling leaves a 10 px margin around
            // it.
            int imageMinSize = captchaImageSize - captchaImagePadding * 2;
            ImageLoader.with(getContext())
                    .load(uri)
                    .enableNoFade().disablePlaceholder()
                    .resize(imageMinSize, imageMinSize)
                    .setConfig(Bitmap.Config.ARGB_8888)
                    .setListener(callback)
                    .into(imageView);
        }
    }

    private void updateSelection() {
        for (int i = 0; i < imageLayouts.length; i++) {
            FrameLayout layout = imageLayouts[i];
            if (i == selectedIndex) {
                // Only the selected frame gets the translucent overlay; every other frame is
                // cleared, so a new tap moves the highlight.
                layout.setForeground(ContextCompat.getDrawable(getActivity(), R.color.black_20_percent));
            } else {
                layout.setForeground(null);
            }
        }
    }

    private abstract static class CountingCallback implements Callback {
        private int remaining;

        public CountingCallback(int nb) {
            this.remaining = nb;
        }

        @Override
        public void onSuccess() {
            countDown();
        }

        @Override
        public void onError(Exception e) {
            countDown();
        }

        /**
         * synchronized plus the zero guard make onAllComplete fire exactly once, even if more
         * callbacks arrive than the count given.
         */
        private synchronized void countDown() {
            if (remaining <= 0) {
                return;
            }

            remaining--;
            if (remaining == 0) {
                onAllComplete();
            }
        }

        protected abstract void onAllComplete();
    }

    /**
     * Carries the session the images came from and the chosen position, which matches the index
     * used in that image's URL.
     */
    public static class CaptchaSelectedEvent {
        private CaptchaSession session;
        private int selectedIndex;

        public CaptchaSelectedEvent(CaptchaSession session, int selectedIndex) {
            this.session = session;
            this.selectedIndex = selectedIndex;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public CaptchaSession getSession() {
            return session;
        }
    }
}
