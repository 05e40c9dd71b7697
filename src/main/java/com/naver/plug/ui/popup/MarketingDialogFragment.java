/*
 * A dialog that loads and shows a single marketing item. newInstance stores the kind and the id in
 * the arguments. onCreateView inflates a hidden layout and starts a GET request for that kind and
 * id. On success the title, text and optional link button are filled in, the layout becomes
 * visible, and the current time is stored in preferences. On failure the dialog closes, and the
 * request is cancelled when the view is destroyed.
 */
package com.naver.plug.ui.popup;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.util.PrefUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Shows one marketing item (a popup, banner or survey) that it loads from the marketing server.
 * Once shown, the time is kept under "popup" + id, so it is not shown again that day; an item the
 * server does not have closes the dialog.
 */
public class MarketingDialogFragment extends DialogFragment {
    private static final String ARG_KIND = "kind";
    private static final String ARG_ID = "marketingId";
    /**
     * Set in onCreateView and cancelled in onDestroyView, so it exists for as long as the view
     * does.
     */
    private Request<MarketingItem> request;

    static MarketingDialogFragment newInstance(String kind, int marketingId) {
        MarketingDialogFragment fragment = new MarketingDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KIND, kind);
        args.putInt(ARG_ID, marketingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plug_dialog_marketing, container, false);
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        // The layout keeps its size but draws nothing until the item arrives.
        view.setVisibility(View.INVISIBLE);
        load(view);
        return view;
    }

    private void load(View view) {
        // For example, kind "popup" with id 42 gives the path "/marketing/popup/42".
        int marketingId = getArguments().getInt(ARG_ID);
        request = new RequestBuilder<MarketingItem>()
                .method(com.android.volley.Request.Method.GET)
                .host(SdkConfig.getInstance().hosts.apiHost)
                .path("/marketing/" + getArguments().getString(ARG_KIND) + "/" + marketingId)
                .responseClass(MarketingItem.class)
                .toRequest();
        Context context = view.getContext();
        request.execute(context, new RequestListener<MarketingItem>() {
            @Override
            public void onSuccess(@NonNull MarketingItem item) {
                ((TextView) view.findViewById(R.id.marketing_title)).setText(item.title);
                ((TextView) view.findViewById(R.id.message)).setText(item.text);
                View link = view.findViewById(R.id.marketing_link);
                // The link button is hidden when linkUrl is null or empty.
                link.setVisibility(TextUtils.isEmpty(item.linkUrl) ? View.GONE : View.VISIBLE);
                link.setOnClickListener(v -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.linkUrl)));
                    // The dialog closes after handing the link to an external viewer.
                    dismiss();
                });
                view.setVisibility(View.VISIBLE);
                // The key is "popup" + id for every kind. For example, banner 42 and popup 42 both
                // write "popup42".
                PrefUtils.setLong(context, "popup" + marketingId, System.currentTimeMillis());
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                // The failure can arrive after the host has saved its state, which a plain dismiss
                // would not allow.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps a late response from filling a destroyed view.
        request.cancel();
        super.onDestroyView();
    }
}
