/*
 * Shows a horizontally scrolling grid of the configured smileys plus delete and space keys; every
 * key posts a KeyboardEvent on the default EventBus, which AddUserContentFragment turns into text
 * edits. Holding a smiley shows a larger preview dialog that closes when the finger is lifted.
 * ShowSmileyDialogFragment renders that preview from the Smiley in its arguments.
 */
package com.quabezo.ui.fragment.usercontent;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.config.Smiley;
import com.quabezo.ui.fragment.AbstractFragment;

import app.support.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SmileyKeyboardFragment extends AbstractFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_smiley_keyboard, container, false);
        RecyclerView list = root.findViewById(R.id.list);
        // With a horizontal GridLayoutManager the span count of 3 gives three rows that scroll
        // sideways.
        list.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.HORIZONTAL, false));
        list.setAdapter(new SmileyAdapter());
        root.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.TYPE_BACKSPACE));
            }
        });
        root.findViewById(R.id.space_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.TYPE_SPACE));
            }
        });
        return root;
    }

    /**
     * Passes each touch to the view first so normal clicks still work, and feeds a GestureDetector
     * to catch long presses.
     */
    private static class DisplayPreviewTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        private GestureDetector gestureDetector;
        private Smiley smiley;
        private FragmentManager fragmentManager;
        private boolean longPressed;

        DisplayPreviewTouchListener(Context context, FragmentManager fragmentManager, Smiley smiley) {
            this.fragmentManager = fragmentManager;
            // The application context keeps the detector from holding on to the activity.
            gestureDetector = new GestureDetector(context.getApplicationContext(), this);
            this.smiley = smiley;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Remembers the long press so the following finger lift closes the preview.
            longPressed = true;
            ShowSmileyDialogFragment.newInstance(smiley).show(fragmentManager, "smiley");
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consummed = v.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
                longPressed = false;
                // Looks the dialog up by the same "smiley" tag used in onLongPress.
                DialogFragment dialog = (ShowSmileyDialogFragment) fragmentManager.findFragmentByTag("smiley");
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The lift that ends a long press is consumed and not passed to the gesture
                // detector.
                return true;
            } else {
                gestureDetector.onTouchEvent(event);
                return consummed;
            }
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image);
        }
    }

    private class SmileyAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Smiley> smileys;
        private LayoutInflater inflater;
        private final int imageSize;

        SmileyAdapter() {
            inflater = LayoutInflater.from(getContext());
            // The smiley list is read once, when the adapter is created.
            smileys = Config.getAllSmileys();
            imageSize = getResources().getDimensionPixelSize(R.dimen.smiley_image_size);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.cell_smiley, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final Smiley smiley = smileys.get(position);
            ImageLoader.with(getContext()).loadString(smiley.getUrl())
                    .resize(imageSize, 0)
                    .scaleType(ImageView.ScaleType.CENTER_INSIDE)
                    .into(holder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Smiley events carry the code that the receiver inserts into the text.
                    EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.TYPE_SMILEY, smiley.getCode()));
                }
            });
            // A new listener is set on each bind so the long-press preview matches the smiley now
            // in this cell.
            holder.itemView.setOnTouchListener(new DisplayPreviewTouchListener(getActivity(), getChildFragmentManager(), smiley));
        }

        @Override
        public int getItemCount() {
            return smileys.size();
        }
    }

    public static class KeyboardEvent {
        static final int TYPE_SPACE = 2;
        static final int TYPE_BACKSPACE = 1;
        private static final int TYPE_SMILEY = 0;
        /**
         * Set only for smiley events; space and backspace events leave it null.
         */
        private String code;
        private int type;

        KeyboardEvent(int type) {
            this.type = type;
        }

        KeyboardEvent(int type, @NonNull String code) {
            this.type = type;
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public int getType() {
            return type;
        }
    }

    public static class ShowSmileyDialogFragment extends DialogFragment {

        public static ShowSmileyDialogFragment newInstance(Smiley smiley) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("smiley", smiley);
            ShowSmileyDialogFragment dialog = new ShowSmileyDialogFragment();
            dialog.setArguments(arguments);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            int size = getResources().getDimensionPixelSize(R.dimen.smiley_image_double_size);
            Smiley smiley = getArguments().getParcelable("smiley");
            // Without a smiley there is nothing to show, so the fragment dismisses itself and
            // returns the default dialog.
            if (smiley == null) {
                this.dismiss();
                return super.onCreateDialog(savedInstanceState);
            }
            ImageLoader.with(getContext())
                    .loadString(smiley.getUrl())
                    .resize(0, size)
                    .onlyScaleDown()
                    .scaleType(ImageView.ScaleType.CENTER_INSIDE)
                    .into(imageView);

            return new AlertDialog.Builder(getActivity())
                    .setView(imageView)
                    .create();
        }

        @Override
        public void onStart() {
            super.onStart();
            if (getDialog() != null && getDialog().getWindow() != null) {
                // A transparent background and wrap-content size leave only the enlarged image
                // visible.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
