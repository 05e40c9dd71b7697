/*
 * Builds a pick list as a FragmentView: a Builder collects header and item rows, then show()
 * inflates one TextView per row into the dialog's list and adds the view to PlugFragmentManager
 * under a tag. Only one view per tag is kept, because show() removes whatever is under the tag
 * first. Item rows dismiss the dialog before running their action; header rows are bold, carry an
 * optional icon and take no clicks. The static show() covers plain string items with no actions,
 * where picking only closes the list.
 */
package com.naver.plug.ui.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.ui.base.FragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list to pick from over the plug-in's screens: section headers with an icon, and items. Picking
 * an item dismisses the list and runs the item's action; a tap beside the list dismisses it.
 */
public class ItemsDialogFragmentView extends FragmentView {
    private static final String DEFAULT_TAG = "plug.sdk.dialog.items";
    /**
     * Replaced in Builder.show(); dismiss() removes whatever view is under this tag.
     */
    private String tag = DEFAULT_TAG;

    public ItemsDialogFragmentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.plug_dialog_items, this, true);
        // A click that reaches the root view closes the dialog; item rows handle their own clicks
        // first.
        setOnClickListener(v -> dismiss());
    }

    /**
     * Shows the items under a title, the checked one (-1 for none) marked selected.
     */
    public static void show(Context context, String tag, String title, List<String> items, int checkedItem, Drawable icon) {
        Builder builder = builder();
        for (String item : items) {
            // Items get a null action, so picking one only dismisses the list.
            builder.addItem(Pair.create(item, null));
        }
        // No headers are added here, so checkedItem matches the item index directly; -1 marks
        // nothing.
        builder.setSelection(checkedItem);
        builder.title = title;
        builder.icon = icon;
        builder.show(context, tag);
    }

    public static Builder builder() {
        return new Builder();
    }

    public void dismiss() {
        PlugFragmentManager.getInstance().remove(tag);
    }

    /**
     * One list row: headers use iconRes, items use action, and each kind ignores the other field.
     */
    private static final class Row {
        final String text;
        final int iconRes;
        final Runnable action;
        final boolean header;

        Row(String text, int iconRes, Runnable action, boolean header) {
            this.text = text;
            this.iconRes = iconRes;
            this.action = action;
            this.header = header;
        }
    }

    public static class Builder {
        private final List<Row> rows = new ArrayList<>();
        /**
         * -1 matches no row index, so nothing is selected by default.
         */
        private int selection = -1;
        private String title;
        private Drawable icon;

        public Builder addHeader(String text, int iconRes) {
            rows.add(new Row(text, iconRes, null, true));
            return this;
        }

        public Builder addItem(Pair<String, Runnable> item) {
            // Items get no icon (0); a null second value is allowed and makes the item only close
            // the list.
            rows.add(new Row(item.first, 0, item.second, false));
            return this;
        }

        /**
         * @param position the row to mark, headers counted
         */
        public Builder setSelection(int position) {
            selection = position;
            return this;
        }

        public int getItemCount() {
            return rows.size();
        }

        /**
         * Shows the list under the tag (a default one when null), in place of one shown under it.
         */
        public ItemsDialogFragmentView show(Context context, String tag) {
            ItemsDialogFragmentView view = new ItemsDialogFragmentView(context);
            // A null tag falls back to DEFAULT_TAG, so untagged lists replace one another.
            view.tag = tag != null ? tag : DEFAULT_TAG;
            TextView titleView = view.findViewById(R.id.dialog_title);
            // A null title hides the title row, but the icon is still set on the hidden view.
            titleView.setVisibility(title != null ? VISIBLE : GONE);
            titleView.setText(title);
            titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            ViewGroup list = view.findViewById(R.id.dialog_items);
            for (int i = 0; i < rows.size(); i++) {
                Row row = rows.get(i);
                TextView text = new TextView(context);
                text.setText(row.text);
                // 12dp in pixels: at density 2.0 this is 24px, at 1.5 it is 18px.
                int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
                text.setPadding(padding, padding, padding, padding);
                // An iconRes of 0 means the header gets no icon.
                if (row.header) {
                    text.setTypeface(Typeface.DEFAULT_BOLD);
                    text.setCompoundDrawablesWithIntrinsicBounds(
                            row.iconRes != 0 ? ContextCompat.getDrawable(context, row.iconRes) : null, null, null, null);
                } else {
                    // Dismisses before running the action, so an action that shows another list
                    // under the same tag is not removed by this dismiss.
                    text.setOnClickListener(v -> {
                        view.dismiss();
                        if (row.action != null) {
                            row.action.run();
                        }
                    });
                }
                // Positions count headers too: with one header and then items, setSelection(1)
                // marks the first item.
                text.setSelected(i == selection);
                list.addView(text, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            PlugFragmentManager manager = PlugFragmentManager.getInstance();
            // Removing first keeps one list per tag; a second show under the same tag replaces the
            // first list.
            manager.remove(view.tag);
            manager.beginTransaction().add(view, view.tag).commit();
            return view;
        }
    }
}
