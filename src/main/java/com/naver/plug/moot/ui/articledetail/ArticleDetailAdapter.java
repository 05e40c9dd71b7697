/*
 * Adapts a post and its comments to a ListView: bindPost loads the post rows, then addComments
 * either appends comments (paged) or inserts them under a comments header (threaded). All rows
 * live in one items list of ListItem entries, each carrying a view type, a payload and, for
 * comments, a TranslationState. getCount reports one row more than the list so the last position
 * always shows an empty-comments or empty-space filler. Translation work is shared with the
 * listener classes, which write back into detailData, items and TranslationState and then ask the
 * adapter to refresh.
 */
package com.naver.plug.moot.ui.articledetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.ui.articledetail.holder.AttachmentHolder;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.ViewUtils;
import com.naver.plug.moot.api.request.ApiRequest;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.video.CommentHolder;
import com.naver.plug.moot.ui.video.DeletedCommentHolder;
import com.naver.plug.moot.ui.video.FooterHolder;
import com.naver.plug.moot.ui.video.HeaderHolder;
import com.naver.plug.moot.ui.video.ImageHolder;
import com.naver.plug.moot.ui.video.SnippetHolder;
import com.naver.plug.moot.ui.video.VideoViewHolder;
import com.naver.plug.moot.ui.video.VoteHolder;
import com.naver.plug.moot.ui.write.model.MootGiphy;
import com.naver.plug.moot.ui.write.model.MootMeme;
import com.naver.plug.moot.ui.write.model.MootPhoto;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.moot.ui.write.model.MootSnippet;
import com.naver.plug.moot.ui.write.model.MootText;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * getView reads each row's view type and reuses convertView with its holder kept in the view tag,
 * so the view type count must cover every type value.
 */
public class ArticleDetailAdapter extends BaseAdapter {
    public static final int PREVIEW_COMMENT_COUNT = 3;

    /**
     * Comment-area view types; together with the post types below they run from 0 to 14, which is
     * why getViewTypeCount returns 15.
     */
    private static final int VIEW_TYPE_COMMENTS_HEADER = 5;
    private static final int VIEW_TYPE_COMMENT = 6;
    private static final int VIEW_TYPE_DELETED_COMMENT = 7;
    private static final int VIEW_TYPE_COMMENT_PROFILE = 8;
    private static final int VIEW_TYPE_EMPTY_COMMENTS = 9;
    private static final int VIEW_TYPE_EMPTY_SPACE = 10;

    // Moot 게시글에 대한 view type 값들입니다.( VIEW_TYPE_HEADER ~ VIEW_TYPE_NOT_SUPPORTED)
    static final int VIEW_TYPE_HEADER = 0;
    static final int VIEW_TYPE_TEXT = 1;
    static final int VIEW_TYPE_IMAGE = 2;
    static final int VIEW_TYPE_VIDEO = 3;
    static final int VIEW_TYPE_FOOTER = 4;
    static final int VIEW_TYPE_VOTE = 11;
    static final int VIEW_TYPE_SNIPPET = 12;
    static final int VIEW_TYPE_NOT_SUPPORTED = 13;
    private static final int VIEW_TYPE_RESERVED = 14;

    /**
     * Built by bindPost; stays null until then, and loadComments, getView and the translate
     * listeners read it.
     */
    @Getter
    ArticleDetailData detailData;

    private final Context context;
    /**
     * Weak, so the adapter does not keep the fragment view alive; getDetailView may return null
     * after it is collected, and the progress and reload paths check for that.
     */
    final WeakReference<MootArticleDetailFragmentView> viewRef;
    /**
     * Null until bindPost or appendComments creates it; getCount reports 0 while it is null.
     */
    List<ListItem> items;
    /**
     * Always the inverse of threaded; only consulted to shift the comment divider on profile rows.
     */
    private final boolean paged;
    private final boolean threaded;
    /**
     * -1 until bindPost sets it to 0; insertComments raises it by each page size and
     * markCommentDeleted lowers it, never below 0.
     */
    private int loadedCount = -1;
    /**
     * -1 means the total is unknown; insertComments sets it and clearComments resets it to -1.
     */
    private int totalCount = -1;
    private int likeCount = -1;
    private boolean liked;
    /**
     * Non-null while a post translation request is in flight; TranslatePostListener or
     * PlugErrorListener clears it so loadComments can issue another one.
     */
    ApiRequest<MootResponses.MootTranslatePost> translateRequest;

    public ArticleDetailAdapter(@NonNull Context context, @NonNull MootArticleDetailFragmentView detailFragment, boolean threaded) {
        this.context = context;
        this.viewRef = new WeakReference<>(detailFragment);
        this.threaded = threaded;
        this.paged = !threaded;
    }

    /**
     * Paged mode: adds the comments at the end and leaves loadedCount and totalCount unchanged.
     */
    private void appendComments(MootResponses.MootBoardPostCommentsResponse response) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(toCommentItems(response));
    }

    /**
     * True when the comment is the final entry, e.g. with 10 items a comment at index 9 gives 9 >=
     * 9.
     */
    private boolean isLastComment(long commentNo) {
        return indexOfComment(commentNo) >= items.size() - 1;
    }

    /**
     * Only active comment rows match, so a comment whose row is already of the deleted type yields
     * -1.
     */
    private int indexOfComment(long commentNo) {
        for (int i = 0; i < items.size(); i++) {
            final ListItem listItem = items.get(i);
            if (listItem.viewType == VIEW_TYPE_COMMENT || listItem.viewType == VIEW_TYPE_COMMENT_PROFILE) {
                if (commentNo == ((Comment) listItem.item).getCommentNo()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A position equal to items.size() is the extra filler row added by getCount; it is created
     * fresh on each call with no payload.
     */
    private ListItem getItemAt(int position) {
        if (items.size() == position) {
            // The empty-comments message needs threaded mode, a known total, no loaded comments
            // and a comments header present; every other case gets a blank spacer.
            final int viewType = isEmptyCommentsShown() && threaded ? VIEW_TYPE_EMPTY_COMMENTS : VIEW_TYPE_EMPTY_SPACE;
            return new ListItem(viewType, null);
        }
        return items.get(position);
    }

    /**
     * Every comment gets its own fresh TranslationState through the one-argument ListItem
     * constructor, and its row type comes from its deletion flags.
     */
    private List<ListItem> toCommentItems(MootResponses.MootBoardPostCommentsResponse response) {
        List<Comment> data = response.data;
        final List<ListItem> listItems = new ArrayList<>();
        for (Comment comment : data) {
            listItems.add(new ListItem(comment));
        }
        return listItems;
    }

    /**
     * Threaded mode: the first page adds a comments header at the end of the post rows; later
     * pages go directly under that header, ahead of comments already shown.
     */
    private void insertComments(MootResponses.MootBoardPostCommentsResponse response, int totalCount) {
        if (response == null) {
            return;
        }

        final int commentsHeaderIndex = findCommentsHeaderIndex();
        if (commentsHeaderIndex == -1) {
            items.add(new ListItem(VIEW_TYPE_COMMENTS_HEADER, null));
            items.addAll(toCommentItems(response));
        } else {
            items.addAll(commentsHeaderIndex + 1, toCommentItems(response));
        }
        // Overwrites the total with the caller's value; loadedCount accumulates, e.g. pages of 5
        // and 3 after bindPost give 8.
        this.totalCount = totalCount;
        this.loadedCount += response.data.size();
    }

    /**
     * Returns null, which the ListItem constructor used in updateComment replaces with a new empty
     * TranslationState.
     */
    private TranslationState createTranslationState() {
        return null;
    }

    private Object getItemExtra(int position) {
        return getItemAt(position).extra;
    }

    private void showLoading() {
        final MootArticleDetailFragmentView detailView = getDetailView();
        if (detailView != null) {
            detailView.showProgress();
        }
    }

    /**
     * Package-visible so TranslateTextListener can end the progress started by translateComment.
     */
    final void hideLoading() {
        final MootArticleDetailFragmentView detailView = getDetailView();
        if (detailView != null) {
            detailView.hideProgress();
        }
    }

    final MootArticleDetailFragmentView getDetailView() {
        return viewRef.get();
    }

    /**
     * Linear scan; -1 means comments were never inserted or were cleared in threaded mode.
     */
    private int findCommentsHeaderIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).viewType == VIEW_TYPE_COMMENTS_HEADER) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With both counters at -1, or after clearComments (total -1, loaded 0), this is true and the
     * "more" link is hidden.
     */
    private boolean isAllCommentsLoaded() {
        return loadedCount >= totalCount;
    }

    /**
     * E.g. total 10 with 3 loaded gives 7, shown in the "more" link text.
     */
    private int remainingCommentCount() {
        return totalCount - loadedCount;
    }

    private boolean isEmptyCommentsShown() {
        return loadedCount == 0 && totalCount != -1 && findCommentsHeaderIndex() != -1;
    }

    /**
     * Despite its name, this toggles or fetches the post translation; a second call while a
     * request is pending does nothing.
     */
    public void loadComments(int postNo) {
        if (translateRequest != null) {
            // 이미 호출중
            return;
        }
        if (detailData.hasTranslation()) {
            // A cached translation is flipped between shown and hidden over the current rows
            // without a new request.
            detailData.applyTranslation(items, !detailData.isTranslationShown());
            notifyDataSetChanged();
        } else {
            // The listeners write the result back into this adapter and clear translateRequest.
            translateRequest = MootRequests.translatePost(postNo, TranslatePostListener.create(this), PlugErrorListener.create(this));
        }
    }

    /**
     * Positions firstVisibleItem..lastVisibleItem inclusive map to child views 0, 1, 2, ... of the
     * container, so the container must list its children from the first visible row.
     */
    public void releaseImageAttachments(ViewGroup container, int firstVisibleItem, int lastVisibleItem) {
        if (container == null) {
            return;
        }

        for (int position = firstVisibleItem, viewIndex= 0; position <= lastVisibleItem; position++, viewIndex++) {
            final Object item = getItem(position);
            if (getItemViewType(position) == VIEW_TYPE_IMAGE) {
                final View child = container.getChildAt(viewIndex);
                // Stops at the first missing child instead of skipping it.
                if (child == null) {
                    return;
                }
                ImageHolder holder = (ImageHolder) child.getTag();
                if (holder != null) {
                    holder.release();
                }
            }
        }
    }

    /**
     * Both paths end with a refresh; only the threaded path updates the counts.
     */
    public void addComments(MootResponses.MootBoardPostCommentsResponse response, int totalCount) {
        if (threaded) {
            insertComments(response, totalCount);
        } else {
            appendComments(response);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows with the post rows from the new data; any comments already in the list are
     * dropped.
     */
    public void bindPost(MootResponses.MootBoardPostResponse response) {
        detailData = new ArticleDetailData(response);
        items = detailData.getItems();
        loadedCount = 0;

        if (response.data != null) {
            if (response.data.getViewer() != null) {
                final Post.Viewer viewer = response.data.getViewer();

                // liked keeps its previous value when the response has no viewer.
                this.liked = viewer.getEmotion() == Post.Viewer.EMOTION.LIKE;
            }
            this.likeCount = response.data.getLikeCount();
        }

        notifyDataSetChanged();
    }

    /**
     * The first tap fetches a translation; once a translatedText is present, later taps only
     * toggle expanded without another request.
     */
    public void translateComment(final Comment comment) {
        final int position = indexOfComment(comment.getCommentNo());
        // Comments not found as active rows, e.g. already marked deleted, are ignored.
        if (position == -1) {
            return;
        }

        final TranslationState state = (TranslationState) getItemExtra(position);
        // TranslateTextListener stores "" for a missing result, so an empty answer leads to a new
        // request on the next tap.
        if (TextUtils.isEmpty(state.translatedText)) {
            showLoading();
            JackpotLogger.logClick(
                    JackpotEvent.CLICK.ARTICLE_DETAIL_COMMENT_TRANSLATION, (int) comment.getPostNo(), (int) comment.getCommentNo());
            
            MootRequests.translateText(comment.getText(), TranslateTextListener.create(this, state), TranslateErrorListener.create(this));
        } else {
            state.expanded = !state.expanded;
            notifyDataSetChanged();
        }
    }

    /**
     * Updates the poll locally first, then hands the changed poll to the callback together with
     * the detail view.
     */
    public void applyVote(@NonNull VoteHolder.VoteCallback callback, boolean isAddVote, long postNo,
                          @NonNull Post.Content.Poll poll, @NonNull Post.Content.Poll.Subject subject) {
        poll.toggleMyVote(subject.getSubjectNo());

        // Adding a vote raises the subject count by one and removing lowers it by one, with no
        // lower bound.
        if (isAddVote) {
            subject.setVoteCount(subject.getVoteCount() + 1);
        } else {
            subject.setVoteCount(subject.getVoteCount() - 1);
        }
        callback.onVote(getDetailView(), postNo, poll, subject);
    }

    /**
     * Adjusts the local count to match, e.g. 4 becomes 5 on like and 4 again on unlike; an unlike
     * never takes it below 0.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;

        if (this.liked) {
            this.likeCount++;
        } else {
            if (this.likeCount > 0) {
                this.likeCount--;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The row stays in place but switches to the deleted layout; the user-deletion flag makes a
     * rebuilt ListItem choose the same type.
     */
    public void markCommentDeleted(Comment comment) {
        int index = indexOfComment(comment.getCommentNo());
        if (index != -1) {
            final ListItem listItem = items.get(index);
            listItem.viewType = VIEW_TYPE_DELETED_COMMENT;
            ((Comment) listItem.item).setUserDeletion(true);
        }
        // Counts are lowered even when no matching row was found, and neither goes below 0.
        if (loadedCount > 0) {
            loadedCount--;
        }
        if (totalCount > 0) {
            totalCount--;
        }
        notifyDataSetChanged();
    }

    public boolean isLiked() {
        return this.liked;
    }

    /**
     * Threaded mode keeps only the rows before the comments header, so the header goes too and the
     * next insertComments adds a new one; paged mode empties the whole list.
     */
    public void clearComments() {
        if (threaded) {
            final int headerIndex = findCommentsHeaderIndex();
            if (headerIndex != -1) {
                // items becomes a subList view backed by the previous list.
                items = items.subList(0, headerIndex);
            }
        } else {
            if (items != null && items.size() > 0) items.clear();
        }

        // Resets the total to unknown and the loaded count to zero.
        totalCount = -1;
        loadedCount = 0;
    }

    /**
     * Replaces the row in place with a new ListItem, which also resets its translation state and
     * re-derives its type from the deletion flags.
     */
    public void updateComment(Comment comment) {
        final int commentIndex = indexOfComment(comment.getCommentNo());
        if (commentIndex != -1) {
            final TranslationState state = createTranslationState();
            items.remove(commentIndex);
            items.add(commentIndex, new ListItem(comment, state));
            notifyDataSetChanged();
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra position for the trailing filler row, e.g. 5 items give a count of 6.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position).item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 15;
    }

    @Override
    public int getItemViewType(int position) {
        // Also answers for the filler position through getItemAt.
        return getItemAt(position).viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each case inflates only when convertView is null; ListView reuses a view only for the
        // same view type, so setup done at inflation carries over.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_HEADER: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_header, parent, false);
                }
                // The holder is cached in the view tag so a reused view skips a new holder.
                HeaderHolder holder = (HeaderHolder) convertView.getTag();
                if (holder == null) {
                    holder = new HeaderHolder(convertView);
                    convertView.setTag(holder);
                }
                holder.bind(getDetailView(), detailData);
                break;
            }
            case VIEW_TYPE_TEXT: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_text, parent, false);
                }
                final MootText text = (MootText) getItem(position);
                final TextView textView = convertView.findViewById(R.id.text);
                textView.setText(text.getStyledCharSequence());
                break;
            }
            case VIEW_TYPE_IMAGE: {
                // Moot 게시글 이미지 타입
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_image_moot, parent, false);
                }
                ImageHolder holder = (ImageHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ImageHolder(convertView);
                    convertView.setTag(holder);
                }
                // The payload may be a photo, a Giphy or a meme; only the meme sets isMeme, and
                // any other payload leaves photo null so nothing is bound.
                Post.Content.Photo photo = null;
                boolean isMeme = false;
                Object item = getItem(position);
                if (item instanceof MootPhoto) {
                    photo = ((MootPhoto) getItem(position)).photoObject.getContent();
                } else if (item instanceof MootGiphy) {
                    photo = ((MootGiphy) getItem(position)).giphyContent.getContent();
                } else if (item instanceof MootMeme) {
                    photo = ((MootMeme) getItem(position)).memeContent.getContent();
                    isMeme = true;
                }
                // 이미지 뷰 처리하기 위해 photo 를 holder 에게 넘겨줍니다.
                if (photo != null)
                    holder.bind(getDetailView(), photo, detailData, isMeme);
                break;
            }
            case VIEW_TYPE_VIDEO: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_video_moot, parent, false);
                }
                final VideoAttachment video = (VideoAttachment) getItem(position);
                VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new VideoViewHolder(convertView);
                    convertView.setTag(holder);
                }
                holder.bind(getDetailView(), video, detailData);
                break;
            }
            case VIEW_TYPE_FOOTER: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_contents_footer, parent, false);
                }
                FooterHolder holder = (FooterHolder) convertView.getTag();
                if (holder == null) {
                    holder = new FooterHolder(convertView);
                    convertView.setTag(holder);
                }
                holder.bind(getDetailView(), detailData, liked, likeCount, null);
                break;
            }
            case VIEW_TYPE_COMMENTS_HEADER: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_comments_header, parent, false);
                }
                final TextView title = convertView.findViewById(R.id.comments_text);
                // The comments title only shows in threaded mode.
                title.setVisibility(this.threaded ? View.VISIBLE : View.GONE);

                final TextView moreView = convertView.findViewById(R.id.comments_more);
                // The "more" link stays visible until loadedCount reaches totalCount.
                moreView.setVisibility(isAllCommentsLoaded() ? View.GONE : View.VISIBLE);
                moreView.setText(SdkConfig.getString(R.string.comments_more_view, remainingCommentCount()));
                moreView.setOnClickListener(MoreCommentsClickListener.create(this));

                // The divider shows only in threaded mode once everything is loaded, taking the
                // place of the hidden "more" link.
                convertView.findViewById(R.id.comments_header_divider).setVisibility(
                        this.threaded && isAllCommentsLoaded() ? View.VISIBLE : View.GONE);
                break;
            }
            case VIEW_TYPE_COMMENT:
            case VIEW_TYPE_COMMENT_PROFILE: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_comment_moot, parent, false);
                    convertView.findViewById(R.id.etc_items).setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white1));
                    // Profile rows get a 30dp picture, and in paged mode the divider is indented
                    // 48dp; since this runs only at inflation, a recycled view keeps these
                    // settings.
                    if (viewType == VIEW_TYPE_COMMENT_PROFILE) {
                        ViewUtils.setLayoutSize(convertView.findViewById(R.id.writer_profile_image), ViewUtils.dpToPx(30), ViewUtils.dpToPx(30));
                        ViewUtils.setLayoutSize(convertView.findViewById(R.id.writer_profile_image_stroke), ViewUtils.dpToPx(30), ViewUtils.dpToPx(30));
                        if (paged) {
                            ViewUtils.setMargins(convertView.findViewById(R.id.comment_divider), ViewUtils.dpToPx(48), ViewUtils.dpToPx(12), -1, -1);
                        }
                    }
                }
                CommentHolder holder = (CommentHolder) convertView.getTag();
                if (holder == null) {
                    holder = new CommentHolder(convertView);
                    convertView.setTag(holder);
                }

                // isLastComment lets the holder treat the final row differently.
                final Comment comment = (Comment) getItem(position);
                final boolean isLastComment = isLastComment(comment.getCommentNo());
                // Comment rows always carry a TranslationState as extra, set by the ListItem
                // constructors.
                final TranslationState translationState = (TranslationState) getItemExtra(position);
                holder.bind(getDetailView(), comment, isLastComment, this.threaded, translationState);
                break;
            }
            case VIEW_TYPE_DELETED_COMMENT: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_comment_deleted_moot, parent, false);
                    convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white1));
                }
                DeletedCommentHolder holder = (DeletedCommentHolder) convertView.getTag();
                if (holder == null) {
                    holder = new DeletedCommentHolder(convertView);
                    convertView.setTag(holder);
                }

                final Comment comment = (Comment) getItem(position);
                final boolean isLastComment = isLastComment(comment.getCommentNo());
                holder.bind(getDetailView(), comment, isLastComment);

                break;
            }
            case VIEW_TYPE_EMPTY_COMMENTS: {
            // 댓글이 없을 때 하단에 표시합니다.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_empty_comments, parent, false);
                }
                break;
            }
            case VIEW_TYPE_EMPTY_SPACE: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_empty_space, parent, false);
                }
                break;
            }
            case VIEW_TYPE_VOTE: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_vote, parent, false);
                }
                // The same detail view is passed to the vote holder twice.
                final MootPoll pollContent = (MootPoll) getItem(position);
                VoteHolder voteHolder = (VoteHolder) convertView.getTag();
                if (voteHolder == null) {
                    voteHolder = new VoteHolder(convertView);
                    convertView.setTag(voteHolder);
                }
                voteHolder.bind(getDetailView(), pollContent, getDetailView());
                break;
            }
            case VIEW_TYPE_SNIPPET: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_snippet_small, parent, false);
                }

                MootSnippet snippet = (MootSnippet) getItem(position);
                SnippetHolder snippetHolder = (SnippetHolder) convertView.getTag();
                if (snippetHolder == null) {
                    snippetHolder = new SnippetHolder(convertView);
                    convertView.setTag(snippetHolder);
                }
                snippetHolder.bind(snippet.getSnippet(), getDetailView());
                break;
            }
            case VIEW_TYPE_NOT_SUPPORTED: {
                // 지원하지 않는 Moot 게시글 타입이면 해당 화면을 표시함
                if (convertView == null)
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_not_support_moot, parent, false);
                // Tapping an unsupported-content row reloads the detail view.
                convertView.setOnClickListener(ReloadClickListener.create(this));
                break;
            }
            default:
                // Reached for any type without a case here; the message says the view type is not
                // supported.
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
        return convertView;
    }

    /**
     * viewType is mutable so markCommentDeleted can switch a row to the deleted layout in place.
     */
    public static class ListItem {
        public int viewType;
        public final Object item;
        final Object extra;

        /**
         * Rows without a comment payload carry no extra.
         */
        ListItem(int viewType, Object value) {
            this.viewType = viewType;
            this.item = value;
            this.extra = null;
        }

        /**
         * Gives a fresh TranslationState so each comment translates independently.
         */
        ListItem(Comment comment) {
            this.viewType = getViewTypeFor(comment);
            this.item = comment;
            this.extra = new TranslationState();
        }

        /**
         * A null state is replaced by a new one, so comment rows never have a null extra.
         */
        ListItem(Comment comment, TranslationState state) {
            this.viewType = getViewTypeFor(comment);
            this.item = comment;
            this.extra = state == null ? new TranslationState() : state;
        }

        /**
         * Any one of the three deletion flags is enough for the deleted layout.
         */
        private int getViewTypeFor(Comment comment) {
            return (comment.isDeleted() || comment.isForcedDeletion() || comment.isUserDeletion()) ? VIEW_TYPE_DELETED_COMMENT : VIEW_TYPE_COMMENT;
        }
    }

    /**
     * Shared per comment between its row and TranslateTextListener, which fills translatedText and
     * sets expanded.
     */
    public static class TranslationState {
        public boolean expanded;
        public String translatedText;
    }
}
