/*
 * Lists a user's saved forums or saved topics on a profile page, chosen by the "artifact"
 * argument: isTopics compares it with "topics" and picks the texts, tracking names, tag screen and
 * removal action from that. Selection keys are integer ids; they are saved as an Integer ArrayList
 * and restored into an ArraySet. In modify mode each cell shows a checkbox that adds or removes
 * its id in selectedIds and rebuilds the options menu. deleteSelected does not remove anything
 * itself: it posts the selected ids and the removal action as an EventBus event. Outside modify
 * mode, tapping a cell opens ForumActivity.
 */
package com.quabezo.ui.fragment.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Function;
import com.quabezo.R;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.interfaces.IForumTopic;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.ForumActivity;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.primitives.PrimitiveUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import app.cells.AdViewHolder;
import card.presenter.CellPresenter;
import card.presenter.NativeAdPresenter;
import org.greenrobot.eventbus.EventBus;

@SuppressWarnings ("ConstantConditions")
public class FavoriteForumPageFragment
		extends ModifiableProfilePageFragment<IForumTopic, Integer>
{
	// The name is stored under "artifact", which getArtifactName reads back; any value other than
	// "topics" makes the page behave as the forums page.
	public static FavoriteForumPageFragment newInstance( @NonNull final String artifactName )
	{
		final Bundle argument = new Bundle();
		argument.putString( "artifact", artifactName );
		final FavoriteForumPageFragment f = new FavoriteForumPageFragment();
		f.setArguments( argument );

		return f;
	}

	@Override
	protected boolean isEmptyButtonVisible() {
		return false;
	}

	@Override
	protected int getEmptyImageRes() {
		// A value of 0 is returned when the profile belongs to someone else.
		return isMe ? R.drawable.empty_icon_my_forums : 0;
	}

	@Override
	protected int getEmptyTextRes() {
		return isMe ? R.string.empty_view_my_forums_title : 0;
	}

	@Override
	protected CharSequence getEmptySubText() {
		// On the owner's profile, only the logged-in text differs between topics and forums; the
		// logged-out text is the forums one in both cases. For another user, their alias is
		// inserted, with "" passed to getAlias as the fallback.
		if( isMe )
		{
			if( loggedIn )
				return getString( isTopics() ? R.string.empty_view_my_topics_subtitle_logged : R.string.empty_view_my_forums_subtitle_logged );

			return getString( R.string.empty_view_my_forums_subtitle );
		}

		final String name = User.getAlias( user, "" );
		return getString( isTopics() ? R.string.empty_view_other_topics_subtitle : R.string.empty_view_other_forums_subtitle, name );
	}

	@Override
	protected String getOwnTrackingName() {
		return isTopics() ? "Profile_Topics" : "Profile_Forums";
	}

	@Override
	protected String getOtherTrackingName() {
		return isTopics() ? "Others_Profile_Topics" : "Others_Profile_Forums";
	}

	@Override
	protected void deleteSelected() {
		// The capacity matches the two entries put below.
		final Bundle b = new Bundle( 2 );

		b.putString( "artifact", getRemoveAction() );
		// The ids go out as a primitive int array built from the current selectedIds list.
		b.putIntArray( "ids_key", PrimitiveUtil.toIntArray( selectedIds ) );

		// Whatever handles event 36 performs the removal; the list itself hides the items through
		// deletedIds, which the base class filled before this call.
		EventBus.getDefault().post( new JVActionEvent.Builder( 36 ).data( b ).build() );
	}

	@Override
	protected Function<IForumTopic, Integer> getKeyFunction() {
		return IForumTopic.TO_KEY_FUNCTION;
	}

	@NonNull
	private String getRemoveAction() {
		return isTopics() ? "topics_remove" : "forums_remove";
	}

	@SuppressWarnings( "unchecked" )
	@Override
	protected Set<Integer> restoreKeys( @NonNull final Bundle savedInstanceState, @NonNull final String key ) {
		final ArrayList<Integer> list = savedInstanceState.getIntegerArrayList( key );
		// Returns null when nothing was stored under the key, which matches saveKeys writing
		// nothing for a null set.
		return list == null ? null : new ArraySet<>( list );
	}

	@Override
	protected void saveKeys( @NonNull final Bundle outState, @NonNull final String key, final Set<Integer> keys )
	{
		if( keys != null )
			outState.putIntegerArrayList( key, new ArrayList<>( keys ) );
	}

	@Override
	protected boolean isItemSelected( final IForumTopic data, final Collection<Integer> keys ) {
		// Null data or a null key set counts as not selected, so the base class's filter keeps
		// such items.
		return keys != null && data != null && keys.contains( data.getId() );
	}

	@Override
	protected String getArtifactName() {
		return getArguments().getString( "artifact" );
	}

	@Override
	protected Class<? extends IForumTopic> getDataClass() {
		return IForumTopic.class;
	}

	@Override
	protected EasyAdapter<?> createAdapter( final EasyRecyclerContainerView<IForumTopic> list )
	{
		return new Adapter( list )
		{
			@Override
			protected CellPresenter<IForumTopic, AdViewHolder> createRenderer() {
				return new NativeAdPresenter<IForumTopic, AdViewHolder>( inflater )
				{
					private void openTopic( final AdViewHolder holder, final IForumTopic topic, final View view )
					{
						// Toggling the checkbox fires the listener set in bindContent, so a tap
						// updates selectedIds the same way as checking the box directly.
						if( FavoriteForumPageFragment.this.modifying )
							holder.checkbox.toggle();
						else
						{
							final int forumId = topic.getForumId();
							// Only the topics page passes a topic id; forum entries open the forum
							// with a null topic.
							final Integer topicId = isTopics() ? topic.getTopicId() : null;

							FavoriteForumPageFragment.this.startActivity( ForumActivity.createIntent( FavoriteForumPageFragment.this.getContext(), forumId, topicId ) );
						}
					}

					@Override
					public void bindContent( final FragmentActivity activity, final AdViewHolder holder, final IForumTopic topic, final int position, final int featuredCount )
					{
						holder.title.setText( topic.getTitle() );
						holder.image.setVisibility( FavoriteForumPageFragment.this.modifying ? View.GONE : View.VISIBLE );
						holder.checkbox.setVisibility( FavoriteForumPageFragment.this.modifying ? View.VISIBLE : View.GONE );
						// The old listener is detached first, so setChecked on a recycled cell
						// does not fire the previous item's listener and change selectedIds.
						holder.checkbox.setOnCheckedChangeListener( null );
						holder.checkbox.setChecked( FavoriteForumPageFragment.this.selectedIds.contains( topic.getId() ) );
						holder.checkbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged( final CompoundButton buttonView, final boolean isChecked )
							{
								if( isChecked )
									FavoriteForumPageFragment.this.selectedIds.add( Integer.valueOf( topic.getId() ) );
								else
									FavoriteForumPageFragment.this.selectedIds.remove( Integer.valueOf( topic.getId() ) );

								// Rebuilding the menu updates the select, unselect and delete
								// items and the selection count in the title.
								FavoriteForumPageFragment.this.getActivity().invalidateOptionsMenu();
							}
						} );

						holder.itemView.setOnClickListener( view -> openTopic( holder, topic, view ) );
					}

					@Override
					public void bindDetails( final FragmentActivity activity, final AdViewHolder holder, final IForumTopic topic, final int position, final int featuredCount ) {
						// Empty
					}

					@Override
					public int getLayoutRes( final int viewType ) {
						return R.layout.cell_profile_forum;
					}
				};
			}
		};
	}

	@Override
	protected Screen getTagScreen() {
		return isTopics() ? Screen.PROFILE_TOPICS : Screen.PROFILE_FORUMS;
	}

	// Also read by the anonymous presenter inside createAdapter.
	final boolean isTopics() {
		return "topics".equals( getArtifactName() );
	}
}
