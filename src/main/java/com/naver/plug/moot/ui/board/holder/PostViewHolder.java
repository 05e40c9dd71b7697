/*
 * Finds the three text views once and fills them on each bind. highlight bolds every
 * case-insensitive match of the keyword in the title, the summary hides when it is empty, and the
 * info line joins the writer, the like count and the comment count.
 */
package com.naver.plug.moot.ui.board.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;

import java.util.Locale;

/**
 * A post row: title (the search keyword in bold), the start of its text, writer, likes and
 * comments.
 */
public class PostViewHolder {

    private final TextView title;
    private final TextView summary;
    private final TextView info;

    public PostViewHolder(View itemView) {
        title = itemView.findViewById(R.id.post_title);
        summary = itemView.findViewById(R.id.post_summary);
        info = itemView.findViewById(R.id.post_info);
    }

    public void bind(Context context, Post post, String keyword) {
        title.setText(highlight(post.getTitle(), keyword));
        String text = post.getSummary();
        summary.setText(text);
        // The summary uses GONE rather than INVISIBLE, so a row without text collapses.
        summary.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // Locale.US keeps the numbers in ASCII digits whatever the device locale.
        info.setText(String.format(Locale.US, "%s · ♥ %d · %d", post.getWriterName(), post.getLikeCount(), post.getCommentCount()));
    }

    private static CharSequence highlight(String text, String keyword) {
        // A null title or an empty keyword is returned as is, without styling.
        if (text == null || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString styled = new SpannableString(text);
        // Both strings are lowered with Locale.ROOT, so matching ignores case the same way on
        // every device. The indexes found in the lowered copy are then applied to the original
        // text.
        String lower = text.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        // Each search resumes after the previous match, so matches never overlap. Example: title
        // "Aaaa" with keyword "aa" bolds 0–2 and 2–4.
        for (int at = lower.indexOf(key); at >= 0; at = lower.indexOf(key, at + key.length())) {
            styled.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), at, at + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }
}
