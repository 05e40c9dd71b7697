/*
 * One process-wide manager attaches plug-in screens to view containers and remembers them. A
 * Transaction collects adds, and commit attaches each view to fill its container and records an
 * entry with its tag and host Activity. When asked, it pushes the whole group as one back-stack
 * item. Lookups, getTags and popBackStack first prune entries whose Activity is finishing or
 * destroyed. Removing a screen also forgets every screen nested inside it, strips the gone entries
 * from the back stack and drops items left empty.
 */
package com.naver.plug.cafe.ui.parent.plugfragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.tab.TabsFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the plug-in's screens (FragmentViews) by tag, in the order they were added, and a back
 * stack of transactions. A screen is added into the host Activity's content view or into a
 * container of another view.
 */
public class PlugFragmentManager {
    private static final PlugFragmentManager instance = new PlugFragmentManager();

    /**
     * Every attached screen in commit order; a tag may appear more than once, and lookups take the
     * newest.
     */
    private final List<Entry> entries = new ArrayList<>();
    /**
     * One list per committed back-stack transaction, newest last. Each list holds the entries that
     * transaction added and shrinks as they are removed elsewhere.
     */
    private final List<List<Entry>> backStack = new ArrayList<>();

    public static PlugFragmentManager getInstance() {
        return instance;
    }

    /**
     * @return the screen added last under the tag, or null
     */
    public FragmentView findFragmentByTag(String tag) {
        Entry entry = findEntry(tag);
        return entry != null ? entry.view : null;
    }

    /**
     * The tags of the shown screens, oldest first.
     */
    public List<String> getTags() {
        prune();
        List<String> tags = new ArrayList<>();
        for (Entry entry : entries) {
            tags.add(entry.tag);
        }
        return tags;
    }

    /**
     * Removes the screen added last under the tag, together with the screens added inside it.
     */
    public void remove(String tag) {
        Entry entry = findEntry(tag);
        if (entry != null) {
            remove(entry);
        }
    }

    /**
     * Drops the last back-stack entry: the screens its transaction added are removed.
     *
     * @return false when the back stack is empty
     */
    public boolean popBackStack() {
        prune();
        if (backStack.isEmpty()) {
            return false;
        }
        // The whole last transaction is undone: every screen it added goes, along with the screens
        // nested inside each.
        for (Entry entry : new ArrayList<>(backStack.remove(backStack.size() - 1))) {
            remove(entry);
        }
        return true;
    }

    public Transaction beginTransaction() {
        return new Transaction();
    }

    private Entry findEntry(String tag) {
        prune();
        // Searched from the newest entry back, so with two screens under "list" the later one is
        // found.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).tag.equals(tag)) {
                return entries.get(i);
            }
        }
        return null;
    }

    private void remove(Entry removed) {
        List<Entry> gone = new ArrayList<>();
        for (Entry entry : entries) {
            // Nested screens are found by walking each entry's parent chain up to removed.view.
            // Only removed.view itself is detached, and nested views leave with it as its
            // descendants.
            if (entry == removed || isInside(entry.view, removed.view)) {
                gone.add(entry);
            }
        }
        entries.removeAll(gone);
        ViewParent parent = removed.view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(removed.view);
        }
        // Walked from the end, so removing an emptied item does not skip the next one. Without
        // this, popBackStack could pop an item whose screens are already gone.
        for (int i = backStack.size() - 1; i >= 0; i--) {
            backStack.get(i).removeAll(gone);
            if (backStack.get(i).isEmpty()) {
                backStack.remove(i);
            }
        }
    }

    /**
     * Forgets screens whose host Activity is gone.
     */
    private void prune() {
        for (Entry entry : new ArrayList<>(entries)) {
            // The contains check skips entries that an earlier removal in this loop already
            // dropped as nested screens; entries with no Activity are never pruned.
            if (entries.contains(entry) && entry.activity != null
                    && (entry.activity.isDestroyed() || entry.activity.isFinishing())) {
                remove(entry);
            }
        }
    }

    private static boolean isInside(View view, View ancestor) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears. A chain that ends without one
        // gives null, as for an Application, whose base context is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static final class Entry {
        final String tag;
        final FragmentView view;
        final Activity activity;

        Entry(String tag, FragmentView view, Activity activity) {
            this.tag = tag;
            this.view = view;
            this.activity = activity;
        }
    }

    /**
     * Collects adds and applies them on commit.
     */
    public class Transaction {
        private final List<Op> ops = new ArrayList<>();
        /**
         * Set by addToBackStack; commit then pushes the added entries as one item.
         */
        private boolean addToBackStack;

        /**
         * Adds the view into the host Activity's content view.
         */
        public Transaction add(FragmentView view, String tag) {
            // With a null parent, android.R.id.content is looked up in the host Activity.
            return add(view, tag, null, android.R.id.content);
        }

        /**
         * Adds the view into the tabs screen's container (tab_contents or glink_contents).
         */
        public Transaction add(FragmentView view, String tag, TabsFragmentView parent, int containerId) {
            return add(view, tag, (ViewGroup) parent, containerId);
        }

        /**
         * Adds the view into the container with containerId inside parent; with a null parent the
         * container is looked up in the host Activity.
         */
        public Transaction add(FragmentView view, String tag, ViewGroup parent, int containerId) {
            ops.add(new Op(view, tag, parent, containerId));
            return this;
        }

        /**
         * The name only marks the entry; popBackStack drops the last one.
         */
        public Transaction addToBackStack(String name) {
            addToBackStack = true;
            return this;
        }

        public void commit() {
            List<Entry> added = new ArrayList<>();
            for (Op op : ops) {
                // The Activity comes from the parent's context, or from the view's when there is
                // no parent, with SdkConfig's Activity as the fallback. It is kept on the entry
                // for pruning.
                Activity activity = findActivity(op.parent != null ? op.parent.getContext() : op.view.getContext());
                if (activity == null) {
                    activity = SdkConfig.getActivity();
                }
                ViewGroup container;
                if (op.parent != null) {
                    container = op.parent.findViewById(op.containerId);
                } else if (activity != null) {
                    container = activity.findViewById(op.containerId);
                } else {
                    // Ops before a failing one stay attached and registered. The back-stack item
                    // is pushed only after the loop, so those ops are not in the back stack.
                    throw new IllegalStateException("no host Activity for " + op.tag);
                }
                if (container == null) {
                    throw new IllegalStateException("no container for " + op.tag);
                }
                // Registered first, so a screen that opens others when attached finds itself by tag.
                Entry entry = new Entry(op.tag, op.view, activity);
                entries.add(entry);
                added.add(entry);
                container.addView(op.view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // A transaction that added nothing leaves the back stack unchanged, even when
            // addToBackStack was called.
            if (addToBackStack && !added.isEmpty()) {
                backStack.add(added);
            }
        }
    }

    private static final class Op {
        final FragmentView view;
        final String tag;
        final ViewGroup parent;
        final int containerId;

        Op(FragmentView view, String tag, ViewGroup parent, int containerId) {
            this.view = view;
            this.tag = tag;
            this.parent = parent;
            this.containerId = containerId;
        }
    }
}
