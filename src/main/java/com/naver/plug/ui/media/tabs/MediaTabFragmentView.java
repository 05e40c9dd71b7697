/*
 * Builds the photos and videos buttons over a single container, then selects the starting type.
 * select swaps which AllMediaFragmentView sits in the container. Each list is created the first
 * time its type is picked and is cached in an EnumMap afterwards. Because each list starts and
 * stops with window attach, only the list currently shown is running.
 */
package com.naver.plug.ui.media.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.R;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.media.AllMediaFragmentView;

import java.util.EnumMap;
import java.util.Map;

/**
 * The all-media tab: all photos or all videos, switched by the two buttons on top. Each list is
 * made once and kept, so switching back keeps its items and scroll.
 */
public class MediaTabFragmentView extends FragmentView {
    /**
     * Holds at most one list per type, and the lists are never removed from this map.
     */
    private final Map<MediaTab.Type, AllMediaFragmentView> lists = new EnumMap<>(MediaTab.Type.class);
    private MediaTab.Type selected;
    private ViewGroup container;

    public MediaTabFragmentView(Context context) {
        super(context);
    }

    public static MediaTabFragmentView newInstance(Context context, MediaTab.Type type) {
        MediaTabFragmentView view = new MediaTabFragmentView(context);
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_media_tab, view, true);
        view.container = view.findViewById(R.id.media_tab_contents);
        view.findViewById(R.id.media_tab_photos).setOnClickListener(v -> view.select(MediaTab.Type.PHOTOS));
        view.findViewById(R.id.media_tab_videos).setOnClickListener(v -> view.select(MediaTab.Type.VIDEOS));
        view.select(type);
        return view;
    }

    /** Shows the type's list; picking the shown one again tells it it is shown once more. */
    public void select(MediaTab.Type type) {
        AllMediaFragmentView list = lists.get(type);
        // This check comes before the null check. selected is null at first, so the first select
        // always builds a list, and a reselected type always has one.
        if (type == selected) {
            list.onShow();
            return;
        }
        if (list == null) {
            list = AllMediaFragmentView.newInstance(getContext(), type.toMenu());
            lists.put(type, list);
        }
        selected = type;
        // Removing the old list detaches it, which stops its presenter. Adding the new list starts
        // its presenter once this view is in a window.
        container.removeAllViews();
        container.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the button of the type shown is marked selected.
        findViewById(R.id.media_tab_photos).setSelected(type == MediaTab.Type.PHOTOS);
        findViewById(R.id.media_tab_videos).setSelected(type == MediaTab.Type.VIDEOS);
    }
}
