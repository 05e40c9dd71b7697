/*
 * Builds a poll's rows on each bind, one inflated row per subject. A tap is routed through the
 * detail view's adapter, which gets the callback, whether the subject should now be voted for, and
 * the post and poll the subject belongs to.
 */
package com.naver.plug.moot.ui.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * A poll: its title and one row per subject with its vote count; a tap on a subject votes for it,
 * or takes the vote back when it is already the viewer's.
 */
public class VoteHolder {

    /**
     * Called to send a vote change; MootArticleDetailFragmentView implements it.
     */
    public interface VoteCallback {
        void onVote(MootArticleDetailFragmentView view, long postNo, Post.Content.Poll poll, Post.Content.Poll.Subject subject);
    }

    private final TextView title;
    private final ViewGroup subjects;

    public VoteHolder(View itemView) {
        title = itemView.findViewById(R.id.vote_title);
        subjects = itemView.findViewById(R.id.vote_subjects);
    }

    public void bind(final MootArticleDetailFragmentView view, final MootPoll mootPoll, final VoteCallback callback) {
        if (view == null) {
            return;
        }
        final Post.Content.Poll poll = mootPoll.getPoll();
        title.setText(poll.getTitle());
        // Rows are rebuilt from scratch, so binding the same holder twice never doubles them.
        subjects.removeAllViews();
        for (final Post.Content.Poll.Subject subject : poll.getSubjects()) {
            // Inflated against the container to get its layout params but not attached, since the
            // row is added only after it is filled.
            View row = LayoutInflater.from(view.getContext()).inflate(R.layout.item_article_vote_subject, subjects, false);
            ((TextView) row.findViewById(R.id.vote_subject_text)).setText(subject.getText());
            ((TextView) row.findViewById(R.id.vote_subject_count)).setText(String.valueOf(subject.getVoteCount()));
            row.setSelected(subject.isMyVote());
            // The wanted state is the opposite of the current one: a subject that is already the
            // viewer's vote is withdrawn, and any other is voted for.
            row.setOnClickListener(v -> view.getAdapter().applyVote(callback, !subject.isMyVote(),
                    mootPoll.getPostNo(), poll, subject));
            subjects.addView(row);
        }
    }
}
