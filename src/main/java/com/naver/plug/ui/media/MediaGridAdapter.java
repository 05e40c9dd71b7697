/*
 * Lays a flat, index-addressed media list out as list rows of columnCount square cells. getCount
 * turns the model's item count into a row count, and getView maps each row and column back to an
 * item index, then binds that cell or blanks it. Subclasses supply item access, the thumbnail URL,
 * the video flag, the selection state and click handling. Rows are reused through convertView, and
 * every row comes from createRow with exactly columnCount cells.
 */
package com.naver.plug.ui.media;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.naver.plug.cafe.util.image.ImageLoader;

/**
 * The all-media grid as list rows of columnCount thumbnails. Reading an item goes through the
 * model, which loads the next page when the read comes near the loaded end. A tap opens the
 * viewer, a long tap the article.
 */
public abstract class MediaGridAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final int columnCount;
    protected final MediaModel model;
    /**
     * Assigned by AllMediaFragmentView.setListAdapter. Subclass click handlers call it, so it must
     * be set before the first tap.
     */
    protected MediaPresenter presenter;
    /** The list counts as empty only once a first result came, so the empty message does not flash. */
    private boolean loaded;

    protected MediaGridAdapter(Context context, int columnCount, MediaModel model) {
        this.context = context;
        this.columnCount = columnCount;
        this.model = model;
    }

    public void setPresenter(MediaPresenter presenter) {
        this.presenter = presenter;
    }

    protected abstract T getMediaAt(int index);

    protected abstract String getThumbnailUrl(T media);

    protected abstract boolean isVideo(T media);

    protected abstract boolean isSelected(T media);

    protected abstract void onClick(T media, boolean longClick);

    @Override
    public int getCount() {
        // Ceiling division. For example, 10 items in 3 columns give (10 + 2) / 3 = 4 rows, and the
        // last row holds one item. An empty model gives 0 rows.
        return (model.getCount() + columnCount - 1) / columnCount;
    }

    @Override
    public Object getItem(int row) {
        // A row is identified by its position alone; media items are read by index through
        // getMediaAt.
        return row;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public boolean isEmpty() {
        // Until the first notifyDataSetChanged this reports not empty, so the ListView keeps its
        // empty view hidden.
        return loaded && model.isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        // Every notify marks the adapter loaded, including one caused only by a selection change.
        loaded = true;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        // Every recycled row comes from createRow, so it already has columnCount cells in order.
        LinearLayout rowView = convertView instanceof LinearLayout ? (LinearLayout) convertView : createRow();
        for (int column = 0; column < columnCount; column++) {
            // For example, row 3, column 1 in a 3-column grid gives index 3 * 3 + 1 = 10.
            int index = row * columnCount + column;
            ViewGroup cell = (ViewGroup) rowView.getChildAt(column);
            if (index < model.getCount()) {
                bindCell(cell, getMediaAt(index));
            } else {
                // INVISIBLE keeps the cell's width in the row. The listeners are cleared so a
                // recycled cell cannot still open the item it showed before.
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                cell.setOnLongClickListener(null);
            }
        }
        return rowView;
    }

    private void bindCell(ViewGroup cell, final T media) {
        cell.setVisibility(View.VISIBLE);
        cell.setSelected(isSelected(media));
        // Child 0 is the thumbnail and child 1 is the play icon, in the order createRow adds them.
        ImageLoader.loadImage((ImageView) cell.getChildAt(0), getThumbnailUrl(media));
        cell.getChildAt(1).setVisibility(isVideo(media) ? View.VISIBLE : View.GONE);
        // Each bind replaces the listeners, so a reused cell always acts on the item it currently
        // shows.
        cell.setOnClickListener(v -> onClick(media, false));
        cell.setOnLongClickListener(v -> {
            onClick(media, true);
            // Returning true consumes the long tap, so the short-click handler does not also run.
            return true;
        });
    }

    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int column = 0; column < columnCount; column++) {
            FrameLayout cell = new FrameLayout(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Passing the width spec as the height spec makes each cell as tall as it is
                    // wide.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            ImageView thumbnail = new ImageView(context);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView play = new ImageView(context);
            play.setImageResource(android.R.drawable.ic_media_play);
            cell.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Zero width with weight 1 splits the row's width evenly across the columns.
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }
}
