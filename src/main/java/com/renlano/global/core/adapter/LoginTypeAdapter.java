/*
 * Fills the grid of other login types: each int type id becomes a text cell whose top icon and
 * label are looked up by resource name at bind time. Taps are reported as adapter positions to one
 * optional listener, which maps them back to the list.
 */
package com.renlano.global.core.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.base.util.CompatUtil;
import com.renlano.global.core.utils.ConvertUtil;

import java.util.List;

/** Cells of the "other ways" grid: each login type's icon and name. */
public class LoginTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity mActivity;
    private final List<Integer> mLoginTypes;
    private OnItemClickListener mListener;

    /**
     * The list is kept as given, not copied, so later changes to it show only after the owner
     * notifies the adapter.
     */
    public LoginTypeAdapter(Activity activity, List<Integer> loginTypes) {
        mActivity = activity;
        mLoginTypes = loginTypes;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
        // inflated root must be a TextView, since onBindViewHolder casts it.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mActivity)
                .inflate(ResourceUtil.getLayoutId(mActivity, "global_ui_item_login_type"), parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = mLoginTypes.get(position);
        TextView cell = (TextView) holder.itemView;
        // The icon goes in the top drawable slot, above the text. The label resource is
        // global_lib_login_name_ followed by the third-party type name from ConvertUtil.
        cell.setCompoundDrawablesWithIntrinsicBounds(null, CompatUtil.getDrawable(mActivity,
                ResourceUtil.getDrawableId(mActivity, ConvertUtil.getIconName(type))), null, null);
        cell.setText(ResourceUtil.getString(mActivity, "global_lib_login_name_" + ConvertUtil.getThirdTypeName(type)));
        cell.setOnClickListener(v -> {
            if (mListener != null) {
                // The position is read at click time rather than captured at bind time, so a moved
                // cell reports where it is now; during a layout change it can be NO_POSITION (-1).
                mListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLoginTypes.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
