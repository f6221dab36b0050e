/*
 * Shows a paged list of user comments for a content bean in one of two modes: top comments
 * followed by recent ones, or, when a parent comment is passed in, the answers to that comment
 * under a header cell that shows it. Loaded pages reach onDetailedContentLoaded, are parsed on a
 * background thread, return on the main thread as a ParsedEvent and only then reach the base
 * class. In normal mode, processData joins top and recent comments into displayedComments, and
 * three sparse arrays keyed by the index in that combined list track, per comment, whether its
 * inline answers are loading, whether they are shown, and which token their request carries.
 * Toggling a comment posts a request event with that token. The matching answer or error event is
 * found by token, stored as the comment's children and applied through a DiffUtil pass, so answer
 * rows animate in or out.
 */
package com.quabezo.ui.fragment.usercontent.comment;

import events.ActivityResultEvent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c4.CommentChangedEvent;
import c4.CommentStateEvent;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.quabezo.R;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.common.DetailedContent;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.details.CommentDetails;
import com.quabezo.models.comment.State;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.dalremex.ParsedEvent;
import com.quabezo.ui.activity.AddCommentActivity;
import com.quabezo.ui.activity.VideoPlayerActivity;
import com.quabezo.ui.fragment.common.PagerFragment;
import com.quabezo.ui.fragment.usercontent.UserContentListFragment;
import com.quabezo.ui.helper.cells.UserTextCardHelper;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.parcel.BundleUtil;
import com.gardenor.util.primitives.ObjectUtil;
import com.gardenor.util.thread.ThreadUtil;

import app.util.BundleSparseArrays;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import arrays.StringArrays;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.cells.CommentViewHolder;

import animation.CardItemAnimator;
import animation.ItemAnimationListeners;

/**
 * The fragment is in answer mode when the "comment_id" argument holds a comment, and in normal
 * mode otherwise. Most overrides below branch on isAnswerMode().
 */
public class CommentListFragment
    extends
    UserContentListFragment<JVBean, UserComment, CommentDetails>
    implements
    PagerFragment.OnPageSelectedListener
{
    /**
     * Argument key for the comment state. getCommentState prefers this value over the one in the
     * loaded details.
     */
    private static final String ARG_COMMENT_STATE = "commentState";
    /**
     * Keys under which onSaveInstanceState writes the three parallel sparse arrays and onCreate
     * reads them back, so the loading, token and shown flags survive recreation.
     */
    private static final String PARAM_ANSWERS_LOADING = "answersLoading";
    private static final String PARAM_ANSWER_TOKENS = "answerTokens";
    private static final String PARAM_ANSWERS_SHOWN = "answersShown";

    /**
     * The {@link UserComment} to answer. If this is not null, we are only filling an answer list.
     */

    private UserComment parentComment;

    /**
     * Whether this fragment is the selected page of its pager
     */

    private boolean selected;

    /**
     * Combined list of top and recent comments
     */

    private Iterable<UserComment> displayedComments;

    /**
     * {@link SparseBooleanArray} parallel to {@link CommentDetails#getTopComments()} concat {@link
     * #getData()}. Indicates whether we are loading answers to a comment.
     */

    private SparseBooleanArray answersLoading;

    /**
     * {@link SparseArray} parallel to {@link CommentDetails#getTopComments()} concat {@link
     * #getData()}. Indicates the token of the {@link JVActionEvent} used to guarantee the answers
     * load consistency.
     */

    private SparseArray<String> answerTokens;

    /**
     * {@link SparseBooleanArray} parallel to {@link CommentDetails#getTopComments()} concat {@link
     * #getData()}. Indicates whether the answers are currently shown.
     */

    private SparseBooleanArray answersShown;

    /**
     * Holder of the header cell showing the {@link #parentComment} in answer mode
     */

    private CommentViewHolder commentHolder;

    /**
     * Builds on the base arguments for the bean. The comment is stored under "comment_id" and is
     * read back in onCreate as parentComment, so passing null gives normal mode.
     */
    public static Bundle createArguments(@NonNull JVBean bean, UserComment comment,
        @State String commentState)
    {
        final Bundle args = UserContentListFragment.createArguments(bean);
        args.putParcelable("comment_id", comment);
        args.putString(ARG_COMMENT_STATE, commentState);
        return args;
    }

    /**
     * The state passed in the arguments wins. Only when it is absent, and data and details have
     * both been loaded, does the state from the details apply. Before loading it can therefore be
     * null.
     */
    @Nullable
    @State
    private String getCommentState()
    {
        String res = getArguments().getString(ARG_COMMENT_STATE);
        if (res == null && getData() != null && details != null)
            res = details.getState();
        return res;
    }

    /**
     * Factory that attaches the arguments from createArguments. The fragment reads them in
     * onCreate, so they must be set before it is added.
     */
    @NonNull
    public static CommentListFragment newInstance(@NonNull JVBean bean, UserComment comment,
        @State String commentState)
    {
        final Bundle args = createArguments(bean, comment, commentState);
        final CommentListFragment fragment = new CommentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used when an answer load returns no data or fails. Clearing both flags lets the comment be
     * toggled again. The diff pass then redraws the comment at that combined index with no answer
     * rows under it.
     */
    private void markAnswersEmpty(int indexInCommentList)
    {
        answersLoading.put(indexInCommentList, false);
        answersShown.put(indexInCommentList, false);
        applyDiffUpdate(Iterables.get(displayedComments, indexInCommentList), indexInCommentList);
    }

    /**
     * Inside VideoPlayerActivity the empty list shows a comment-specific subtext. Elsewhere the
     * base text applies.
     */
    @StringRes
    @Override
    protected int getEmptySubTextRes()
    {
        if (getActivity() instanceof VideoPlayerActivity)
            return R.string.comment_empty_subtext;
        else
            return super.getEmptySubTextRes();
    }

    /**
     * Rebuilds the containers and animates only the difference. containers is read before
     * processData runs, so the posted diff compares the list from before the change with the list
     * processData rebuilt.
     */
    protected void applyDiffUpdate(final UserComment comment, final int commentPosition)
    {
        final List<DataContainer> containers = getContainers();
        processData();

        // The diff is computed and dispatched later on the main thread. It is skipped when the
        // adapter, activity or container view is gone by then.
        ThreadUtil.postInMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                final EasyAdapter<?> adapter = getAdapter();
                if (adapter != null && getActivity() != null && getRecyclerViewContainer()
                    != null)
                {

                    // Scrollable headers sit before the data containers in the adapter. Both list
                    // sizes include them, so diff positions line up with adapter positions.
                    final int headerCount = adapter.getScrollableHeaderCount();
                    final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback()
                    {
                        @Override
                        public int getOldListSize()
                        {
                            return headerCount + containers.size();
                        }

                        @Override
                        public int getNewListSize()
                        {
                            return headerCount + getContainers().size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
                        {
                            // Header rows always match each other. Data rows match when their
                            // containers are equal, which keeps unchanged comments in place while
                            // answer containers are inserted or removed.
                            if (oldItemPosition < headerCount || newItemPosition < headerCount)
                                return true;
                            else
                                return ObjectUtil.equals(containers.get(oldItemPosition - headerCount), getContainers().get(
                                    newItemPosition - headerCount));
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
                        {
                            // Only the row holding the updated comment reports changed contents,
                            // which makes the adapter rebind it so its answer count and toggle
                            // refresh. Every other row counts as unchanged.
                            if (newItemPosition < headerCount)
                                return true;
                            Object newData = getContainers().get(newItemPosition - headerCount).getData();
                            // Top comments are wrapped in TopElement, so the wrapper is opened
                            // before comparing, but only when the updated comment's combined index
                            // lies within the top comments.
                            if (newData instanceof TopElement &&
                                commentPosition < getTopCount())
                            {
                                TopElement<?> topElement = (TopElement) newData;
                                newData = topElement.getContent();
                            }
                            return !ObjectUtil.equals(newData, comment);
                        }
                    });

                    result.dispatchUpdatesTo(adapter);
                }
            }
        });
    }

    @NonNull
    @Override
    public List<DataContainer> expandItem(UserComment item, int positionGlobal)
    {
        // A recent comment gets a single row unless it has children, the fragment is in normal
        // mode and its answers are shown. answersShown is keyed by combined index, so the data
        // position is offset by the top count. With 3 top comments, data position 4 reads key 7.
        if (item == null ||
            IterUtil.isEmpty(item.getChildren()) ||
            isAnswerMode() ||
            !answersShown.get(getTopCount() + positionGlobal))
            return super.expandItem(item, positionGlobal);
        else
        {
            // The parent keeps its data position, and each answer row carries its index within the
            // parent's children. Answers are not offset, so they do not clash with keys in
            // answersShown.
            final List<DataContainer> ls = new ArrayList<>(item.getChildren()
                .size() + 1);
            ls.add(new DataContainer(item, positionGlobal));
            for (int i = 0; i < item.getChildren()
                .size(); ++i)
            {
                ls.add(new DataContainer(item.getChildren()
                    .get(i), i));
            }
            return ls;
        }
    }

    /**
     * Here index is used directly as the combined index into answersShown. The parent is always
     * wrapped in a TopElement, and its children follow with indexes local to the parent.
     */
    @Override
    protected List<DataContainer> createTopContainers(final UserComment comment, final int index)
    {
        if (comment == null ||
            IterUtil.isEmpty(comment.getChildren()) ||
            isAnswerMode() ||
            !answersShown.get(index))
        {
            // The single-row case is still wrapped in TopElement. toggleInlineAnswers and
            // applyDiffUpdate rely on that wrapper to tell top rows from recent rows.
            return Collections.singletonList(new DataContainer(new TopElement(comment),
                index));
        }
        else
        {
            List<DataContainer> ls = new ArrayList<>(comment.getChildren()
                .size() + 1);
            ls.add(new DataContainer(new UserContentListFragment.TopElement(comment), index));
            for (int j = 0; j < comment.getChildren()
                .size(); ++j)
                ls.add(new DataContainer(comment.getChildren()
                    .get(j), j));
            return ls;
        }
    }

    public boolean isAnswerMode() {
        return parentComment != null;
    }

    /**
     * The layout manager reports no predictive item animations, so the custom ItemAnimator runs
     * its own add and remove animations for answer rows.
     */
    public class LinearLayoutManagerWrapper extends LinearLayoutManager {

        public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    /**
     * The checks run in order and the first match wins. A bean with category 50 is named
     * News_Comments whatever its type. A null result is returned for a null bean or when nothing
     * matches.
     */
    @Override
    protected String getScreenName()
    {
        if (bean == null)
            return null;
        if (bean.getCategory() == 50)
            return "News_Comments";
        if (bean.getType() == 55)
            return "Preview_Comments";
        if (bean.getType() == 53 || bean.getType() == 67)
            return "Feature_Comments";
        if (bean.getCategory() == 13)
            return "Video_Comments";
        else
            return null;
    }

    /**
     * Called by the pager. A page view is tracked only when this page becomes selected and is not
     * loading. trackPageView repeats the selected check for calls from elsewhere.
     */
    @Override
    public void onSelectionChanged(boolean selected)
    {
        this.selected = selected;
        if (this.selected && !isLoading())
            trackPageView();
    }

    /**
     * Installs the vertical layout manager on the container's RecyclerView before returning the
     * adapter. The adapter keeps the bean taken from the "bean" argument.
     */
    @NonNull
    @Override
    protected EasyAdapter<?> createAdapter(@NonNull EasyRecyclerContainerView<UserComment> dataContainerView)
    {
        LinearLayoutManagerWrapper layoutManager = new LinearLayoutManagerWrapper(dataContainerView.getContext(),
            LinearLayoutManager.VERTICAL,
            false);
        dataContainerView.getRecyclerView().setLayoutManager(layoutManager);
        JVBean bean = getArguments().getParcelable("bean");
        return new Adapter(dataContainerView,
            bean);
    }

    @NonNull
    @Override
    protected RecyclerView.ItemAnimator createItemAnimator()
    {
        return new CommentListFragment.ItemAnimator();
    }

    @NonNull
    @Override
    protected Class<? extends UserComment> getDataClass()
    {
        return UserComment.class;
    }

    @Override
    protected String getTopLabel()
    {
        return getString(R.string.top_comments);
    }

    @Override
    protected String getTitleText()
    {
        return getString(R.string.all_comments);
    }

    @Nullable
    @Override
    protected List<UserComment> getTopContent()
    {
        // Top comments come from the loaded details. Before details arrive this is null.
        return details != null ? details.getTopComments() : null;
    }

    @Override
    public boolean hasNextPage()
    {
        // Answer mode never pages. All answers come from the first load.
        return !isAnswerMode() && super.hasNextPage();
    }

    @Override
    protected void trackPageView()
    {
        if (selected)
            super.trackPageView();
    }

    /**
     * In answer mode the header is a full comment cell for parentComment. Its holder is kept in
     * commentHolder so it can be rebound, registered on EventBus and released later.
     */
    @Override
    protected View createHeaderView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (isAnswerMode())
        {
            final View res = inflater.inflate(R.layout.cell_users_comment,
                container,
                false);

            final View userContentView = res.findViewById(R.id.user_content);
            commentHolder = new CommentViewHolder(userContentView);

            // Binds parentComment into the new header cell immediately and registers its holder.
            onHeaderDetached(res);

            return res;
        }
        else
            return super.createHeaderView(inflater,
                container,
                savedInstanceState);
    }

    /**
     * Reloads from the first page when AddCommentActivity finishes with RESULT_OK, so a newly
     * posted comment or answer appears.
     */
    @Subscribe
    final public void onActivityResult(ActivityResultEvent event)
    {
        if (event.getRequestCode() == AddCommentActivity.REQUEST_CODE && event.getResultCode() == Activity.RESULT_OK)
        {
            loadFirstPage(true);
        }
    }

    /**
     * Runs on the main thread. It only acts on screen 47 results whose token belongs to
     * answerTokens, and the token's index is the comment's position in the combined list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    final public void onAnswersRetrieved(DetailedContent<UserComment, CommentDetails> detailedContent)
    {
        if (detailedContent.getActionEvent()
            .getScreen() == 47 &&
            detailedContent.getActionEvent()
                .getToken() != null &&
            StringArrays.containsValue(answerTokens, detailedContent.getActionEvent()
                .getToken()))
        {
            int commentPosition = StringArrays.indexOfValue(answerTokens, detailedContent.getActionEvent()
                .getToken());

            if (commentPosition < 0) return;

            if (IterUtil.isEmpty(detailedContent.getData()))
            {
                markAnswersEmpty(commentPosition);
            }
            else
            {

                // Answers are parsed here on the main thread, before being attached as children.
                // They never pass through the background parse in onDetailedContentLoaded.
                for (UserComment answer : detailedContent.getData())
                {
                    answer.parseDalreMex(getActivity(), getScreenName());
                }

                // The answers become the children of the comment at that combined index. After the
                // diff pass, expandItem or createTopContainers emit them as rows, provided
                // answersShown is still set.
                UserComment commentToUpdate = Iterables.get(displayedComments, commentPosition);
                commentToUpdate.setChildren(detailedContent.getData());
                applyDiffUpdate(commentToUpdate, commentPosition);
                // The loading flag is cleared after the update is posted. Until then
                // toggleInlineAnswers ignores taps on this comment.
                answersLoading.put(commentPosition, false);
            }
        }
    }

    /**
     * When the state of the {@link #parentComment} has changed, the answer list is reloaded.
     */

    @Subscribe
    final public void onCommentStateChanged(CommentStateEvent commentStateEvent)
    {
        if (isAnswerMode() &&
            commentStateEvent.getCommentId() == parentComment.getId())
        {
            loadFirstPage(true);
        }
    }

    /**
     * parentComment is restored from the arguments on every creation. The three sparse arrays are
     * either created empty or read back from the saved state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        parentComment = getArguments().getParcelable("comment_id");
        if (isAnswerMode()) parentComment.restoreContext(getActivity());

        if (savedInstanceState == null)
        {
            // On a fresh start the page counts as selected unless the "defaultPage" argument says
            // otherwise.
            selected = getArguments().getBoolean("defaultPage", true);
            answersLoading = new SparseBooleanArray();
            answerTokens = new SparseArray<>();
            answersShown = new SparseBooleanArray();
            // Starts as an empty list so that toggleInlineAnswers and Iterables calls work before
            // any data has been processed.
            displayedComments = ImmutableList.of();
        }
        else
        {
            selected = savedInstanceState.getBoolean("selected");
            answersLoading = BundleUtil.getSparseBooleanArray(savedInstanceState,
                PARAM_ANSWERS_LOADING);
            answerTokens = BundleSparseArrays.readSparseStringArray(savedInstanceState, PARAM_ANSWER_TOKENS);
            answersShown = BundleUtil.getSparseBooleanArray(savedInstanceState,
                PARAM_ANSWERS_SHOWN);
        }
    }

    /**
     * After the view is recreated, each held comment gets its context back through restoreContext.
     * That covers recent comments, one level of their children, and the top comments.
     */
    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View view, Bundle savedInstanceState)
    {
        super.onCreateViewSpecific(inflater,
            view,
            savedInstanceState);

        if (!IterUtil.isEmpty(getData()))
        {
            for (UserComment userComment : getData())
            {
                userComment.restoreContext(this.getActivity());
                if (!IterUtil.isEmpty(userComment.getChildren()))
                    for (UserComment userComment2 : userComment.getChildren())
                        userComment2.restoreContext(this.getActivity());
            }
        }

        if (details != null && !IterUtil.isEmpty(details.getTopComments()))
        {
            for (UserComment comment : details.getTopComments())
                comment.restoreContext(this.getActivity());
        }
    }

    /**
     * Releases view holders while the RecyclerView still exists. findViewHolderForAdapterPosition
     * only returns holders that are currently laid out, so null results are skipped.
     */
    @Override
    public void onDestroy()
    {
        if (getRecyclerView() != null && getAdapter() != null)
        {
            // Kill EventBus registrations

            for (int i = 0, j = getAdapter().getItemCount(); i < j; ++i)
            {
                CommentViewHolder holder = (CommentViewHolder) getRecyclerView().findViewHolderForAdapterPosition(
                    i);
                if (holder != null)
                {
                    if (EventBus.getDefault()
                        .isRegistered(holder))
                        EventBus.getDefault()
                            .unregister(holder);

                    holder.release();
                }
            }
        }

        // The header holder is separate from the adapter, so it is released on its own.
        if (commentHolder != null)
        {
            commentHolder.release();
        }

        super.onDestroy();
    }

    /**
     * Errors whose token belongs to an answer request collapse that comment's answers. All other
     * errors, including page loads, go to the base handling.
     */
    @Override
    protected void onError(ErrorEvent errorEvent)
    {
        if (errorEvent.getActionEvent()
            .getScreen() == 47 &&
            errorEvent.getActionEvent()
                .getToken() != null &&
            StringArrays.containsValue(answerTokens, errorEvent.getActionEvent()
                .getToken()))
        {
            markAnswersEmpty(StringArrays.indexOfValue(answerTokens,
                errorEvent.getActionEvent()
                    .getToken()));
        }
        else
        {
            super.onError(errorEvent);
        }
    }

    /**
     * Receives the result of the background parse on the main thread. It calls the base loader
     * directly, so this class's onDetailedContentLoaded does not parse again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    final public void onParsed(ParsedEvent<DetailedContent<UserComment, CommentDetails>> parsedEvent)
    {
        if (parsedEvent.isContent() && isExpectedContent(parsedEvent.getContainer()))
        {
            super.onDetailedContentLoaded(parsedEvent.getContainer());
        }
    }

    /**
     * Saves the selection and the three parallel arrays under the keys that onCreate reads.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("selected", selected);
        BundleUtil.putSparseBooleanArray(outState, PARAM_ANSWERS_LOADING, answersLoading);
        BundleSparseArrays.putSparseStringArray(outState, PARAM_ANSWER_TOKENS, answerTokens);
        BundleUtil.putSparseBooleanArray(outState, PARAM_ANSWERS_SHOWN, answersShown);
    }

    /**
     * The header holder is registered only while the fragment is started and only once it holds a
     * comment id of 0 or more. onStop undoes the registration.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (commentHolder != null && commentHolder.getCommentId() >= 0)
        {
            if (!EventBus.getDefault()
                .isRegistered(commentHolder))
                EventBus.getDefault()
                    .register(commentHolder);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (commentHolder != null && commentHolder.getCommentId() >= 0)
        {
            if (EventBus.getDefault()
                .isRegistered(commentHolder))
                EventBus.getDefault()
                    .unregister(commentHolder);
        }
    }

    /**
     * Must run before the base processData, which builds the containers. expandItem and
     * createTopContainers read answersShown by the same combined index computed here.
     */
    @Override
    public void processData()
    {
        // Build the combined comment list

        if (details != null && details.getTopComments() != null)
        {
            // When details have top comments but no data has arrived yet, displayedComments keeps
            // its previous value.
            if (getData() != null) displayedComments = Iterables.concat(details.getTopComments(),
                getData());
        }
        else
        {
            displayedComments = getData();
        }

        // Update the tokens only if we are not in answer mode

        if (!isAnswerMode())
            for (int i = 0; i < Iterables.size(displayedComments); ++i)
                answerTokens.put(i,
                    String.format(Locale.FRENCH,
                        "COMMENT_LIST_ANSWER_%d_%d",
                        bean.getId(),
                        i));

        super.processData();
    }

    /**
     * Content that is not yet parsed takes a detour. A worker thread parses the top and recent
     * comments, marks the details as parsed and posts a ParsedEvent. onParsed then hands it to the
     * base class on the main thread.
     */
    @Override
    protected void onDetailedContentLoaded(final DetailedContent<UserComment, CommentDetails> detailedContent)
    {
        if (detailedContent != null && detailedContent.getData() != null &&
            (detailedContent.getDetails() == null || !detailedContent.getDetails().isParsed()))
        {
            // Parse the JV code in the background, the parsed content comes back through onParsed
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Empty details are created so the parsed flag can be stored even when the
                    // response has none.
                    if (detailedContent.getDetails() == null)
                        detailedContent.setDetails(new CommentDetails());
                    if (detailedContent.getDetails().getTopComments() != null)
                    {
                        for (UserComment comment : detailedContent.getDetails().getTopComments())
                            comment.parseDalreMex(getActivity(), getScreenName());
                    }
                    for (UserComment comment : detailedContent.getData())
                        comment.parseDalreMex(getActivity(), getScreenName());
                    detailedContent.getDetails().setParsed(true);
                    EventBus.getDefault()
                        .post(new ParsedEvent<>(detailedContent));
                }
            }).start();
            // Returning here keeps unparsed content from reaching the base class. Content that is
            // already parsed, or has no data, goes straight through.
            return;
        }
        super.onDetailedContentLoaded(detailedContent);
    }

    //region Event listeners

    /**
     * Refresh the changed comment in the header and in the comment lists
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    final public void refreshComment(CommentChangedEvent commentChangedEvent)
    {
        // In answer mode the header is rebound when the changed comment is the parent.
        if (isAnswerMode() &&
            headerView != null &&
            parentComment.getId() == commentChangedEvent.getComment()
                .getId())
        {
            parentComment = commentChangedEvent.getComment();
            onHeaderDetached(headerView);
        }
        if (details != null && details.getTopComments() != null)
        {
            // The changed comment is found with equals and then replaced. The adapter is notified
            // at the position carried by the event, not at the list index.
            int index = details.getTopComments()
                .indexOf(commentChangedEvent.getComment());
            if (index >= 0)
            {
                details.getTopComments()
                    .set(index, commentChangedEvent.getComment());
                getAdapter().notifyItemChanged(commentChangedEvent.getPosition());
            }
        }
        if (getData() != null && getAdapter() != null)
        {
            // The same replacement is applied to the recent comments. A comment found in both
            // lists gets two notifications.
            int index = getData().indexOf(commentChangedEvent.getComment());
            if (index >= 0)
            {
                getData().set(index, commentChangedEvent.getComment());
                getAdapter().notifyItemChanged(commentChangedEvent.getPosition());
            }
        }
    }

    /**
     * Turn on or off the answers display and load the corresponding answers
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    final public void toggleInlineAnswers(CommentViewHolder.InlineAnswersToggle event)
    {
        // Runs on the main thread. There are no inline answers in answer mode, or before any
        // comment is shown.
        if (isAnswerMode() || IterUtil.isEmpty((displayedComments))) return;

        // Combined index of the tapped comment, or below 0 when it cannot be found.
        int commentPosition;

        // Rows whose container wraps a TopElement belong to top comments, which
        // start at index 0 of the combined list. Later rows are offset by the top count. For
        // example, with 1 header and 3 top comments, adapter position 2 is a top comment, and a
        // recent comment at data index 4 gets index 7.
        final int containerIndex = event.getPosition() - getAdapter().getScrollableHeaderCount();
        if (containerIndex >= 0 && containerIndex < getContainers().size() &&
            getContainers().get(containerIndex).getData() instanceof TopElement)
            commentPosition = Iterables.indexOf(details.getTopComments(),
                UserComment.idPredicate(event.getCommentId()));
        else if (getData() == null) commentPosition = -1;
        else commentPosition = getTopCount() + Iterables.indexOf(
            getData(),
            UserComment.idPredicate(event.getCommentId()));

        // Taps are ignored while an answer request for that comment is pending, and when the
        // comment is not found.
        if (commentPosition < 0 || answersLoading.get(commentPosition)) return;

        UserComment commentWithAnswers = Iterables.get(displayedComments, commentPosition);
        // The shown flag is flipped before any loading starts, so an error or an empty result must
        // reset it through markAnswersEmpty.
        boolean show = !answersShown.get(commentPosition);
        answersShown.put(commentPosition, show);
        if (show)
        {
            // Answers are requested only when the comment has no children yet. Later toggles reuse
            // the stored children without a network round trip.
            if (IterUtil.isEmpty(commentWithAnswers.getChildren()))
            {
                answersLoading.put(commentPosition, true);
                // The request carries the bean id and the comment id. With a null bean the bundle
                // stays empty.
                final Bundle bundle = new Bundle(2);
                if (bean != null)
                {
                    bundle.putInt("beanId", bean.getId());
                    bundle.putInt("comment_id", commentWithAnswers.getId());
                }
                // Uses screen 47, which onAnswersRetrieved and onError also require. The token
                // from answerTokens is how the reply finds its way back to this combined index.
                JVActionEvent jvActionEvent = new JVActionEvent.Builder(47)
                    .data(bundle)
                    .token(answerTokens.get(commentPosition))
                    .build();
                EventBus.getDefault()
                    .post(jvActionEvent);
            }
            else
            {
                applyDiffUpdate(commentWithAnswers, commentPosition);
            }
        }
        else
        {
            // When hiding, answersShown is already false, so the rebuilt containers drop the
            // answer rows and the diff removes them.
            applyDiffUpdate(commentWithAnswers, commentPosition);
        }
    }
    //endregion

    @Override
    protected boolean showBlockTitle()
    {
        return !isAnswerMode();
    }

    /**
     * Does nothing in normal mode. In answer mode it rebinds parentComment into the header holder
     * and registers it on EventBus. Both createHeaderView and refreshComment call it.
     */
    @Override
    protected void onHeaderDetached(View parent)
    {
        if (!isAnswerMode()) return;

        commentHolder.setCommentId(parentComment.getId());

        if (!EventBus.getDefault()
            .isRegistered(commentHolder))
            EventBus.getDefault()
                .register(commentHolder);

        // A comment state other than "open", compared ignoring case, is treated as logged. That
        // flag is passed to the collapsible binding.
        boolean logged = !"open".equalsIgnoreCase(getCommentState());

        UserTextCardHelper.bindComment(getActivity(),
            commentHolder,
            bean,
            parentComment,
            null,
            null,
            getCommentState(),
            false);
        UserTextCardHelper.bindCollapsibleComment(getActivity(),
            commentHolder,
            parentComment,
            getResources().getInteger(R.integer.review_user_max_lines),
            logged);
        UserTextCardHelper.resetCommentCell(getActivity(), commentHolder);
    }

    /**
     * Normal mode loads screen 46 for the bean. Answer mode loads screen 47 and adds the parent's
     * id. The token "COMMENT_LIST_<beanId>", for example "COMMENT_LIST_12", has no answer suffix,
     * so it never matches an entry in answerTokens.
     */
    @Override
    protected JVActionEvent getActionEvent()
    {
        final JVBean bean = getArguments().getParcelable("bean");
        final int screen;
        final Bundle bundle = new Bundle(2);
        bundle.putInt("beanId", bean.getId());
        if (parentComment == null)
            screen = 46;
        else
        {
            screen = 47;
            bundle.putInt("comment_id", parentComment.getId());
        }
        String token = String.format(Locale.FRENCH, "COMMENT_LIST_%d", bean.getId());

        return new JVActionEvent.Builder(screen)
            .data(bundle)
            .token(token)
            .build();
    }

    /**
     * For beans with category 13, the "From" argument is added under key 30 of the base
     * dimensions.
     */
    @Override
    protected SparseArray<String> getCustomDimens()
    {
        if (bean != null && bean.getCategory() == 13)
        {
            SparseArray<String> customDimens = super.getCustomDimens();
            customDimens.put(30, getArguments().getString("From"));
            return customDimens;
        }
        return super.getCustomDimens();
    }

    /**
     * The add button is shown only when the comment state is "open", compared ignoring case.
     */
    @Override
    protected boolean shouldShowFab()
    {
        return "open".equalsIgnoreCase(getCommentState());
    }

    /**
     * Opens a new top-level comment in normal mode, or an answer to parentComment in answer mode.
     * Nothing happens without a bean argument.
     */
    @Override
    protected void onFabClick()
    {
        final JVBean bean = getArguments().getParcelable("bean");

        if (null != bean)
        {
            if (parentComment == null)
                AddCommentActivity.startNewComment(getActivity(), bean, false);
            else
                AddCommentActivity.start(getActivity(), bean, parentComment, false);
        }
    }

    @Override
    public boolean hasBanner()
    {
        return false;
    }

    @Override
    protected boolean hasSwipeToRefresh()
    {
        return false;
    }

    /**
     * Keeps the current data while a reload runs, as after onActivityResult or
     * onCommentStateChanged.
     */
    @Override
    protected boolean shouldKeepPreviousData()
    {
        return true;
    }

    /**
     * In normal mode any comment with a parent id is not displayed. Answer mode shows every
     * comment.
     */
    @Override
    public boolean canDisplayElement(UserComment comment)
    {
        return (isAnswerMode() || comment.getIdParent() == null) && super.canDisplayElement(comment);
    }

    //region Adapter

    private class Adapter
        extends
        UserContentListFragment<JVBean, UserComment, CommentDetails>.Adapter<CommentViewHolder>
    {
        /**
         * Bean read from the arguments when the adapter is created. It is passed to every comment
         * binding.
         */
        private JVBean bean;

        public Adapter(EasyRecyclerContainerView<UserComment> dataContainerView, JVBean bean)
        {
            super(dataContainerView);
            this.bean = bean;
        }

        @Override
        @NonNull
        protected CommentViewHolder onCreateViewHolder(View view, ViewGroup parent, int
            viewType)
        {
            return new CommentViewHolder(view);
        }

        /**
         * Only holders bound to a comment are registered. onViewRecycled sets the id to -1, and
         * bindUserContent sets it again.
         */
        @Override
        public void onViewAttachedToWindow(CommentViewHolder holder)
        {
            if (holder.getCommentId() >= 0)
            {
                if (!EventBus.getDefault()
                    .isRegistered(holder))
                    EventBus.getDefault()
                        .register(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(CommentViewHolder holder)
        {
            // Each detached holder is unregistered, whatever its id.
            if (EventBus.getDefault()
                .isRegistered(holder))
                EventBus.getDefault()
                    .unregister(holder);
        }

        @Override
        public void onViewRecycled(CommentViewHolder holder)
        {
            holder.setCommentId(-1);
        }

        @Override
        protected void bindUserContent(CommentViewHolder viewHolder,
            final UserComment comment,
            boolean moreBefore,
            boolean moreAfter,
            boolean header,
            CharSequence body)
        {
            // The comment id is set first, so the holder qualifies for registration on its next
            // attach.
            viewHolder.setCommentId(comment.getId());
            // Logged is true when the argument state is not "open" and the loaded details, if any,
            // are not "open" either.
            final boolean loggedInDefaultMode = !"open".equalsIgnoreCase(getCommentState()) && (
                CommentListFragment.this.getData() == null || details == null ||
                    !"open".equalsIgnoreCase(details.getState()));
            // In normal mode an answer row looks up its parent in displayedComments by id.
            // Iterables.find throws when no match exists, so the parent must be displayed. In
            // answer mode the fragment's parentComment is used.
            final UserComment parentComment = !CommentListFragment.this.isAnswerMode() &&
                comment.getIdParent() != null
                ? Iterables.find(displayedComments,
                new Predicate<UserComment>()
                {
                    @Override
                    public boolean apply(@Nullable UserComment comment2)
                    {
                        return comment2 != null && comment2.getId() == comment.getIdParent();
                    }
                })
                : CommentListFragment.this.parentComment;
            UserTextCardHelper.bindComment(CommentListFragment.this.getActivity(),
                viewHolder,
                bean,
                comment,
                parentComment,
                body,
                getCommentState(),
                false);

            UserTextCardHelper.bindCollapsibleComment(CommentListFragment.this.getActivity(),
                viewHolder,
                comment,
                getResources().getInteger(R.integer.review_user_max_lines),
                loggedInDefaultMode);
            // The toggle state is looked up by the comment's combined index. Answer rows are not
            // in displayedComments, so they get index -1, which reads false.
            UserTextCardHelper.setAnswersCount(getContext(),
                viewHolder,
                comment,
                answersShown.get(Iterables.indexOf(displayedComments, Predicates.equalTo(comment))));
        }

        /**
         * Answer rows in normal mode get their own view type. ItemAnimator uses that type to pick
         * the slide animation.
         */
        @Override
        protected int getDataViewType(UserComment data, int position)
        {
            if (!CommentListFragment.this.isAnswerMode() && data.getIdParent() != null)
                return R.id.comment_answer_view_type;
            else
                return super.getDataViewType(data, position);
        }

        @Override
        protected @LayoutRes
        int getCellLayoutRes(int dataViewType)
        {
            // Every view type uses the same comment cell layout.
            return R.layout.cell_users_comment;
        }
    }

    //endregion

    //region Animator

    private static class ItemAnimator
        extends
        CardItemAnimator
    {
        private AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new
            AccelerateDecelerateInterpolator();

        ItemAnimator()
        {
            super();
        }

        /**
         * Answer rows slide back to their resting place and fade in, starting from the offset set
         * in prepareAddAnimation. Other rows keep the CardItemAnimator animation.
         */
        @Override
        protected void animateAddImpl(RecyclerView.ViewHolder holder)
        {
            if (holder.getItemViewType() == R.id.comment_answer_view_type)
                ViewCompat.animate(holder.itemView)
                    .translationY(0)
                    .alpha(1)
                    .setDuration(getAddDuration())
                    .setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR)
                    .setListener(new ItemAnimationListeners.AddAnimationListener(holder))
                    .setStartDelay(getAddStartDelay())
                    .start();
            else
                super.animateAddImpl(holder);
        }

        @Override
        protected void animateRemoveImpl(RecyclerView.ViewHolder holder)
        {
            // Answer rows slide up by their own height and fade out, so they appear to fold back
            // into the parent.
            if (holder.getItemViewType() == R.id.comment_answer_view_type)
                ViewCompat.animate(holder.itemView)
                    .translationY(-holder.itemView.getHeight())
                    .alpha(0)
                    .setDuration(getRemoveDuration())
                    .setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR)
                    .setListener(new ItemAnimationListeners.RemoveAnimationListener(holder))
                    .setStartDelay(getRemoveStartDelay())
                    .start();
            else
                super.animateRemoveImpl(holder);
        }

        @Override
        protected void prepareAddAnimation(RecyclerView.ViewHolder holder)
        {
            // The starting state for an added answer row is one row height above its place and
            // fully transparent.
            if (holder.getItemViewType() == R.id.comment_answer_view_type)
            {
                holder.itemView.setTranslationY(-holder.itemView.getHeight());
                holder.itemView.setAlpha(0f);
            }
            else
                super.prepareAddAnimation(holder);
        }
    }

    //endregion
}
