/*
 * Leanback search screen that sends two requests per submitted query, screen codes 22 and 25, each
 * carrying the query text, over the EventBus and builds result rows from their responses.
 * requestSearch stores pendingQuery and resets resultCount under searchLock. onContent takes the
 * same lock, drops responses for older queries, and clears old rows on the first response. It then
 * adds a games or videos row for each non-empty response, and an empty-results row if the second
 * brings nothing. Clicks open the video or the game details.
 */
package com.quabezo.ui.tv.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;

import com.quabezo.R;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.tv.activity.GameDetailsActivity;
import com.gardenor.analytics.TagManager;
import com.gardenor.util.collection.IterUtil;

import deeplink.Navigator;
import presenters.AdPresenter;
import ui.presenters.VideoCardPresenter;
import app.support.BatchTracker;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class SearchFragment extends androidx.leanback.app.SearchFragment implements androidx.leanback.app.SearchFragment.SearchResultProvider
{
	/**
	 * Static, so all instances share it; it guards pendingQuery and resultCount between
	 * requestSearch and onContent.
	 */
	private static final Object  searchLock = new Object();
	private ArrayObjectAdapter resultsAdapter;
	/**
	 * Counts responses received for pendingQuery: 1 after the first, 2 once both have arrived.
	 */
	private int                resultCount;
	private String             lastQuery;
	private String             pendingQuery;

	private boolean hasPermission(String perm)
	{
		Context context = getActivity();
		PackageManager pm = context.getPackageManager();
		return pm.checkPermission(perm, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	private void requestSearch(String query)
	{
		// Resubmitting the same query, empty text, or the literal nil sends nothing.
		if(!TextUtils.equals(lastQuery, query) && !TextUtils.isEmpty(query) && !query.equals("nil"))
		{
			JVActionEvent.Builder[] evb = new JVActionEvent.Builder[2];
			evb[0] = new JVActionEvent.Builder(22).data(query);
			evb[1] = new JVActionEvent.Builder(25).data(query);
			synchronized(searchLock)
			{
				// Set before posting so that even a response arriving at once matches the pending
				// query.
				pendingQuery = query;
				resultCount = 0;
			}
			for(JVActionEvent.Builder cur : evb)
			{
				// Both requests ask for the first page of 20 items.
				cur.page(1).perPage(20);
				EventBus.getDefault().post(cur.build());
			}
		}
	}

	public boolean hasResults()
	{
		// Counts rows, so the empty-results row also makes this true.
		return resultsAdapter.size() > 0;
	}

	@Override
	public ObjectAdapter getResultsAdapter()
	{
		return resultsAdapter;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 16 matches the recognizer activity started in onCreate; its result is set
		// as the query and submitted.
		if (requestCode == 16 && resultCode == Activity.RESULT_OK)
		{
			setSearchQuery(data, true);
		}
	}

	@Subscribe
	@SuppressWarnings("unchecked")
	public final void onContent(Content<? extends JVBean> content)
	{
		// Only the two search screen codes are handled; other content events on the bus are
		// ignored.
		if(content.getActionEvent().getScreen() != 22 && content.getActionEvent().getScreen() != 25)
			return;

		synchronized(searchLock)
		{
			// Responses to an earlier query are ignored.
			if(!TextUtils.equals(pendingQuery, content.getActionEvent().getStringData()))
				return;
			// The first of the two responses replaces the previous results
			if(++resultCount == 1)
			{
				resultsAdapter.clear();
				TagManager.ga().screen("Search_Results").customDimens(6, content.getActionEvent().getStringData()).tag();
				BatchTracker.INSTANCE.trackPageVisit("Search_Results");
			}
			// Screen 22 responses become a games row with AdPresenter, screen 25 responses a
			// videos row with VideoCardPresenter.
			boolean                  isGames = content.getActionEvent().getScreen() == 22;
			ArrayObjectAdapter       adapter = new ArrayObjectAdapter(isGames ? new AdPresenter(this) : new VideoCardPresenter(this));
			List<? extends JVBean>   games   = content.getData();
			if(!IterUtil.isEmpty(games))
			{
				adapter.addAll(0, content.getData());
				HeaderItem               item    = new HeaderItem(getString(isGames ? R.string.search_games : R.string.search_videos));
				// If videos arrived first and form the only row, the games row is inserted above
				// it, so games come first whichever response arrives first.
				if(resultsAdapter.size() == 1 && isGames)
					resultsAdapter.add(0, new ListRow(item, adapter));
				else
					resultsAdapter.add(new ListRow(item, adapter));
			}

			// After both responses with no rows added, a header-only row shows the empty text.
			if(resultCount == 2 && resultsAdapter.size() == 0)
			{
				HeaderItem item = new HeaderItem(getString(R.string.search_empty_text));
				resultsAdapter.add(new ListRow(item, new ArrayObjectAdapter()));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		resultsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
		setSearchResultProvider(this);
		setOnItemViewClickedListener(new SearchClickListener());
		// Without RECORD_AUDIO, voice input goes through the system recognizer activity, whose
		// result comes back in onActivityResult.
		if(!hasPermission(Manifest.permission.RECORD_AUDIO))
		{
			setSpeechRecognitionCallback(new SpeechRecognitionCallback()
			{
				@Override
				public void recognizeSpeech()
				{
					try
					{
						startActivityForResult(getRecognizerIntent(), 16);
					}
					catch(ActivityNotFoundException e)
					{
						// With no recognizer activity installed, voice search only logs this
						// error.
						Log.e("SearchFragment", "Cannot find activity for speech recognizer", e);
					}
				}
			});
		}
	}

	@Override
	public boolean onQueryTextChange(String newQuery)
	{
		// Searches start only on submit, not while typing.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		requestSearch(query);
		// Set after requestSearch so its comparison sees the previous query.
		lastQuery = query;
		return true;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registered only while started, so search responses are handled only between onStart and
		// onStop.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop()
	{
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	private final class SearchClickListener implements OnItemViewClickedListener
	{
		@Override
		public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
				RowPresenter.ViewHolder rowViewHolder, Row row)
		{
			// Any clicked item that is not a Video is opened as a Game with its card view.
			if(item instanceof Video)
				Navigator.openVideo(getActivity(), (Video) item);
			else
				GameDetailsActivity.openDetailsWithCover(getActivity(), (ImageCardView) itemViewHolder.view, (Game) item);
		}
	}
}
