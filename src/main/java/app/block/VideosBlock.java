/*
 * Native-ad list block that renders a game's videos as player-sized cards and keeps the player
 * view of the last created cell in the public player field.
 */
package app.block;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabezo.R;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.ui.fragment.block.FicheGameFragment;
import com.gardenor.core.player.view.PlayerContainerView;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideosBlock extends NativeAdBlock<Game, Video> {

	public PlayerContainerView player;
	private final WeakReference<FicheGameFragment> fragmentRef;

	public VideosBlock(FicheGameFragment fragment) {
		fragmentRef = new WeakReference<>(fragment);
	}

	@Override
	protected View createCell(LayoutInflater inflater, ViewGroup container, int modeFlag) {
		Log.d("createcellview", "create " + modeFlag + " ");
		View v = super.createCell(inflater, container, modeFlag);
		player = v.findViewById(R.id.playerViewVideo);
		Log.d("createcellview", "mPlayerContainerView " + (player == null) + " ");
		// Each created cell asks the fragment to set up its player once the player view has been
		// looked up.
		fragmentRef.get().initPlayer();
		return v;
	}

	@Override
	protected List<? extends Video> getItems() {
		// Returns null rather than an empty list when the game has no videos.
		return item.getVideos() != null ? item.getVideos().getData() : null;
	}

	@Override
	protected CardSize getCardSize() {
		return CardSize.PLAYER;
	}

	@Override
	protected void bindItem(int position, Video video) {
		// A tag named clic_video is posted on every bind of a cell, not on a tap.
		super.bindItem(position, video);
		new TagEvent(getTrackingName().toLowerCase(), "clic_video",
					item.getTitle()).post();
	}
}
