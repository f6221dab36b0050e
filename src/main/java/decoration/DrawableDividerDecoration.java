/*
 * Draws dividers around the items of a RecyclerView laid out by a LinearLayoutManager.
 * getItemOffsets reserves space on each side that gets a divider, and onDrawOver paints the
 * drawable into that space after the children are drawn. By default an item gets a divider below
 * it in a vertical list or to its right in a horizontal one. An adapter implementing DividerRules
 * decides all four sides per position instead. A null divider disables both offsets and drawing.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DrawableDividerDecoration extends RecyclerView.ItemDecoration
{
	private Drawable divider;
	private int dividerSize;

	public DrawableDividerDecoration(Drawable divider, int dividerSize)
	{
		this.divider = divider;
		this.dividerSize = dividerSize;
	}

	/**
	 * @param color color to use as divider
	 * @param dividerSize size in px, use -1 for intrinsic size (size of color or drawable)
	 */
	public DrawableDividerDecoration(@ColorInt int color, int dividerSize)
	{
		this(new ColorDrawable(color), dividerSize);
	}

	private int orientationOf(RecyclerView parent)
	{
		// GridLayoutManager extends LinearLayoutManager and passes this check. Any other layout
		// manager throws IllegalStateException on the first layout or draw.
		if (!(parent.getLayoutManager() instanceof LinearLayoutManager))
		{
			throw new IllegalStateException("This decoration can only be used with a LinearLayoutManager.");
		}
		LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

		return layoutManager.getOrientation();
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		// The super call zeroes outRect, so sides without a divider end with no offset.
		super.getItemOffsets(outRect, view, parent, state);

		if (divider == null) return;

		int orientation = orientationOf(parent);
		boolean top = false;
		boolean left = false;
		boolean bottom = orientation == LinearLayoutManager.VERTICAL;
		boolean right = orientation == LinearLayoutManager.HORIZONTAL;

		// DividerRules overrides every default, including turning off the default bottom or right
		// divider.
		if (parent.getAdapter() instanceof DividerRules)
		{
			// getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a child being
			// removed, and that value reaches the rules unchanged.
			int position = parent.getChildAdapterPosition(view);
			DividerRules adapter = (DividerRules) parent.getAdapter();
			top = adapter.hasTopDivider(position);
			left = adapter.hasLeftDivider(position);
			bottom = adapter.hasBottomDivider(position);
			right = adapter.hasRightDivider(position);
		}

		// Top and bottom use a height, left and right a width. With dividerSize 3 every chosen
		// side gets 3 px. With -1, a drawable of intrinsic size 2 by 6 gives 6 px on top or bottom
		// and 2 px on the left or right.
		if (top) outRect.top = dividerSize < 0 ? divider.getIntrinsicHeight() : dividerSize;
		if (left) outRect.left = dividerSize < 0 ? divider.getIntrinsicWidth() : dividerSize;
		if (bottom) outRect.bottom = dividerSize < 0 ? divider.getIntrinsicHeight() : dividerSize;
		if (right) outRect.right = dividerSize < 0 ? divider.getIntrinsicWidth() : dividerSize;
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
	{
		if (divider == null)
		{
			super.onDrawOver(c, parent, state);
			return;
		}

		// These are the parent's padded edges. Top and bottom dividers in a vertical list span
		// left to right, and left and right dividers in a horizontal list span top to bottom.
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();

		int dividerWidth = dividerSize < 0 ? divider.getIntrinsicWidth() : dividerSize;
		int dividerHeight = dividerSize < 0 ? divider.getIntrinsicHeight() : dividerSize;

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			final View child = parent.getChildAt(i);
			// RecyclerView child layout params extend MarginLayoutParams, so the cast holds. The
			// margins place each divider just outside them.
			final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

			int orientation = orientationOf(parent);

			boolean topDivider = false;
			boolean leftDivider = false;
			boolean bottomDivider = orientation == LinearLayoutManager.VERTICAL;
			boolean rightDivider = orientation == LinearLayoutManager.HORIZONTAL;

			if (parent.getAdapter() instanceof DividerRules)
			{
				int position = parent.getChildAdapterPosition(child);
				DividerRules adapter = (DividerRules) parent.getAdapter();
				topDivider = adapter.hasTopDivider(position);
				leftDivider = adapter.hasLeftDivider(position);
				bottomDivider = adapter.hasBottomDivider(position);
				rightDivider = adapter.hasRightDivider(position);
			}

			if (topDivider)
			{
				int dividerLeft = orientation == LinearLayoutManager.VERTICAL ? left : child.getLeft();
				// Ends at the outer edge of the top margin and extends dividerHeight upward
				// from there.
				int dividerTop = child.getTop() - params.topMargin - dividerHeight;
				int dividerRight = orientation == LinearLayoutManager.VERTICAL ? right : child.getRight();
				int dividerBottom = dividerTop + dividerHeight;

				divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
				divider.draw(c);
			}

			if (leftDivider)
			{
				// Example: a child left of 50 with leftMargin 4 and dividerWidth 2 gives a divider
				// from 44 to 46, ending at the margin's outer edge.
				int dividerLeft = child.getLeft() - params.leftMargin - dividerWidth;
				int dividerTop = orientation == LinearLayoutManager.HORIZONTAL ? top : child.getTop();
				int dividerRight = dividerLeft + dividerWidth;
				int dividerBottom = orientation == LinearLayoutManager.HORIZONTAL ? bottom : child.getBottom();

				divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
				divider.draw(c);
			}

			if (bottomDivider)
			{
				int dividerLeft = orientation == LinearLayoutManager.VERTICAL ? left : child.getLeft();
				// Example: a child bottom of 200 with bottomMargin 8 and dividerHeight 2 gives a
				// divider from 208 to 210, inside the space reserved by getItemOffsets.
				int dividerTop = child.getBottom() + params.bottomMargin;
				int dividerRight = orientation == LinearLayoutManager.VERTICAL ? right : child.getRight();
				int dividerBottom = dividerTop + dividerHeight;

				divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
				divider.draw(c);
			}

			if (rightDivider)
			{
				int dividerLeft = child.getRight() + params.rightMargin;
				int dividerTop = orientation == LinearLayoutManager.HORIZONTAL ? top : child.getTop();
				int dividerRight = dividerLeft + dividerWidth;
				int dividerBottom = orientation == LinearLayoutManager.HORIZONTAL ? bottom : child.getBottom();

				divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
				divider.draw(c);
			}
		}
	}

	/**
	 * Implemented by an adapter to choose, per adapter position, which sides of an item get a
	 * divider. It replaces the default single divider entirely.
	 */
	public interface DividerRules
	{
		boolean hasTopDivider(int viewHolderPosition);

		boolean hasLeftDivider(int viewHolderPosition);

		boolean hasBottomDivider(int viewHolderPosition);

		boolean hasRightDivider(int viewHolderPosition);
	}
}
