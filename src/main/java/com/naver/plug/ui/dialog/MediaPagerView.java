/*
 * Runs a ViewPager whose adapter asks subclasses for the count, the page kind and the page
 * objects, and keeps the live pages in a SparseArray by position. Subclasses call start() once
 * from their constructor; it sets the adapter, jumps to the start position and installs a listener
 * that rebinds the old and new top pages as the selection changes. When their data changes they
 * call onDataChanged to refresh the adapter and the counter. On detach every live page is paused
 * and released. show() adds the viewer under the given tag, and dismiss() removes it only while
 * this instance is still under that tag.
 */
package com.naver.plug.ui.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.ui.base.FragmentView;

/**
 * The full-screen pager both media viewers are: a black screen with the pages, and controls
 * (close, "n / count") that a tap on a photo shows or hides. The page on screen is bound as the
 * top page, the one it replaces as not on top.
 *
 * @param <P> the page type
 */
abstract class MediaPagerView<P> extends FragmentView {

    private final ViewPager pager;
    private final View controls;
    private final TextView counter;
    /**
     * Pages the adapter has made and not yet destroyed, so a selection change can reach the old
     * and new top pages.
     */
    private final SparseArray<P> pages = new SparseArray<>();
    private String tag;
    /**
     * Position of the top page; instantiateItem binds as top only the page at this position.
     */
    private int current;

    MediaPagerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.glink_media_viewer, this, true);
        pager = findViewById(R.id.viewer_pager);
        controls = findViewById(R.id.viewer_controls);
        counter = findViewById(R.id.viewer_counter);
        findViewById(R.id.viewer_close).setOnClickListener(v -> dismiss());
        // Swallows touches so that nothing under the viewer gets them.
        setClickable(true);
    }

    abstract int getCount();

    abstract boolean isVideo(int position);

    /** Makes the page of the inflated view for the item at position (not bound yet). */
    abstract P createPage(View view, int position);

    abstract View getPageView(P page);

    abstract void bindPage(P page, int position, boolean top);

    abstract void releasePage(P page);

    abstract void pausePage(P page);

    final void start(int position) {
        current = position;
        // current is set before the adapter so that the pages the pager builds bind the start page
        // as top.
        pager.setAdapter(adapter);
        // false skips the scroll animation and opens on the start item directly.
        pager.setCurrentItem(position, false);
        // Registered after the jump to the start position, so the first top page is bound by
        // instantiateItem rather than by this listener.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                P old = pages.get(current);
                // A page that is not built yet, or already destroyed, is skipped; the adapter
                // binds it when it is made.
                if (old != null) {
                    bindPage(old, current, false);
                }
                current = position;
                P page = pages.get(position);
                if (page != null) {
                    bindPage(page, position, true);
                }
                updateCounter();
            }
        });
        updateCounter();
    }

    final void onDataChanged() {
        adapter.notifyDataSetChanged();
        updateCounter();
    }

    public void show(String tag) {
        this.tag = tag;
        PlugFragmentManager.getInstance().beginTransaction().add(this, tag).addToBackStack(tag).commit();
    }

    final void dismiss() {
        // Removes only while this instance is still the one under the tag, so a late dismiss does
        // not remove a newer viewer shown with the same tag; before show() it does nothing.
        if (tag != null && PlugFragmentManager.getInstance().findFragmentByTag(tag) == this) {
            PlugFragmentManager.getInstance().remove(tag);
        }
    }

    /** VISIBLE or GONE; -1 toggles. */
    final void setControlsVisibility(int visibility) {
        // -1 flips from the current state: VISIBLE becomes GONE, and GONE or INVISIBLE becomes
        // VISIBLE.
        if (visibility == -1) {
            visibility = controls.getVisibility() == VISIBLE ? GONE : VISIBLE;
        }
        controls.setVisibility(visibility);
    }

    final void onDrag(DragView.DragEvent event) {
        // Controls hide while a page is dragged and are not shown again here when the drag ends; a
        // dismissing drag closes the viewer.
        if (event.state == DragView.DragState.DRAGGING) {
            setControlsVisibility(GONE);
        } else if (event.state == DragView.DragState.DISMISSED) {
            dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (int i = 0; i < pages.size(); i++) {
            // Each live page is paused, then released; pages destroyed earlier were already
            // released by destroyItem.
            pausePage(pages.valueAt(i));
            releasePage(pages.valueAt(i));
        }
        pages.clear();
    }

    private void updateCounter() {
        int count = getCount();
        // With a single item the counter hides; with 7 items and position 2 it reads 3 / 7.
        counter.setVisibility(count > 1 ? VISIBLE : GONE);
        counter.setText((current + 1) + " / " + count);
    }

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return MediaPagerView.this.getCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The adapter's key object is the page itself, matched to the pager's child view
            // through getPageView.
            return getPageView((P) object) == view;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int layout = isVideo(position) ? R.layout.glink_media_video_page : R.layout.glink_media_image_page;
            View view = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
            P page = createPage(view, position);
            // Added to the container here because the inflate passed attachToRoot false.
            container.addView(view);
            pages.put(position, page);
            // Only the page at current is top, so neighbouring pages built alongside it bind as
            // not on top.
            bindPage(page, position, position == current);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            P page = (P) object;
            releasePage(page);
            container.removeView(getPageView(page));
            // Removed from the map only if the same page is still stored there, so a newer page at
            // that position stays.
            if (pages.get(position) == page) {
                pages.remove(position);
            }
        }
    };
}
