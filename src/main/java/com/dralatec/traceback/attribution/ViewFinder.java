/*
 * Searches an Activity's or a View's hierarchy depth first for views of a given class and appends
 * the matches to a list the caller supplies. The search can be narrowed by view ids and by a
 * class-name prefix. collectViews first tries a view found by id and falls back to the whole tree
 * above the content view; every path ends in searchChildren, which tests children with
 * matchesView. getActivity works the other way, walking from a view up to the Activity behind its
 * context.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class ViewFinder {
    public static <E extends View> void findAllViews(Activity activity, Class<E> viewType, boolean searchInsideMatches, List<Integer> ids, List<E> views) {
        // Passing -1 skips the id lookup, so the search starts at the top of the tree and keeps
        // every match.
        collectViews(activity, viewType, -1, null, false, searchInsideMatches, ids, views);
    }

    public static <E extends View> void collectViews(Activity activity, Class<E> viewType, int targetId, String prefix, boolean firstOnly, boolean searchInsideMatches, List<Integer> ids, List<E> views) {
        // A missing id yields null, which fails isInstance and is ignored by searchChildren, so
        // control drops through to the content-view fallback.
        if (targetId != -1) {
            final View rootView = activity.findViewById(targetId);

            if (viewType.isInstance(rootView)) {
                views.add((E) rootView);

                if (firstOnly) return;
            }

            searchChildren(rootView, viewType, prefix, firstOnly, searchInsideMatches, ids, views);

            // Entries the list held before the call also count, so any non-empty list skips the
            // fallback.
            if (views.size() > 0) return;
        }

        final View contentView = activity.findViewById(android.R.id.content);

        if (contentView != null) {
            collectFromRoot(contentView, viewType, prefix, firstOnly, searchInsideMatches, ids, views);
        }
    }

    private static <E extends View> void collectFromRoot(View contentView, Class<E> viewType, String prefix, boolean firstOnly, boolean searchInsideMatches, List<Integer> ids, List<E> views) {
        View rootView = contentView;
        // Climbs to the topmost ViewGroup ancestor, so views outside the content view are searched
        // as well.
        while (rootView.getParent() != null && rootView.getParent() instanceof ViewGroup) {
            rootView = (View) rootView.getParent();
        }
        searchChildren(rootView, viewType, prefix, firstOnly, searchInsideMatches, ids, views);
    }

    public static <E extends View> void findViews(View rootView, Class<E> viewType, boolean firstOnly, boolean searchInsideMatches, List<Integer> ids, List<E> views) {
        searchChildren(rootView, viewType, null, firstOnly, searchInsideMatches, ids, views);
    }

    /**
     * Tests only children, never rootView itself. A match is added before its subtree is visited,
     * and when searchInsideMatches is false that subtree is skipped.
     */
    public static <E extends View> void searchChildren(View rootView, Class<E> viewType, String prefix, boolean firstOnly, boolean searchInsideMatches, List<Integer> ids, List<E> views) {
        if (rootView instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) rootView;
            for (int i = 0; i < parentView.getChildCount(); i++) {
                View childView = parentView.getChildAt(i);

                if (matchesView(childView, viewType, prefix, ids)) {
                    views.add((E) childView);
                    if (firstOnly) return;

                    if (searchInsideMatches) {
                        searchChildren(childView, viewType, prefix, firstOnly, searchInsideMatches, ids, views);
                    }

                } else {
                    searchChildren(childView, viewType, prefix, firstOnly, searchInsideMatches, ids, views);
                    // Ends the loop once a deeper call has found something under firstOnly;
                    // entries added before the call also trigger this.
                    if (views != null && views.size() > 0 && firstOnly) return;
                }
            }
        }
    }

    public static <E extends View> boolean matchesView(View view, Class<E> viewType, String prefix, List<Integer> ids) {
        // A null or empty ids list accepts any id, and prefix is compared with the full name of
        // the view's runtime class.
        return viewType.isInstance(view) &&
               (ids == null || ids.isEmpty() || ids.contains(view.getId())) &&
               (prefix == null || view.getClass().getName().startsWith(prefix));
    }

    public static Activity getActivity(View view) {
        if (view != null) {
            // Climbs until it reaches the content view or a parent that is not a View, then
            // unwraps ContextWrapper layers until an Activity appears. It returns null for a null
            // view or for a context chain with no Activity.
            while (view.getId() != android.R.id.content &&
                   view.getParent() instanceof View) {
                view = (View) view.getParent();
            }

            Context context = view.getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return null;
    }
}
