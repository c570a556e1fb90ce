/*
 * Draws a horizontal divider under each visible RecyclerView row, on top of the rows. Each divider
 * is inset on the left by the list padding plus a dimension resource, and it reaches the right
 * padding edge.
 */
package hu.sytalin.doculex.ui.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvetor.basestarter.BaseApp;

import hu.sytalin.doculex.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public SimpleDividerItemDecoration(Resources resources) {
        // The drawable is loaded once and reused for every row; each draw sets its bounds again.
        divider = resources.getDrawable(R.drawable.divider_horizontal);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The left edge is the same for every row: the left padding plus the divider inset. For
        // example, a padding of 16 and an inset of 72 start every divider at x = 88.
        int left = parent.getPaddingLeft() + BaseApp.getDimensionPixelSize(R.dimen.dividerPadding);
        int right = parent.getWidth() - parent.getPaddingRight();

        // Only the children currently attached are visited, so rows off screen get no divider. The
        // last visible row gets one too.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                .getLayoutParams();

            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height. For example, a child bottom of 200, a margin of 4 and
            // an intrinsic height of 1 give a divider from y 204 to 205.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
