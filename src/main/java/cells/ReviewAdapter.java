/*
 * Binds a game's review rows, where a review's type is either -1 or a color resource id. Type -1
 * shows a text mark colored by Article from the numeric mark. Any other type shows the number with
 * a suffix and uses the type itself as the text color. The same type picks the click action: the
 * users' reviews screen, the review modal, or opening a bean by id.
 */
package cells;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.cells.AdViewHolder;
import app.cells.StoreViewHolder;

import com.quabezo.R;
import com.quabezo.models.api.articles.Article;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.api.review.Reviews;
import com.quabezo.ui.activity.UsersReviewsActivity;
import com.quabezo.ui.fragment.modal.ReviewModalFragment;
import com.quabezo.ui.fragment.usercontent.reviews.AbstractDefaultReviewsFragment;
import com.gardenor.core.recycler.fragments.EasyRecyclerFragment;

import java.util.Locale;

import deeplink.Navigator;

import session.SessionManager;

public class ReviewAdapter extends MachineFilteredAdapter<Review, Reviews>
{
    /**
     * Forwarded to ReviewModalFragment when a yellow row is clicked.
     */
    private String source;

    public ReviewAdapter(LayoutInflater inflater, String source)
    {
        super(inflater);
        this.source = source;
    }

    /**
     * Sets the mark color and the cell background. hasTopPadding true gives block_review_cell_bg,
     * false gives the middle-cell background.
     */
    public static void bindReviewCell(Context context, AdViewHolder holder, Review item, boolean hasTopPadding)
    {
        if (item.getType() == -1)
        {
            holder.note1.setTextColor(ContextCompat.getColor(context, Article.getColorResMark(item.getMark())));
        }
        else
        {
            holder.note1.setTextColor(ContextCompat.getColor(context, item.getType()));
        }

        if (hasTopPadding)
        {
            holder.itemView.setBackgroundResource(R.drawable.block_review_cell_bg);
        }
        else
        {
            holder.itemView.setBackgroundResource(R.drawable.block_review_middle_cell_bg);
        }
    }

    @Override
    protected void bindContent(EasyRecyclerFragment<Reviews> fragment, final StoreViewHolder holder, final Review item, final int position, int internalPosition,
                               boolean isEmpty)
    {
        if (item.getType() == -1)
        {
            holder.noteSuffix.setVisibility(View.GONE);
            holder.note1.setText(Article.getTextResMark(item.getMark()));
        }
        else
        {
            holder.noteSuffix.setVisibility(View.VISIBLE);
            // Locale.FRENCH fixes the number formatting whatever the device locale. A mark of 7
            // shows as "7" beside the now visible suffix.
            holder.note1.setText(String.format(Locale.FRENCH, "%d", item.getMark()));
        }

        // A title id of 0 means no title. The view text is then cleared.
        if (item.getTitleId() != 0)
        {
            holder.reviewTitle.setText(item.getTitleId());
        }
        else
        {
            holder.reviewTitle.setText("");
        }

        // The fragment must be an AbstractDefaultReviewsFragment, or the cast throws
        // ClassCastException. Its game is captured for every click branch.
        final Game game = ((AbstractDefaultReviewsFragment) fragment).getGame();
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Types other than these four cases do nothing on click. The orange branch sends
                // the row position as a string under the "machine" key, so row 2 sends "2".
                switch (item.getType())
                {
                    case R.color.orange:

                        Intent intent = new Intent(fragment.getActivity(), UsersReviewsActivity.class);
                        intent.putExtra("bean", game);
                        intent.putExtra("machine", Integer.toString(position));
                        fragment.getActivity().startActivity(intent);
                        break;

                    case R.color.yellow:
                        // The session from SessionManager is dereferenced without a check, so a
                        // session must exist when a yellow row is clicked.
                        Navigator.startModalWithArgs(fragment.getActivity(), Navigator.ModalType.REVIEW, ReviewModalFragment.createArguments(game,
                                SessionManager.getInstance().getSession().getUser(), Integer.toString(position), item.getId(), item.getMark(), source));
                        break;

                    case R.color.red:
                        Navigator.openBeanById(fragment.getActivity(), item.getId(), 51, 56, null);
                        break;

                    case -1:
                        Navigator.openBeanById(fragment.getActivity(), item.getId(), 51, 55, null);
                        break;
                }
            }
        });
    }

    @Override
    protected void bindExtras(EasyRecyclerFragment<Reviews> fragment, StoreViewHolder holder, Review item, int position, int internalPosition, boolean hastopPadding)
    {
        // The last flag from bindItem is passed on as hastopPadding and chooses the cell
        // background through bindReviewCell.
        bindReviewCell(fragment.getContext(), holder, item, hastopPadding);
    }

    @Override
    public int getLayoutRes(int viewType)
    {
        return R.layout.cell_small_review;
    }
}
