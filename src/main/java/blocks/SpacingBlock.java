package blocks;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.quabezo.R;

import app.block.BaseBlock;

/**
 * Vertical space between two blocks. It shows only when the next block does, on the next block's
 * background colour when that one is a ColorBlock.
 */
public class SpacingBlock<T extends Parcelable> extends BaseBlock<T> {

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int idx) {
        View view = new View(inflater.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                inflater.getContext().getResources().getDimensionPixelSize(R.dimen.block_spacing)));
        return view;
    }

    @Override
    protected void bindItem() {
    }

    @Override
    public void setNextBlockVisibility(int visibility) {
        applyVisibility(visibility);
    }

    public void setNextBackgroundColor(int color) {
        getView().setBackgroundColor(color);
    }
}
