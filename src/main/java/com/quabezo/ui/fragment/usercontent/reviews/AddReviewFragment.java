/*
 * Screen for writing a review of a game. The user picks a machine, a note on a seekbar, whether to
 * add the review to their profile, and the review text. send() checks these through dialogs. A
 * missing machine shows a warning. A zero note shows a warning whose continue button posts
 * NextStepEvent. Otherwise a confirmation dialog appears, and confirming posts SaveReviewEvent.
 * The dialogs report back only through EventBus events that the @Subscribe methods here handle.
 * saveReview posts the action event, and a Review received later becomes the activity result. The
 * note, machine and checkbox state are saved and restored across recreation.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.review.AbstractReview;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.fragment.usercontent.AddUserContentFragment;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.util.screen.ScreenUtil;
import com.gardenor.util.view.TextViewUtil;

import app.support.BatchTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddReviewFragment extends AddUserContentFragment {

    /**
     * Filled by showMachineTitle whenever a machine is known.
     */
    private TextView selectMachineTitle;

    /**
     * A machine id kept as a string. Null or empty means none chosen, which send() checks. It is
     * passed to Integer.parseInt before display, so it must be numeric.
     */
    private String selectedMachine;
    /**
     * Mirrors the seekbar progress. A value of 0 triggers the zero-note warning.
     */
    private int note;
    private boolean addToProfile;

    /**
     * Adds the allowed machine ids and an optional preselected machine string to the base
     * arguments for the game.
     */
    public static Bundle newArguments(Game game, int[] possibleMachines, String machine) {
        Bundle b = AddUserContentFragment.createArguments(game);
        b.putIntArray("possibleMachines", possibleMachines);
        b.putString("machine", machine);
        return b;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_review;
    }

    @Override
    protected int getMinLengthMessageRes() {
        return R.string.review_text_not_long_enough;
    }

    @Override
    protected int getSendButtonLabelRes() {
        return R.string.add_review_save;
    }

    @Override
    protected int getMaxLength() {
        return 150;
    }

    private void onSelectMachineClicked(View v) {
        showSelectMachineDialog();
    }

    private void onAddToProfileChanged(CompoundButton buttonView, boolean checked) {
        addToProfile = checked;
    }

    private void showSelectMachineDialog() {
        Bundle args = new Bundle();
        // Passes the same allowed machines array on to the picker dialog.
        args.putIntArray("possibleMachines", getArguments().getIntArray("possibleMachines"));
        SelectMachineFragment f = new SelectMachineFragment();
        f.setArguments(args);
        f.show(getChildFragmentManager(), null);
    }

    private void showMachineTitle(int machineId) {
        selectMachineTitle.setText(Config.getMachineName(machineId));
        selectMachineTitle.setSelected(true);
    }

    @Override
    protected void send() {
        // The machine is checked first, so a missing machine is reported even when the note is
        // also 0.
        if (TextUtils.isEmpty(selectedMachine)) {
            NeedsMachineDialogFragment f = new NeedsMachineDialogFragment();
            f.show(getChildFragmentManager(), null);
        } else if (note == 0) {
            ZeroNoteDialogFragment f = new ZeroNoteDialogFragment();
            f.show(getChildFragmentManager(), null);
        } else {
            SaveReviewDialogFragment f = new SaveReviewDialogFragment();
            f.show(getChildFragmentManager(), null);
        }
    }

    @Override
    protected void setupContent() {
        TagManager.ga().screen("Game_Rate").customDimens(getGame().customDimens()).tag();

        BatchTracker.INSTANCE.trackPageVisit("Game_Rate");
    }

    /**
     * Reached when the user picks continue on the zero-note warning. A zero note still goes
     * through the same confirmation step.
     */
    @Subscribe
    public final void goToNext(NextStepEvent e) {
        SaveReviewDialogFragment f = new SaveReviewDialogFragment();
        f.show(getChildFragmentManager(), null);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        final int[] possibleMachines = getArguments().getIntArray("possibleMachines");
        // The picker opens only when there are two or more machines. A single-entry or empty array
        // clears the listener, and a null array leaves the block as it was inflated.
        if (possibleMachines != null) {
            ViewGroup block = (ViewGroup) v.findViewById(R.id.select_machine_block);
            block.setOnClickListener(possibleMachines.length <= 1 ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectMachineClicked(v);
                }
            });
        }


        selectMachineTitle = (TextView) v.findViewById(R.id.select_machine_title);

        CompoundButton cb = (CheckBox) v.findViewById(R.id.checkbox_add_to_profile);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAddToProfileChanged(buttonView, isChecked);
            }
        });

        final TextView noteView = (TextView) v.findViewById(R.id.note);
        ViewGroup noteContainer = (ViewGroup) v.findViewById(R.id.note_text_container);
        SeekBar seekbar = (SeekBar) v.findViewById(R.id.seekbar);

        int screenWidth = ScreenUtil.getScreenWidth(getActivity());

        int contentPadding = getResources().getDimensionPixelOffset(R.dimen.spacing_16);
        final int thumbPadding = getResources().getDimensionPixelOffset(R.dimen.add_review_thumb_padding);

        // Width of the track between the thumb paddings. For example, a screen of 1080 with
        // padding 48 and thumb padding 24 gives 1080 - 96 - 48 = 936.
        int realWidth = screenWidth - 2 * contentPadding - 2 * thumbPadding;

        final int step = 20;
        final int thumbCount = 5;

        // Horizontal positions of the note labels under the seekbar
        int[] marks = new int[thumbCount];
        for (int i = 0; i < marks.length; i++) {
            // Integer division happens before the multiply. With realWidth 936 the spacing is 234,
            // so the marks are 24, 258, 492, 726 and 960.
            marks[i] = thumbPadding + realWidth / (thumbCount - 1) * i;
        }

        for (int i = 0; i < thumbCount; i++) {
            // Labels go from 0 to step in equal parts: 0, 5, 10, 15 and 20. noteContainer needs at
            // least thumbCount children.
            int label = i * step / (thumbCount - 1);
            TextView note = (TextView) noteContainer.getChildAt(i);
            note.setText(getString(R.string.review_note, label));
            int width = TextViewUtil.measureTextWidth(note);

            // Centres each label under its mark. A label 40 wide at mark 258 gets a left margin of
            // 238.
            int position = marks[i] - width / 2;

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) note.getLayoutParams();
            mlp.leftMargin = position;
            note.setLayoutParams(mlp);
        }

        // This listener is registered before the state restore below, so setProgress(note) there
        // also runs it and refreshes noteView.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                note = progress;
                noteView.setText(getString(R.string.review_note, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // On first creation the machine comes from the arguments. After recreation every field
        // comes from the saved state instead.
        if (savedInstanceState == null) {
            selectedMachine = getArguments().getString("machine");

            if (!TextUtils.isEmpty(selectedMachine)) {
                showMachineTitle(Integer.parseInt(selectedMachine));
            }
        } else {

            // The field is restored before the checkbox is set, so the two agree whether or not
            // the checked listener fires.
            addToProfile = savedInstanceState.getBoolean("addToProfile");
            cb.setChecked(addToProfile);

            note = savedInstanceState.getInt("note");
            seekbar.setProgress(note);

            String machine = savedInstanceState.getString("machine");
            selectedMachine = machine;
            if (!TextUtils.isEmpty(machine)) {
                showMachineTitle(Integer.parseInt(machine));
            }
        }

        return v;
    }

    @Subscribe
    public final void onMachineSelected(MachineSelectedEvent e) {
        // The event carries the chosen entry of possibleMachines, not its list position. It is
        // stored as a string to match the parse in showMachineTitle.
        selectedMachine = Integer.toString(e.machineIndex);
        showMachineTitle(e.machineIndex);
    }

    @Subscribe
    public final void onReviewAdded(Review review) {
        // Stamps the game id on the review, returns both as a RESULT_OK result and finishes. The
        // analytics event after finish() still runs in this call.
        int gameId = getGame().getId();
        review.setGameId(gameId);

        Intent i = new Intent();
        i.putExtra("beanId", gameId);
        i.putExtra("review", review);
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();

        TagManager.ga().event(Category.CRM, "Rate").label(getGame().getTitle()).tag();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreateView.
        outState.putBoolean("addToProfile", addToProfile);
        outState.putInt("note", note);
        outState.putString("machine", selectedMachine);
    }

    @Subscribe
    public final void saveReview(SaveReviewEvent e) {
        // progressBar comes from the base class and may be null.
        View load = progressBar;
        if (load != null) {
            load.setVisibility(View.VISIBLE);
        }

        Bundle b = new Bundle(3);
        b.putInt("beanId", getGame().getId());
        b.putString("artifact", "addReview");
        // The body takes the checkbox, note and text as they are at confirmation time.
        b.putParcelable("review", new AbstractReview.Body(addToProfile, note, textInput.getText().toString()));
        // Builder code 14 is shared with the reviews list event, and the selected machine string
        // is attached to it.
        JVActionEvent event = new JVActionEvent.Builder(14).data(b).selectedMachine(selectedMachine).build();
        EventBus.getDefault().post(event);
    }

    public static final class MachineSelectedEvent {

        /**
         * The chosen machine id, read directly by onMachineSelected. The constructor is private,
         * so only the picker below creates this event.
         */
        private final int machineIndex;

        private MachineSelectedEvent(int machineIndex) {
            this.machineIndex = machineIndex;
        }

    }

    /**
     * A signal with no payload, posted by the zero-note dialog's continue button.
     */
    public static class NextStepEvent {}

    public static class NeedsMachineDialogFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.warning)
                    .setMessage(R.string.review_no_machine)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onOkClicked(dialog, which);
                        }
                    })
                    .create();
        }

        /**
         * Only closes the dialog. The user stays on the form to pick a machine.
         */
        private void onOkClicked(DialogInterface dialog, int which) {
            dismiss();
        }

    }

    public static class ZeroNoteDialogFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.warning)
                    .setMessage(R.string.review_with_zero)
                    .setNegativeButton(R.string.modify_review, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onModifyClicked(dialog, which);
                        }
                    })
                    .setPositiveButton(R.string.add_review_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onContinueClicked(dialog, which);
                        }
                    })
                    .create();
        }

        private void onModifyClicked(DialogInterface dialog, int which) {
            dismiss();
        }

        /**
         * Posts before dismissing. goToNext then opens the confirmation dialog.
         */
        private void onContinueClicked(DialogInterface dialog, int which) {
            EventBus.getDefault().post(new NextStepEvent());
            dismiss();
        }

    }

    /**
     * A signal with no payload, posted on confirmation and handled by saveReview.
     */
    public static class SaveReviewEvent {}

    public static class SaveReviewDialogFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.validation_title)
                    .setMessage(R.string.validation_message)
                    .setNegativeButton(R.string.modify_review, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onModifyClicked(dialog, which);
                        }
                    })
                    .setPositiveButton(R.string.validation_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onConfirmClicked(dialog, which);
                        }
                    })
                    .create();
        }

        private void onModifyClicked(DialogInterface dialog, int which) {
            dismiss();
        }

        /**
         * Posts before dismissing. saveReview then builds and sends the review event.
         */
        private void onConfirmClicked(DialogInterface dialog, int which) {
            EventBus.getDefault().post(new SaveReviewEvent());
            dismiss();
        }

    }

    public static class SelectMachineFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // The array must be present. The only caller opens this dialog when the argument array
            // is non-null and has two or more entries.
            final int[] possibleMachines = getArguments().getIntArray("possibleMachines");
            String[] machines = new String[possibleMachines.length];
            for (int i = 0; i < possibleMachines.length; i++) {
                machines[i] = Config.getMachineName(possibleMachines[i]);
            }
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                    .setItems(machines, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onMachineChosen(possibleMachines, dialog, which);
                        }
                    });

            return b.create();
        }

        private void onMachineChosen(int[] possibleMachines, DialogInterface dialog, int which) {
            // which is the list position. It is mapped back to the machine id before posting.
            EventBus.getDefault().post(new MachineSelectedEvent(possibleMachines[which]));
            dismiss();
        }

    }

}
