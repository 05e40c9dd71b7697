/*
 * Hosts the all-media grid and hands all loading to a presenter that SdkConfig.isCafe() picks
 * once. newInstance inflates the layout, wires the empty view, the error view and the retry
 * button, then calls initViews. The presenter calls back into this view through setListAdapter,
 * showError, hideError and setEmptyMessage. Window attach and detach start and stop the presenter,
 * and retry, reselecting the tab and updateView are the other entry points.
 */
package com.naver.plug.ui.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.ui.base.FragmentView;
import com.naver.plug.ui.media.list.MediaListPresenter;
import com.naver.plug.ui.media.moot.AllMediaPresenter;

/**
 * All images or all videos of the cafe (MediaListPresenter) or of the lounge (AllMediaPresenter)
 * as a grid with paging and swipe refresh.
 */
public class AllMediaFragmentView extends FragmentView {
    private Menu menu;
    private ListView listView;
    private ListAdapter listAdapter;
    private MediaPresenter presenter;
    private View errorView;

    public AllMediaFragmentView(Context context) {
        super(context);
    }

    public static AllMediaFragmentView newInstance(Context context, Menu menu) {
        // Build this view only through newInstance. The constructor alone leaves menu, listView
        // and presenter null, so attaching the view would fail.
        AllMediaFragmentView view = new AllMediaFragmentView(context);
        view.menu = menu;
        LayoutInflater.from(context).inflate(R.layout.plug_fragment_all_media, view, true);
        view.listView = view.findViewById(android.R.id.list);
        view.listView.setEmptyView(view.findViewById(R.id.empty_view));
        view.errorView = view.findViewById(R.id.error_view);
        view.findViewById(R.id.retry).setOnClickListener(v -> view.reloadList());
        // presenter must be assigned before initViews, because setListAdapter passes it on to the
        // grid adapter.
        view.presenter = SdkConfig.isCafe() ? MediaListPresenter.create(view) : AllMediaPresenter.create(view);
        view.presenter.initViews();
        return view;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When MediaTabFragmentView removes this list from its container, stop runs; when the list
        // is added back, start runs again.
        presenter.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        presenter.stop();
        super.onDetachedFromWindow();
    }

    public Menu getMenu() {
        return menu;
    }

    public ListView getListView() {
        return listView;
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setListAdapter(ListAdapter adapter) {
        listAdapter = adapter;
        // Grid adapters send taps to this presenter. It is set before setAdapter, so the rows
        // built right away can already handle clicks.
        if (adapter instanceof MediaGridAdapter) {
            ((MediaGridAdapter<?>) adapter).setPresenter(presenter);
        }
        listView.setAdapter(adapter);
    }

    /** The screen is shown again (its tab picked once more). */
    public void onShow() {
        presenter.onShow();
    }

    public void showError(PlugError error) {
        ((TextView) errorView.findViewById(R.id.message)).setText(error.errorMessage);
        errorView.setVisibility(View.VISIBLE);
        ((SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout)).setRefreshing(false);
    }

    public void hideError() {
        errorView.setVisibility(View.GONE);
    }

    public void setEmptyMessage(int drawableRes, int stringRes) {
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(drawableRes);
        ((TextView) findViewById(R.id.empty_message)).setText(stringRes);
    }

    /** Shows the menu's name, which the cafe's menus request may have set since. */
    public void updateView() {
        // Looked up inside the list because the name view, if present, sits in a row the presenter
        // added. It is null when there is no such row.
        TextView menuName = listView.findViewById(R.id.menu_name);
        if (menuName != null) {
            menuName.setText(menu.getMenuName());
        }
    }

    public void reloadList() {
        // The error is hidden before loading, so a retry shows the list or the empty view again. A
        // new failure shows the error again through showError.
        hideError();
        presenter.load();
    }
}
