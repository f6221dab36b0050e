/*
 * Shows a given content view in a focusable PopupWindow next to the centre of an anchor view.
 * showAnchoredTo measures the content and picks the horizontal and vertical sides from which half
 * of the screen holds the anchor's centre. It pulls the position back by an inset when it falls
 * off screen, and it picks an enter animation by the vertical side.
 */
package app.ui.pager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quabezo.R;

/**
 * Creates an anchored popup view. centered on it measuring top - bottom -
 * left - right ...
 */
public class AnchoredPopup {

    private PopupWindow popupWindow;
    private WindowManager windowManager;
    private Resources resources;
    private View contentView;

    public AnchoredPopup(Context context, View contentView) {
        this.resources = context.getResources();
        this.contentView = contentView;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(true);
        applyElevation();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyElevation() {
        popupWindow.setElevation(resources.getDimension(R.dimen.popup_elevation));
    }

    public void showAnchoredTo(View anchorView) {
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        int[] viewLocation = new int[2];
        anchorView.getLocationOnScreen(viewLocation);
        int xAnchorMin = viewLocation[0];
        int yAnchorMin = viewLocation[1];

        int xAnchor =  xAnchorMin + anchorView.getMeasuredWidth()/2;
        int yAnchor = yAnchorMin +  anchorView.getMeasuredHeight()/2;

        // Measured here so that getMeasuredWidth and getMeasuredHeight are set before any position
        // below uses them.
        contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        int popupAnimation;
        //x
        int xPos;
        int xInset = resources.getDimensionPixelOffset(R.dimen.popup_margin_side);
        // Right of centre, the popup's right edge sits on the anchor's centre; otherwise its left
        // edge does. For example, on a 1080-wide screen, an anchor centred at 800 with a 300-wide
        // popup gives xPos 500.
        if(xAnchor > screenWidth/2){
            // RIGHT SIDE
            xPos = xAnchor - contentView.getMeasuredWidth();
        }else{
            xPos = xAnchor;
        }

        // Only an xPos below zero or past the screen width is moved: a centre at 600 with a
        // 700-wide popup gives -100, which is replaced by xInset.
        if(xPos < 0){
            xPos = xInset;
        }else if(xPos > screenWidth){
            xPos= screenWidth - xInset - contentView.getMeasuredWidth();
        }

        //y
        int yPos;
        int yInset = resources.getDimensionPixelOffset(R.dimen.popup_margin_top_bottom);
        // The same rule applies vertically, and the animation follows the side chosen here, before
        // clamping.
        if(yAnchor > screenHeight/2){
            // BOTTOM SIDE
            yPos = yAnchor - contentView.getMeasuredHeight();
            popupAnimation = R.style.PopupWindowAnimationBottom;
        }else{
            yPos = yAnchor;
            popupAnimation = R.style.PopupWindowAnimationTop;
        }

        if(yPos < 0){
            yPos = yInset;
        }else if(yPos > screenHeight){
            yPos= screenHeight - yInset - contentView.getMeasuredHeight();
        }

        popupWindow.setAnimationStyle(popupAnimation);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
    }
}
