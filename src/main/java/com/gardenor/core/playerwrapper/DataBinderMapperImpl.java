/*
 * Maps this package's layout resources to their binding classes. getDataBinder first turns a
 * resource id into a small local code through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root
 * view's tag against the one tag that layout allows before it builds the binding. getLayoutId
 * works the other way, from such a tag back to the resource id, and convertBrIdToString turns BR
 * ids into names.
 */
package com.gardenor.core.playerwrapper;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.gardenor.core.playerwrapper.databinding.ChoiceFragmentBindingImpl;
import com.gardenor.core.playerwrapper.databinding.ExoplayerViewBindingImpl;
import com.gardenor.core.playerwrapper.databinding.PlayerBarViewBindingImpl;
import com.gardenor.core.playerwrapper.databinding.PlayerControlsBindingImpl;
import com.gardenor.core.playerwrapper.databinding.PlayerFragmentBindingImpl;
import com.gardenor.core.playerwrapper.databinding.PlayerPostRollPreviewBindingImpl;
import com.gardenor.core.playerwrapper.databinding.PlayerVideoListBindingImpl;
import com.gardenor.core.playerwrapper.databinding.PopupChoiceBindingImpl;
import com.gardenor.core.playerwrapper.databinding.VideoListItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local codes start at 1 because SparseIntArray.get yields 0 for a missing key, so 0 can mean
   * the layout is not one of these nine.
   */
  private static final int LAYOUT_CHOICEFRAGMENT = 1;

  private static final int LAYOUT_EXOPLAYERVIEW = 2;

  private static final int LAYOUT_PLAYERBARVIEW = 3;

  private static final int LAYOUT_PLAYERCONTROLS = 4;

  private static final int LAYOUT_PLAYERFRAGMENT = 5;

  private static final int LAYOUT_PLAYERPOSTROLLPREVIEW = 6;

  private static final int LAYOUT_PLAYERVIDEOLIST = 7;

  private static final int LAYOUT_POPUPCHOICE = 8;

  private static final int LAYOUT_VIDEOLISTITEM = 9;

  /**
   * Sized for the nine layouts registered in the static block below; it is filled once at class
   * load and only read afterwards.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.choice_fragment, LAYOUT_CHOICEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.exoplayer_view, LAYOUT_EXOPLAYERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_bar_view, LAYOUT_PLAYERBARVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_controls, LAYOUT_PLAYERCONTROLS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_fragment, LAYOUT_PLAYERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_post_roll_preview, LAYOUT_PLAYERPOSTROLLPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_video_list, LAYOUT_PLAYERVIDEOLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_choice, LAYOUT_POPUPCHOICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_list_item, LAYOUT_VIDEOLISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id from another module or an unlisted layout comes back as 0 and falls through to the
    // null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before the switch, so a known layout whose root has no tag throws
      // before any tag comparison runs.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts one exact tag: for example, R.layout.player_controls maps to 4, and only
      // a root tagged layout/player_controls_0 yields a PlayerControlsBindingImpl, while any other
      // tag throws.
      switch(localizedLayoutId) {
        case  LAYOUT_CHOICEFRAGMENT: {
          if("layout/choice_fragment_0".equals(tag)) {
            return new ChoiceFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for choice_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_EXOPLAYERVIEW: {
          if("layout/exoplayer_view_0".equals(tag)) {
            return new ExoplayerViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for exoplayer_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERBARVIEW: {
          if("layout/player_bar_view_0".equals(tag)) {
            return new PlayerBarViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_bar_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERCONTROLS: {
          if("layout/player_controls_0".equals(tag)) {
            return new PlayerControlsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_controls is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERFRAGMENT: {
          if("layout/player_fragment_0".equals(tag)) {
            return new PlayerFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERPOSTROLLPREVIEW: {
          if("layout/player_post_roll_preview_0".equals(tag)) {
            return new PlayerPostRollPreviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_post_roll_preview is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERVIDEOLIST: {
          if("layout/player_video_list_0".equals(tag)) {
            return new PlayerVideoListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_video_list is invalid. Received: " + tag);
        }
        case  LAYOUT_POPUPCHOICE: {
          if("layout/popup_choice_0".equals(tag)) {
            return new PopupChoiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for popup_choice is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOLISTITEM: {
          if("layout/video_list_item_0".equals(tag)) {
            return new VideoListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for video_list_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP, since every case either
    // returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read, and no case below returns, so a known layout reaches
      // the null return once that tag is non-null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag is answered with 0 without touching the map.
    if (tag == null) {
      return 0;
    }
    // This is the reverse of the tag checks in getDataBinder: layout/popup_choice_0 gives
    // R.layout.popup_choice, and an unknown tag gives 0 because the null Integer is caught before
    // unboxing.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids without an entry, so 1 gives vm, 0 gives _all and 2
    // gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new list holding one mapper is built on every call, so callers never share it.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: sKeys is filled when InnerBrLookup is first used, so the names load only when an
   * id is first converted.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "vm");
    }
  }

  /**
   * Keys must match the tag strings tested in getDataBinder exactly, so that getLayoutId and the
   * binder lookup agree on each layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/choice_fragment_0", R.layout.choice_fragment);
      sKeys.put("layout/exoplayer_view_0", R.layout.exoplayer_view);
      sKeys.put("layout/player_bar_view_0", R.layout.player_bar_view);
      sKeys.put("layout/player_controls_0", R.layout.player_controls);
      sKeys.put("layout/player_fragment_0", R.layout.player_fragment);
      sKeys.put("layout/player_post_roll_preview_0", R.layout.player_post_roll_preview);
      sKeys.put("layout/player_video_list_0", R.layout.player_video_list);
      sKeys.put("layout/popup_choice_0", R.layout.popup_choice);
      sKeys.put("layout/video_list_item_0", R.layout.video_list_item);
    }
  }
}
