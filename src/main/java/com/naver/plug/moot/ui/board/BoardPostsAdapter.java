/*
 * Fills a ListView with the posts of one lounge board page by page: board 0 means all lounge
 * posts, and a non-empty keyword switches to search results. changeBoard resets the state and
 * calls requestPage, and the scroll listener set up in bindListView calls loadNextPage at the list
 * end. Both response paths clear the rows on the first page, take the new paging, append the rows
 * and call notifyLoadResult, which clears the request field that marks a load in flight. Bus
 * subscriptions redraw or remove loaded rows when articles, comments or writes change.
 */
package com.naver.plug.moot.ui.board;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.requests.article.ArticleEvent;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.article.delete.ArticleRemovedEvent;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.ui.input.CommentInputPresenter;
import com.naver.plug.cafe.util.CafeBusHelper;
import com.naver.plug.cafe.util.ImageLoader;
import com.naver.plug.cafe.util.ViewUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.ApiRequest;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.board.holder.NoticeViewHolder;
import com.naver.plug.moot.ui.board.holder.PostViewHolder;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.article.write.board.WriteEvents.WriteFinishedEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class BoardPostsAdapter extends ArrayAdapter<BoardPostsAdapter.ListItem> {

    /**
     * If the list holds fewer rows than this, no further page is fetched on scroll. toItems also
     * compares against it when deciding on the empty row.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Added to the visible end in onScroll; that check only runs once the last row is already
     * visible.
     */
    private static final int PRELOAD_THRESHOLD = 15;

    /**
     * Stays true until the first response after changeBoard arrives. While it is true, the
     * response handlers clear the old rows instead of appending to them.
     */
    boolean isFirstPage = true;
    /**
     * Set from the response paging; once true, scrolling no longer loads pages.
     */
    boolean hasNoMore = false;
    /**
     * Package-private so BoardPostsResponseListener can swap in each response's paging;
     * changeBoard resets it.
     */
    Paging paging = Paging.FIRST_PAGE;

    /**
     * Outer listener that receives the scroll callbacks from the listener installed by
     * bindListView.
     */
    private AbsListView.OnScrollListener scrollListener;
    /**
     * When non-empty, requestPage searches instead of listing a board, and TYPE_EMPTY rows show
     * the search error view.
     */
    private String searchKeyword;

    /**
     * Index of the last row when the list end was last reached; toItems reads it to decide whether
     * an empty page shows the empty row.
     */
    private int lastVisiblePosition = 0;

    private Menu menu;

    /**
     * - 게시판 번호, 0이면 전체 게시글을 대상으로한다
     */
    private int boardNo;

    /**
     * The four view types match getViewTypeCount, which returns 4, so ListView only recycles a
     * view into a row of the same type.
     */
    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_NOTICE = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_EMPTY_TEXT = 3;

    /**
     * Visible end already handled, so repeated onScroll calls at the same end do not load twice;
     * changeBoard sets it back to 0.
     */
    private int lastScrollEnd;

    /**
     * Non-null while a page request is pending; loadNextPage skips while it is set.
     */
    private ApiRequest<MootResponses.MootBoardPostsResponse> request;
    private LoadListener loadListener;

    public BoardPostsAdapter(Context context) {
        super(context, 0);
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * Cancels any pending request before the new board is set. The old rows stay on screen until
     * the first response clears them, because isFirstPage is set true here. menu is nulled, so
     * callers that keep a menu must set it after this call.
     */
    public void changeBoard(int boardNo) {

        ApiRequest<MootResponses.MootBoardPostsResponse> request = this.request;
        if (request != null) {
            request.cancel();
            this.request = null;
        }

        paging.reset();

        this.boardNo = boardNo;
        this.isFirstPage = true;
        lastScrollEnd = 0;
        lastVisiblePosition = 0;
        menu = null;
        requestPage();
    }

    public void setScrollListener(final AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Replaces any scroll listener already on the list with one that drives paging and forwards
     * events to scrollListener.
     */
    public void bindListView(final ListView listView) {
        listView.setAdapter(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs only for android.R.id.list, only when the last row is visible, and only
                // once for each end position. For example, first 20, visible 10 and total 30 give
                // end 30. lastScrollEnd becomes 30 and lastVisiblePosition 29. Since 30 is not
                // below PAGE_SIZE and 30 < 45, the next page loads.
                if (view.getId() == android.R.id.list
                        && firstVisibleItem + visibleItemCount == totalItemCount
                        && lastScrollEnd != firstVisibleItem + visibleItemCount) {

                    lastScrollEnd = firstVisibleItem + visibleItemCount;
                    lastVisiblePosition = totalItemCount - 1;
                    // This return also skips the forward to the outer scrollListener, so it gets
                    // onScroll only when the load check runs.
                    if (totalItemCount < PAGE_SIZE || hasNoMore) return;
                    if (totalItemCount < firstVisibleItem + visibleItemCount + PRELOAD_THRESHOLD) {
                        loadNextPage();
                    }
                    if (BoardPostsAdapter.this.scrollListener != null) {
                        BoardPostsAdapter.this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State changes are forwarded on every call, unlike onScroll.
                if (scrollListener != null) {
                    BoardPostsAdapter.this.scrollListener.onScrollStateChanged(view, scrollState);
                }
            }
        });
    }

    /**
     * Redraws only when the changed article is among the loaded rows.
     */
    @Subscribe
    public void onArticleUpdated(ArticleEvent event) {
        if (findItemByPostNo(event.articleId) == null) return;
        notifyDataSetChanged();
    }

    /**
     * Clears the rows, and reloads only when a keyword is given, using the menu id as the board
     * number. menu is assigned after changeBoard, because changeBoard sets it to null.
     */
    public void setMenu(Menu menu, String searchKeyword) {
        this.searchKeyword = searchKeyword;
        clear();
        if (!TextUtils.isEmpty(searchKeyword))
            changeBoard(menu.getMenuId());
        this.menu = menu;
    }

    /**
     * Drops the row of a removed article; nothing happens if it is not loaded.
     */
    @Subscribe
    public void onArticleRemoved(ArticleRemovedEvent event) {
        BoardPostsAdapter.ListItem item = findItemByPostNo(event.articleId);
        if (item == null) return;
        remove(item);
        notifyDataSetChanged();
    }

    /**
     * Ignores missing or failed results, and redraws only if the commented article is loaded.
     */
    @Subscribe
    public void onCommentSubmitted(CommentInputPresenter.CommentEvent event) {
        if (event.result == null || !event.result.success)
            return;
        if (findItemByPostNo(event.comment.articleId) == null) return;
        notifyDataSetChanged();
    }

    /**
     * The pending-request check prevents parallel page loads. LoadMoreEvent is posted before the
     * request starts.
     */
    private void loadNextPage() {
        if (request != null) {
            return;
        }
        CafeBusHelper.CafeBusRegistrar.post(new ArticlesAdapter.LoadMoreEvent());
        requestPage();
    }

    private void requestPage() {
        // Board -1 is only loaded when logged in; otherwise the method returns without starting a
        // request, so request stays null.
        if (boardNo == -1 && !SdkConfig.isLoggedIn()) return;
        // Builds next-page parameters when paging has none yet, for example after a reset.
        if (paging.getNextPageParams() == null) {
            paging.initNext();
        }

        if (TextUtils.isEmpty(searchKeyword)) {
            String uri;
            // Board 0 uses the lounge-wide posts path, and any other number uses that board's
            // path; both log the board number first.
            if (boardNo == 0) {
                ImageLoader.getInstance().logBoard(0);
                uri = "/lounges/" + SdkConfig.getLounge().getLoungeId() + "/posts";
            } else {
                ImageLoader.getInstance().logBoard(boardNo);
                uri = "/lounges/" + SdkConfig.getLounge().getLoungeId() + "/boards/" + boardNo + "/posts";
            }
            // Does the same work as BoardPostsResponseListener.onResponse, so changes to one need
            // matching changes to the other.
            request = MootRequests.getBoardPosts(uri, paging.getNextPageParams(), response -> {
                if (isFirstPage) {
                    clear();
                }
                paging = response.paging;
                isFirstPage = false;
                hasNoMore = !response.paging.hasNextPage();
                addAll(toItems(response));
                notifyLoadResult(response, null);
            }, error -> notifyLoadResult(null, error));
        } else {
            // Search ignores boardNo and sends only the keyword and the paging parameters.
            request = MootRequests.searchPosts(
                    "/v1.1/searchPosts",
                    searchKeyword,
                    paging.getNextPageParams(),
                    BoardPostsResponseListener.create(this),
                    error -> notifyLoadResult(null, error)
            );
        }
    }

    public void setLoadListener(final LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Called on both success and error. Clearing request last lets the next scroll start a new
     * load.
     */
    void notifyLoadResult(MootResponses.MootBoardPostsResponse data, PlugError error) {
        CafeBusHelper.CafeBusRegistrar.post(new IndividualArticlesBoardFragmentView.LoadFinishedEvent());
        if (loadListener != null) loadListener.onResult(data, error);
        request = null;
    }

    @Subscribe
    public void onArticleWritten(WriteFinishedEvent event) {
        // Reloads from the first page when the post was written to the board on screen, or when
        // all posts are shown.
        if (boardNo == event.boardNo || boardNo == 0) {
            changeBoard(boardNo);
        }
    }

    /**
     * Appends a TYPE_EMPTY_TEXT row whose text is shown with the empty-list layout.
     */
    public void addNotice(String notice) {
        add(new TextItem(TYPE_EMPTY_TEXT, notice));
    }

    /**
     * An empty page gives one TYPE_EMPTY row only while lastVisiblePosition is below PAGE_SIZE.
     * With 60 rows loaded it is 59, so an empty later page adds nothing.
     */
    List<ListItem> toItems(MootResponses.MootBoardPostsResponse posts) {
        List<ListItem> items = new ArrayList<>();
        if (posts.data.size() == 0 && lastVisiblePosition < PAGE_SIZE) {
            items.add(new ListItem(TYPE_EMPTY, null));
        } else {
            for (Post post : posts.data) {
                items.add(new ListItem(TYPE_ARTICLE, post));
            }
        }
        return items;
    }

    @Override
    public int getItemViewType(final int position) {
        return getItem(position).viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
        // Each branch inflates only when there is no recycled view. Article and notice holders are
        // cached as view tags, so a recycled view is rebound rather than looked up again.
        switch (getItemViewType(position)) {
            case TYPE_ARTICLE: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_article_moot, parent, false);
                }
                PostViewHolder holder = (PostViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new PostViewHolder(convertView);
                    convertView.setTag(holder);
                }
                holder.bind(getContext(), getItem(position).post, searchKeyword);
                // Called on every bind, because a recycled view may have been the last row before.
                applyBottomPadding(position, convertView);
                return convertView;
            }
            case TYPE_NOTICE: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_notice, parent, false);
                }
                NoticeViewHolder holder = (NoticeViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new NoticeViewHolder(convertView);
                    convertView.setTag(holder);
                }
                holder.bind(getContext(), getItem(position).post);
                return convertView;
            }
            case TYPE_EMPTY:
                // An empty result with a keyword shows the search error view; otherwise it shows
                // the no-articles message.
                return !TextUtils.isEmpty(searchKeyword) ? getErrorView(parent, convertView) : getEmptyArticleView(parent, convertView);
            // Padding is set only on inflation, since a recycled view keeps it. The text comes
            // from a TextItem, or is blank for any other item.
            case TYPE_EMPTY_TEXT: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);
                    int padding = ViewUtils.dpToPx(SdkConfig.isTablet() ? 80 : 40);
                    convertView.setPadding(0, padding, 0, padding);
                }
                ((TextView) convertView.findViewById(R.id.tv_no_article_error)).setText(getItem(position) instanceof TextItem ? ((TextItem) getItem(position)).text : "");
                return convertView;
            }
            default:
                // Reached only for a view type other than the four listed.
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
    }

    private void applyBottomPadding(final int position, final View convertView) {
        // Gives the last row 5dp of bottom padding and every other row 0, which removes the
        // padding left on a recycled view.
        int bottom = position == getCount() - 1 ? ViewUtils.dpToPx(5) : 0;
        convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), bottom);
    }

    /**
     * The keyword is logged only when a new view is inflated. The icon and message are set on
     * every call.
     */
    private View getErrorView(@NonNull ViewGroup parent, View convertView) {
        if (convertView == null) {
            ImageLoader.getInstance().log(this.getClass().getSimpleName() + ": " + searchKeyword);
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_empty, parent, false);
            int padding = ViewUtils.dpToPx(SdkConfig.isTablet() ? 80 : 40);
            convertView.setPadding(0, padding, 0, padding);
        }
        ((ImageView) convertView.findViewById(R.id.empty_image)).setImageResource(R.drawable.cf_icon_error_info);
        ((TextView) convertView.findViewById(R.id.empty_message)).setText(R.string.empty_search_articles_message);
        return convertView;
    }

    private View getEmptyArticleView(@NonNull final ViewGroup parent, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_articles_empty, parent, false);
            int padding = ViewUtils.dpToPx(SdkConfig.isTablet() ? 80 : 40);
            convertView.setPadding(0, padding, 0, padding);
        }
        ((TextView) convertView.findViewById(R.id.tv_no_article_error)).setText(R.string.article_empty);
        return convertView;
    }

    /**
     * Linear scan that returns the first loaded row with that post number. Empty and text rows
     * have no post and are skipped.
     */
    private BoardPostsAdapter.ListItem findItemByPostNo(int postNo) {
        for (int i = 0; i < getCount(); i++) {
            BoardPostsAdapter.ListItem item = getItem(i);
            if (item != null && item.post != null && item.post.getPostNo() == postNo) {
                return item;
            }
        }
        return null;
    }

    /**
     * On success, data is set and error is null; on failure, data is null and error is set.
     */
    public interface LoadListener {
        void onResult(final MootResponses.MootBoardPostsResponse data, final PlugError error);
    }

    /**
     * Row carrying a text message and no post; viewType2 holds the same value as viewType.
     */
    public static class TextItem extends ListItem {
        public final int viewType2;
        public final String text;

        TextItem(int viewType, String text) {
            super(viewType, null);
            viewType2 = viewType;
            this.text = text;
        }
    }

    /**
     * post is null for empty and text rows.
     */
    public static class ListItem {
        public final int viewType;
        public final Post post;

        ListItem(final int viewType, final Post post) {
            this.viewType = viewType;
            this.post = post;
        }
    }

}
