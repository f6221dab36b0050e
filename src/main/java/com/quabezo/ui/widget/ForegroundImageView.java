/*
 * Image view that adds foreground-drawable support by forwarding each drawing, state, layout and
 * sizing hook to the ForegroundCompat singleton. In each hook that calls super, super runs first,
 * so the foreground is handled after the image itself. setForeground and setForegroundGravity skip
 * super and leave the foreground entirely to ForegroundCompat. verifyDrawable passes super's
 * result on so both checks count.
 */
package com.quabezo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.gardenor.util.view.ForegroundCompat;

public class ForegroundImageView extends AppCompatImageView {

    public ForegroundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ForegroundCompat reads its settings from the same attributes and default style as the
        // view.
        ForegroundCompat.INSTANCE.init(this, attrs, defStyle);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The image is drawn first, so the foreground painted afterwards lies on top of it.
        super.draw(canvas);
        ForegroundCompat.INSTANCE.draw(this, canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        ForegroundCompat.INSTANCE.drawableStateChanged(this);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        ForegroundCompat.INSTANCE.jumpDrawablesToCurrentState(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ForegroundCompat.INSTANCE.onLayout(this, changed);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ForegroundCompat.INSTANCE.onSizeChanged(this);
    }

    @Override
    public void setForeground(Drawable drawable) {
        ForegroundCompat.INSTANCE.setForeground(this, drawable);
    }

    @Override
    public void setForegroundGravity(int foregroundGravity) {
        ForegroundCompat.INSTANCE.setForegroundGravity(this, foregroundGravity);
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Super's verdict is passed along with the drawable, leaving ForegroundCompat to combine
        // it with its own check.
        return ForegroundCompat.INSTANCE.verifyDrawable(this, super.verifyDrawable(who), who);
    }
}
