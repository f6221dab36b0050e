/*
 * Builds a leanback browse screen of seven rows, fills them from content responses on the
 * EventBus, and changes the window background to the image of the focused card. setupRows creates
 * one ListRow per slot and posts one JVActionEvent per row. onContent finds each response's event
 * in actionEvents to locate its row, so the row id, its index in actionEvents, rowTitleIds and
 * screenTagPairs all share one position. Each focus change stores currentImageUrl and restarts a
 * 300 ms Timer whose task hands updateBackground to the main thread. Selecting or expanding a row
 * also sends analytics screen tags.
 */
package com.quabezo.ui.tv.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.quabezo.R;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.Paging;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.tv.activity.GameDetailsActivity;
import com.quabezo.ui.tv.activity.SearchActivity;
import com.quabezo.ui.tv.activity.VerticalGridActivity;
import com.quabezo.ui.tv.recommendation.UpdateRecommendationService;
import com.gardenor.analytics.TagManager;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.thread.ThreadUtil;

import deeplink.Navigator;
import app.image.BackgroundTarget;
import presenters.AdPresenter;
import ui.presenters.MoreItemPresenter;
import ui.presenters.VideoCardPresenter;
import app.support.BatchTracker;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends BrowseFragment
{
	/**
	 * The first five row slots send screen code 7 with these values as their types filter; index i
	 * here lines up with rowTitleIds[i] and screenTagPairs[i].
	 */
	private static final int    rowTypes[]    = { 19, 14, 145,  6, 15 };
	/**
	 * Row slots after the rowTypes ones use these values as their screen code and send no types
	 * filter, so slot 5 gets 16 and slot 6 gets 17.
	 */
	private static final int    extraScreens[] = { 16, 17 };
	/**
	 * Must hold rowTypes.length + extraScreens.length entries, because setupRows reads
	 * rowTitleIds[i] for every slot.
	 */
	private static final int    rowTitleIds[] = { R.string.chronicles, R.string.trailers, R.string.video_tests, R.string.gaming_live, R.string.teasers, R.string.current_games, R.string.hot_games };
	/**
	 * Per-row analytics names: first is tagged when the row is focused or expanded here, second is
	 * passed to the full-list grid opened from that row's more tile.
	 */
	private static final List<Pair<String, String>> screenTagPairs = Arrays.asList(
	    new Pair<>("Main_Shows", "Shows_All"),
	    new Pair<>("Main_Trailers", "Trailers_All"),
	    new Pair<>("Main_Videos_Tests", "Videos_Tests_All"),
	    new Pair<>("Main_Gaming_Live", "Gaming_Live_All"),
	    new Pair<>("Main_Teasers", "Teasers_All"),
	    new Pair<>("Main_Games_Now", "Games_Now_All"),
	    new Pair<>("Main_Games_Coming_Soon", "Games_Coming_Soon_All")
	    );

	private ArrayObjectAdapter rowsAdapter;
	private BackgroundManager backgroundManager;
	private Target<Bitmap> backgroundTarget;
	private Timer        	 	timer;
	private Drawable 		 	defaultBackground;
	private String       	 	currentImageUrl;
	/**
	 * Holds the request posted for each row; onContent looks up a response's event here to find
	 * which row it belongs to.
	 */
	private JVActionEvent		actionEvents[] = new JVActionEvent[rowTypes.length + extraScreens.length];
	/**
	 * Id of the row that last received selection, read by the expand handler and by the analytics
	 * lookups.
	 */
	private int					selectedRowIndex;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setupBackground();
		setupBranding();
		setupRows();
		setupListeners();
		startRecommendationService();

		TagManager.ga().screen("Home_Page").tag();
		BatchTracker.INSTANCE.trackPageVisit("Home_Page");
	}

	private void setupBackground()
	{
		backgroundManager = BackgroundManager.getInstance(getActivity());
		backgroundManager.attach(getActivity().getWindow());
		defaultBackground = ContextCompat.getDrawable(getActivity(), R.drawable.default_bg);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Passes the display's pixel width and height to BackgroundTarget along with the manager
		// that will show the loaded bitmap.
		backgroundTarget = new BackgroundTarget(backgroundManager, metrics.widthPixels, metrics.heightPixels);
	}

	private void setupBranding()
	{
		setBadgeDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.jv_android_tv_logo));
		setTitle(getString(R.string.app_name));
		setHeadersState(HEADERS_ENABLED);
		setHeadersTransitionOnBackEnabled(true);
		setBrandColor(ContextCompat.getColor(getActivity(), R.color.grey_600));
	}

	private void setupRows()
	{
		// When a row expands while it is also the selected row, its screen is tagged after 250 ms;
		// collapsing cancels any pending tag, so a row passed through quickly is not counted.
		rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter() {
			private Handler handler = new Handler();

			@Override
			protected void onRowViewExpanded(RowPresenter.ViewHolder vh, boolean expanded)
			{
				super.onRowViewExpanded(vh, expanded);
				if(!expanded)
					handler.removeCallbacksAndMessages(null);
				else if(selectedRowIndex == (int) vh.getRow().getId() && selectedRowIndex < screenTagPairs.size())
					handler.postDelayed(new Runnable() {
						@Override
						public void run()
						{
							TagManager.ga().screen(screenTagPairs.get(selectedRowIndex).first).tag();
							BatchTracker.INSTANCE.trackPageVisit(screenTagPairs.get(selectedRowIndex).first);
						}
					}, 250l);
			}
		});
		
		final AdPresenter adPresenter = new AdPresenter(this);
		final VideoCardPresenter videoCardPresenter = new VideoCardPresenter(this);
		final MoreItemPresenter moreItemPresenter = new MoreItemPresenter();
		// Game and Video items get their card presenters; anything else, such as the Integer more
		// marker added in onContent, gets the more tile.
		PresenterSelector selector = new PresenterSelector() {
			@Override
			public Presenter getPresenter(Object item)
			{
				if(item instanceof Game)
					return adPresenter;
				else if(item instanceof Video)
					return videoCardPresenter;
				else
					return moreItemPresenter;
			}
		};

		// Walks every row slot: i below l uses rowTypes[i] as a filter, the rest use
		// extraScreens[i - l] as the screen code. Example: i = 5 gives type 16 and title
		// rowTitleIds[5].
		for(int i = 0, l = rowTypes.length, e = extraScreens.length; i < l + e; ++i)
		{
			int 					type  = i < l ? 7 : extraScreens[i - l];
			int 					title = rowTitleIds[i];
			ArrayObjectAdapter 		row   = new ArrayObjectAdapter(selector);
			HeaderItem				header= new HeaderItem(i, getString(title));
			// The row id equals i, which the click and selection handlers later use to index
			// rowTitleIds, screenTagPairs and actionEvents.
			rowsAdapter.add(new ListRow(i, header, row));
			JVActionEvent.Builder 	evb  = new JVActionEvent.Builder(type).token(getClass().getSimpleName());
			
			if (i < l) {
				String typeString = Integer.toString(rowTypes[i]);
				// Type 15 also requests type 20 in the same row, sent as a comma-joined list.
				if (rowTypes[i] == 15) {
					typeString = "15,20";
				}
				evb.types(typeString);
			}
			// Only the first page of ten items is fetched; later items are reached through the
			// more tile.
			evb.page(1).perPage(10);
			actionEvents[i] = evb.build();

			EventBus.getDefault().post(actionEvents[i]);
		}

		setAdapter(rowsAdapter);
	}

	private void setupListeners()
	{
		setOnSearchClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});

		setOnItemViewClickedListener(new ClickListener());

		setOnItemViewSelectedListener(new SelectionListener());
	}
	
	private void startRecommendationService()
	{
		Intent intent = new Intent(getActivity(), UpdateRecommendationService.class);
		getActivity().startService(intent);
	}
	
	@Subscribe
	@SuppressWarnings("unused")
	public final void onContent(Content<? extends JVBean> content)
	{
		// Responses with no source event or no data are dropped, leaving the row unchanged.
		if((content.getActionEvent() == null) || IterUtil.isEmpty(content.getData()))
			return;

		// A negative index means the response answers a request not posted by this fragment.
		int idx = IterUtil.indexOf(actionEvents, content.getActionEvent());
		if(idx >= 0)
		{
			List<? extends JVBean> data = content.getData();
			// Relies on idx matching the order in which setupRows added the rows.
			ArrayObjectAdapter     adp  = (ArrayObjectAdapter) ((ListRow) rowsAdapter.get(idx)).getAdapter();
			Paging				   pag  = content.getPaging();
			// When another page exists, the last item is replaced by an Integer screen code, 13
			// for rows sent with screen 7 and 8 for the others, which ClickListener passes to
			// VerticalGridActivity. With ten items and a next page, nine cards plus the tile are
			// shown.
			for(int i = 0, l = data.size(); i < l; ++i)
			{
				// The last item becomes a "more" tile when another page exists
				if(i == data.size() - 1 && pag != null && pag.hasNextPage())
					adp.add(content.getActionEvent().getScreen() == 7 ? 13 : 8);
				else
				{
					JVBean item = data.get(i);
					adp.add(item);

					// Only the first item of the first response to arrive seeds the background,
					// since currentImageUrl is set from then on.
					if(TextUtils.isEmpty(currentImageUrl) && i == 0)
					{
						if(item instanceof Video)
							currentImageUrl = ((Video) item).getImageUrl();
						else
							currentImageUrl = ((Game) item).getCoverUrl();
						scheduleBackgroundUpdate();
					}
				}
			}
		}
	}
	
	private void scheduleBackgroundUpdate()
	{
		// Cancelling the previous timer means rapid focus moves within 300 ms load only the last
		// image.
		if(timer != null)
			timer.cancel();
		
		timer = new Timer();
		// A new Timer is created each time because a cancelled Timer cannot schedule further
		// tasks.
		timer.schedule(new BackgroundUpdateTask(), 300);
	}

	private void updateBackground(String uri)
	{
		// An empty url shows the default drawable; otherwise Glide loads the image as a bitmap
		// into backgroundTarget while the fragment is attached.
		if(TextUtils.isEmpty(uri) || (getActivity() == null && backgroundManager != null && defaultBackground != null))
		{
			backgroundManager.setDrawable(defaultBackground);
		}
		else if(getActivity() != null)
			Glide.with(getActivity()).asBitmap().load(uri).into(backgroundTarget);
		// Stops the timer thread once the update has run.
		if(timer != null)
			timer.cancel();
	}
	
	@Override
	public void onDestroy()
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		backgroundManager = null;
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registered only between onStart and onStop, so responses posted while stopped do not
		// reach onContent.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop()
	{
		// Releases the drawables held by the background manager while the screen is not visible.
		backgroundManager.release();
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	private static class FragmentLink
	{
		private String className;
		private String tag;

		public String getClassName()
		{
			return tag;
		}

		public String getTag()
		{
			return className;
		}
	}

	/**
	 * Updates the background for the focused card, and tags a row's screen when focus moves into a
	 * different row that is already expanded; otherwise it only records the row id for the expand
	 * handler.
	 */
	private final class SelectionListener implements OnItemViewSelectedListener
	{
		@Override
		public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
				RowPresenter.ViewHolder rowViewHolder, Row row)
		{
			if(item instanceof Video)
			{
				currentImageUrl = ((Video) item).getImageUrl();
				scheduleBackgroundUpdate();
			}
			else if(item instanceof Game)
			{
				currentImageUrl = ((Game) item).getCoverUrl();
				scheduleBackgroundUpdate();
			}

			// Tagging requires a change of row, so moving between cards in one row does not repeat
			// the tag.
			if (rowViewHolder.isExpanded() && selectedRowIndex != (int) row.getId()) {
				selectedRowIndex = (int) row.getId();
				if (selectedRowIndex < screenTagPairs.size()) {
					TagManager.ga().screen(screenTagPairs.get(selectedRowIndex).first).tag();
					BatchTracker.INSTANCE.trackPageVisit(screenTagPairs.get(selectedRowIndex).first);
				}
			} else {
				selectedRowIndex = (int) row.getId();
			}
		}
	}

	private final class ClickListener implements OnItemViewClickedListener
	{
		@SuppressLint("NewApi")
		@Override
		public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
				RowPresenter.ViewHolder rowViewHolder, Row row)
		{
			// Dispatch by item type: a video is opened, the Integer more tile opens the full grid
			// for its row with that row's request, a game opens its details from the clicked card
			// view, and a FragmentLink is shown as a dialog.
			if(item instanceof Video)
				Navigator.openVideo(getActivity(), (Video) item);
			else if(item instanceof Integer)
			{
				// The row id equals the row's slot index, used for the title, request and tag
				// lookups.
				int    rowNum     = (int) row.getId();
				int    screenType = (Integer) item;
				String title	  = getString(rowTitleIds[rowNum]);
				Intent intent = VerticalGridActivity.createIntent(getActivity(), actionEvents[rowNum], screenType, title, screenTagPairs.get(rowNum).second);
				startActivity(intent);
			}
			else if(item instanceof Game)
			{
				GameDetailsActivity.openDetailsWithCover(getActivity(), (ImageCardView) itemViewHolder.view, (Game) item);
			}
			else if(item instanceof FragmentLink)
			{
				((DialogFragment)Fragment.instantiate(getActivity(), ((FragmentLink) item).getClassName()))
						.show(getChildFragmentManager(), ((FragmentLink) item).getTag());
			}

		}
	}

	/**
	 * Runs on the Timer's thread, so it hands the update to the main thread, where Glide and the
	 * background manager are used.
	 */
	private class BackgroundUpdateTask extends TimerTask
	{
		@Override
		public void run()
		{
			if(!TextUtils.isEmpty(currentImageUrl))
			{
				ThreadUtil.postInMainThread(new Runnable() {
					@Override
					public void run()
					{
						// Reads currentImageUrl when the update runs, so the newest focus wins.
						updateBackground(currentImageUrl);
					}
				});
			}
		}
	}
}
