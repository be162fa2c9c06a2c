package app.views;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

public class ViewFinder {

    // Only the subtrees of the direct children are searched; the parent itself is never matched.
    @Nullable
    public static <T extends View> T findDescendant(View parent, @IdRes int view_id) {
        if (!(parent instanceof ViewGroup))
            return null;

        ViewGroup viewGroup = (ViewGroup) parent;
        final int viewCount = viewGroup.getChildCount();

        for (int i = 0; i < viewCount; i++) {
            T view = viewGroup.getChildAt(i).findViewById(view_id);
            if (view != null)
                return view;
        }

        return null;
    }
}
