/*
 * Binds saved AccountInfo rows to an item layout whose icon, name and delete views each holder
 * finds once by resource name. A click on the row and a click on its delete view go to one
 * listener as separate calls, each with the position read at click time. What selecting or
 * deleting does is left to that listener.
 */
package com.renlano.global.core.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.core.db.AccountInfo;
import com.renlano.global.core.utils.ConvertUtil;

import java.util.List;

/**
 * Rows of the saved accounts: the type icon, the name (a guest's uid) and a delete button. The
 * list is the caller's own, so its changes show after notifyDataSetChanged.
 */
public class TokenAdapter extends RecyclerView.Adapter<TokenAdapter.Holder> {

    private final Activity mActivity;
    private final List<AccountInfo> mAccountInfos;
    private OnItemActionListener mListener;

    public TokenAdapter(Activity activity, List<AccountInfo> accountInfos) {
        mActivity = activity;
        mAccountInfos = accountInfos;
    }

    public void setListener(OnItemActionListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mActivity)
                .inflate(ResourceUtil.getLayoutId(mActivity, "global_ui_item_token"), parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        AccountInfo accountInfo = mAccountInfos.get(position);
        holder.mIcon.setImageResource(ResourceUtil.getDrawableId(mActivity, ConvertUtil.getIconName(accountInfo.getType())));
        // Type 0 always shows the uid whatever its name; any other type shows its name, or the uid
        // when the name is null or empty. For example, type 2 with name "" and uid "123" shows
        // 123.
        holder.mName.setText(accountInfo.getType() == 0 || TextUtils.isEmpty(accountInfo.getName())
                ? accountInfo.getUid() : accountInfo.getName());
        // Both click listeners are set again on every bind, replacing the ones left from the row
        // this holder showed before.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(holder.getAdapterPosition());
            }
        });
        // With no listener set, both clicks do nothing. Either position can be NO_POSITION (-1)
        // while the list changes, so the listener has to check it before indexing the list.
        holder.mDelete.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDeleteClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAccountInfos.size();
    }

    /**
     * The three child views are looked up once in the constructor, so binding a row does no view
     * lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView mIcon;
        final TextView mName;
        final View mDelete;

        Holder(View view) {
            super(view);
            mIcon = view.findViewById(ResourceUtil.getViewId(view.getContext(), "global_item_token_type"));
            mName = view.findViewById(ResourceUtil.getViewId(view.getContext(), "global_item_token_name"));
            mDelete = view.findViewById(ResourceUtil.getViewId(view.getContext(), "global_item_token_delete"));
        }
    }

    public interface OnItemActionListener {
        void onDeleteClick(int position);

        void onItemClick(int position);
    }
}
