/*
 * Checks that the generated PlayerFragmentBinding shows PlayerVM state in its views and sends a
 * control click back into that instance. The binding is inflated in a Robolectric activity, then
 * given the PlayerVM and the activity as lifecycle owner. A mode switch and a title change,
 * applied by idling the main looper, must show up as text and visibility. Switching from
 * "dedicated" to "embed" swaps which of the play/pause and muted buttons is visible.
 */
package com.gardenor.core.playerwrapper.databinding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.gardenor.core.player.vm.PlayerVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerFragmentBindingTest {

    @Test
    public void thePlayerViewsFollowItsViewModel() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // The theme is set before inflate so that the inflated views resolve their style
        // attributes from it.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        PlayerVM vm = new PlayerVM(activity.getApplication());
        PlayerFragmentBinding binding = PlayerFragmentBinding.inflate(activity.getLayoutInflater());
        binding.setVm(vm);
        // Without a lifecycle owner the binding does not observe LiveData values, so the later
        // setValue on the title would never reach the TextView.
        binding.setLifecycleOwner(activity);
        activity.setContentView(binding.getRoot());

        vm.switchMode("dedicated");
        vm.getTitle().setValue("Trailer");
        // Data binding applies LiveData changes in a rebind posted to the main thread, so the
        // looper is idled before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Trailer", binding.title.getText().toString());
        assertEquals(View.VISIBLE, binding.playPause.getVisibility());
        assertEquals(View.VISIBLE, binding.playerControls.getRoot().getVisibility());
        assertEquals(View.GONE, binding.mutedButton.getVisibility());

        // A click goes through the binding to the view model
        boolean muted = vm.getMutedEvent().getValue();
        binding.playerControls.controlsMute.performClick();
        assertEquals(!muted, vm.getMutedEvent().getValue());

        vm.switchMode("embed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, binding.playPause.getVisibility());
        assertEquals(View.VISIBLE, binding.mutedButton.getVisibility());
    }
}
