/*
 * Estimates what percentage of an Android view is visible. getVisiblePercentage takes the view's
 * global visible rect and collects overlapping siblings drawn after the view at each ancestor
 * level. It merges them into disjoint rects so shared parts count once, then subtracts their area.
 * getVisiblePercent instead walks up the parent chain, moving a rect into each parent's
 * coordinates, clipping it and gathering covering siblings until it reaches a child of the root
 * view. Several helpers change the Rects passed in.
 */
package viewvisibility;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ViewVisibilityUtils {
    private static final String TAG;

    static {
        TAG = "a";
    }

    /**
     * Merges first so overlaps count once: (0,0,10,10) and (5,5,15,15) become the first rect plus
     * pieces of area 50 and 25, giving 175 instead of 200.
     */
    public static float totalArea(List<Rect> rects) {
        List<Rect> areas = getNonOverlapping(rects);
        float totalArea=0;
        for(Rect rect: areas)
        {
            totalArea+=area(rect);
        }
        return totalArea;
    }

    @NonNull
    public static List<Rect> subtractRect(@NonNull Rect rect1, @NonNull Rect rect2) {
        List<Rect> resultList = new ArrayList<>();

        if (rect1.contains(rect2)) {
            resultList.add(rect1);
            return resultList;
        }

        Rect intersection = intersection(rect1, rect2);

        // On overlap, rect2 minus the intersection is cut into up to four disjoint strips: top and
        // bottom span rect2's width, left and right span only the intersection's height. Example:
        // rect1 (0,0,10,10) and rect2 (5,5,15,15) give (5,10,15,15) and (10,5,15,10), area 75 =
        // 100 - 25.
        if (area(intersection) > 0) {
            resultList.add(rect1);

            if (rect2.top != intersection.top) {
                resultList.add(new Rect(rect2.left, rect2.top, rect2.right, intersection.top));
            }


            if (rect2.left != intersection.left) {
                resultList.add(new Rect(rect2.left, intersection.top, intersection.left, intersection.bottom));
            }


            if (rect2.bottom != intersection.bottom) {
                resultList.add(new Rect(rect2.left, intersection.bottom, rect2.right, rect2.bottom));
            }

            if (rect2.right != intersection.right) {
                resultList.add(new Rect(intersection.right, intersection.top, rect2.right, intersection.bottom));
            }

        } else {
            resultList.add(rect1);
            resultList.add(rect2);
        }

        return resultList;
    }

    /**
     * Appends only the still-uncovered parts of each input rect, so the result is disjoint and has
     * the same union; an empty input gives an empty list.
     */
    public static List<Rect> getNonOverlapping(@NonNull List<Rect> rects) {
        List<Rect> nonOverlapping = new ArrayList<>();

        for (Rect rect : rects) {
            nonOverlapping.addAll(subtractRectFromList(nonOverlapping, rect));
        }

        return nonOverlapping;
    }

    public static float area(@NonNull Rect rect) {
        return rect.width() * rect.height();
    }

    /**
     * Copies rect1 so neither argument changes; rects that only touch or do not meet give an empty
     * (0,0,0,0) rect.
     */
    public static Rect intersection(Rect rect1, Rect rect2) {
        Rect intersection = new Rect(rect1);
        if (intersection.intersect(rect2)) {
            return intersection;
        } else {
            return new Rect();
        }
    }

    @NonNull
    public static List<Rect> subtractRectFromList(@NonNull List<Rect> rectList1, @NonNull Rect rect2) {
        List<Rect> resultList = new ArrayList<>();

        List<Rect> subtractionSourceList = new ArrayList<>(rectList1);

        if (rectList1.size() == 0) {
            resultList.add(rect2);
            return resultList;
        }

        List<Rect> rectsList = subtractRect(rectList1.get(0), rect2);
        subtractionSourceList.remove(0);
        rectsList.remove(0);

        for (Rect destRect : rectsList) {
            resultList.addAll(subtractRectFromList(subtractionSourceList, destRect));
        }

        return resultList;
    }

    @NonNull
    public static List<Rect> collectOccludingRects(View view, Rect visibleRect, @NonNull List<Rect> rectList) {
        if (view.getParent() != view.getRootView() && view.getParent() != null) {
            rectList.addAll(getSiblingRectsAbove(view, visibleRect));
            if (view.getParent() instanceof View) {

                return collectOccludingRects((View)view.getParent(), visibleRect, rectList);
            }
        }
        return rectList;
    }

    @NonNull
    private static List<Rect> getSiblingRectsAbove(View view, Rect visibleRect) {
        List<Rect> siblingRects = new ArrayList<>();
        boolean foundCurrentView = false;
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            
            ViewGroup parentView = (ViewGroup)view.getParent();
            Rect screenRect = new Rect();
            for(int i = 0, childCount = parentView.getChildCount(); i < childCount; i++) {
                View child = parentView.getChildAt(i);
                if(view == child) {
                    foundCurrentView = true;
                } else if(foundCurrentView) {
                    if(child.getVisibility() == View.VISIBLE) {
                        boolean visible = child.getGlobalVisibleRect(screenRect);
                        if(visible) {
                            Rect siblingRect = intersection(screenRect, visibleRect);
                            if(siblingRect.width() != 0 && siblingRect.height() != 0) {
                                siblingRects.add(siblingRect);   
                            }
                        }
                    }
                }
            }       
        }
        return siblingRects;
    }

    
    /**
     * rect is shifted in place, so the caller's Rect changes. Example: a 50x40 rect against area
     * 4000 gives 50. A parent with WRAP_CONTENT height (-2) is skipped without clipping. Other
     * parents continue in getVisiblePercentRecursive.
     */
    public static int getVisiblePercent(View view, float area, Rect rect) {
        if (view != null && view.getParent() != null) {
            offsetRectByView(rect, view);
            int visiblePercent = (int) ( (rect.height() * rect.width() / area * 100));
            if (visiblePercent <= 0) {
                return 0;
            } else if (view.getParent() == view.getRootView()) {
                return visiblePercent;
            } else if (view.getParent() != null && view.getParent() instanceof ViewGroup && ((ViewGroup)view.getParent()).getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // area stays the original value at every level, so each result is a percentage of
                // the starting area.
                return getVisiblePercent((View)view.getParent(), area, rect);
            } else {
                return getVisiblePercentRecursive((View)view.getParent(), area, rect, new ArrayList<>());
            }
        } else {
            return 0;
        }
    }

    /**
     * The area is rect's own size before any offset, so a 100x50 rect gives 5000 and the result is
     * the share of rect still visible.
     */
    public static int getVisiblePercentForArea(View view, Rect rect) {
        return view != null && view.getParent() != null ? getVisiblePercent(view, (float)rect.height() * (float)rect.width(), rect) : 0;
    }

    public static int getVisiblePercentage(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE && view.getRootView() != null && view.getRootView().getParent() != null) {
            Rect visibleRect = new Rect();
            boolean hasVisibleRect = view.getGlobalVisibleRect(visibleRect);
            if (!hasVisibleRect) return 0;

            List<Rect> intersectingRects = new ArrayList<>();

            intersectingRects = collectOccludingRects(view, visibleRect, intersectingRects);

            // Covered area comes off the global visible area, but the divisor is the whole view.
            // Example: view 100x100, visible 100x60 = 6000 and merged covering area 1000 give
            // (6000 - 1000) * 100 / 10000 = 50.
            int totalVisibleArea = visibleRect.height() * visibleRect.width();
            int occludedArea = (int) totalArea(intersectingRects);

            return (int) ((totalVisibleArea - occludedArea) * 100.0f / (view.getHeight() * view.getWidth()));

        } else {
            return 0;
        }
    }

    /**
     * At each level, rect and the collected sibling rects are moved into parent
     * coordinates and this level's covering siblings are added. The view's bounds are then clipped
     * to its parent, and the clipped rect is carried to the next level.
     */
    private static int getVisiblePercentRecursive(View view, float area, Rect rect, List<Rect> rectList) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            offsetRectByView(rect, view);
            offsetRectsByView(rectList, view);
            // parentLocation stays (0,0) unless the parent is a View. windowRect is rect shifted
            // by it so it can be compared with the siblings' global rects, and the matches are
            // then shifted back into parent coordinates.
            int[] parentLocation = new int[2];
            if (view.getParent() instanceof View) {
                ((View) view.getParent()).getLocationInWindow(parentLocation);
            }
            Rect windowRect = new Rect(rect);
            windowRect.offset(parentLocation[0], parentLocation[1]);
            List<Rect> siblingRects = getSiblingRectsAbove(view, windowRect);
            for (Rect siblingRect : siblingRects) {
                siblingRect.offset(-parentLocation[0], -parentLocation[1]);
            }
            rectList.addAll(siblingRects);
            Rect viewRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            viewRect = clipToParent(view, viewRect);
            viewRect = intersection(viewRect, rect);
            // The clipped view rect minus all covering area collected so far, over the original
            // area. Example: clipped 100x50 = 5000, covered 1000 and area 10000 give 40.
            int visiblePercent = (int)(((float)(viewRect.height() * viewRect.width()) - totalArea(rectList)) / area * 100.0F);
            if (visiblePercent <= 0) {
                return 0;
            } else if (view.getParent() == view.getRootView()) {
                return visiblePercent;
            } else {
                return getVisiblePercentRecursive((View)view.getParent(), area, viewRect, rectList);
            }
        } else {
            return 0;
        }
    }

    @NonNull
    public static Rect clipToParent(View view, @NonNull Rect rect) {
        if (view != null && view.getParent() != null) {
            if (view.getParent() instanceof View) {
                int parentHeight = ((View)view.getParent()).getHeight();
                int parentWidth = ((View)view.getParent()).getWidth();
                int contentScrollY = ((View)view.getParent()).getScrollY();
                int contentScrollX = ((View)view.getParent()).getScrollX();
                if (rect.top + view.getTranslationY() - (float)contentScrollY > (float)parentHeight || rect.bottom + view.getTranslationY() - (float)contentScrollY < 0.0F) {
                    return new Rect();
                }

                int relativeTopPos = (rect.top + (int)view.getTranslationY()) - contentScrollY;
                if (relativeTopPos < 0) {
                    relativeTopPos = 0;
                }

                int relativeBottomPos = (rect.bottom + (int)view.getTranslationY()) - contentScrollY;
                if (relativeBottomPos > parentHeight) {
                    relativeBottomPos = parentHeight;
                }

                int relativeLeftPos = (rect.left + (int)view.getTranslationX()) - contentScrollX;
                if (relativeLeftPos < 0) {
                    relativeLeftPos = 0;
                }

                int relativeRightPos = (rect.right + (int)view.getTranslationX()) - contentScrollX;
                if (relativeRightPos > parentWidth) {
                    relativeRightPos = parentWidth;
                }

                return new Rect(relativeLeftPos, relativeTopPos, relativeRightPos, relativeBottomPos);
            } else {
                return new Rect();
            }
        } else {
            Log.e(TAG, "view == null or parent == null");
            return new Rect();
        }
    }

    /**
     * Shifts rect in place by the view's left and top plus its translation, minus the parent's
     * scroll; each edge is summed in float and then truncated. Example: rect (0,0,50,40), top 20,
     * translationY 5.5 and no scroll give top 25, bottom 65. A null rect or view changes nothing.
     */
    public static void offsetRectByView(Rect rect, View view) {
        if (rect != null && view != null) {
            int scrollContentY = 0;
            int scrollContentX = 0;
            if (view.getParent() instanceof View) {
                View parentView = (View)view.getParent();
                scrollContentY = parentView.getScrollY();
                scrollContentX = parentView.getScrollX();
            }

            rect.left = (int)((float)rect.left + ((float)view.getLeft() + view.getTranslationX() - (float)scrollContentX));
            rect.top = (int)((float)rect.top + ((float)view.getTop() + view.getTranslationY() - (float)scrollContentY));
            rect.right = (int)((float)rect.right + ((float)view.getLeft() + view.getTranslationX() - (float)scrollContentX));
            rect.bottom = (int)((float)rect.bottom + ((float)view.getTop() + view.getTranslationY() - (float)scrollContentY));
        }
    }

    public static void offsetRectsByView(List<Rect> rectList, View view) {
        for (Rect rect : rectList) {
            offsetRectByView(rect, view);
        }
    }

}
