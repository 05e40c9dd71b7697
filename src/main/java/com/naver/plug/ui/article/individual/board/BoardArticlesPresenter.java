/*
 * Shows the posts of one board in a list with a header for the board name, a board picker and a
 * write button, and leaves the fetching of posts to BoardPostsAdapter. initView must run first,
 * because it reads the menu id and back-button flag from the arguments and creates the header, the
 * adapter and the swipe layout that every other method uses. On resume the adapter is registered
 * on the bus and changeMenu calls loadPosts when a reload is due. loadPosts runs an article list
 * request, hides the header and list, and asks the adapter for the board. The adapter's load
 * listener then shows them again and stops the refresh spinner.
 */
package com.naver.plug.ui.article.individual.board;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.requests.ArticleListRequests;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticleViewUtil;
import com.naver.plug.cafe.ui.articles.MenuSelectDialog;
import com.naver.plug.cafe.ui.tabs.MediaTabs;
import com.naver.plug.cafe.util.CafeBusHelper.CafeBusRegistrar;
import com.naver.plug.cafe.util.ClickListener;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.ViewUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.ui.board.BoardPostsAdapter;
import com.naver.plug.moot.ui.board.BoardSelector;
import com.naver.plug.ui.article.individual.BoardArticlesController;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;

public class BoardArticlesPresenter implements BoardArticlesController {
	/**
	 * Set after the first successful load so the board name is bound once per reload, and cleared
	 * by changeMenu so a new board's name is bound again.
	 */
	boolean headerShown;
	SwipeRefreshLayout swipeRefreshLayout;
	BoardPostsAdapter postListAdapter;
	IndividualArticlesBoardFragmentView fragmentView;
	int menuId;
	View headerView;
	private boolean showBackButton;

	private BoardArticlesPresenter(IndividualArticlesBoardFragmentView fragmentView) {
		this.fragmentView = fragmentView;
	}

	public static BoardArticlesController create(IndividualArticlesBoardFragmentView fragmentView) {
		return new BoardArticlesPresenter(fragmentView);
	}

	private void bindHeaderViews(View headerView) {
		View btnBack = headerView.findViewById(R.id.back);
		ArticleViewUtil.bindBackButton(btnBack, showBackButton);

		View btnWrite = headerView.findViewById(R.id.article_write);
		btnWrite.setVisibility(View.VISIBLE);

		// Clicking write logs a click event before the write action set up by bindWriteButton for
		// the current menuId.
		ArticleViewUtil.bindWriteButton(btnWrite, menuId, new ArticleViewUtil.Callback() {
			@Override
			public void onClick() {
				JackpotLogger.log(JackpotEvent.CLICK.ARTICLE_OTHERS_POST);
			}
		});
	}

	/**
	 * Menu name과 menu 선택 버튼 bind
	 */
	void bindMenuButton(final View itemView) {
		// The name text and its optional arrow are set only once the board for menuId is found.
		// When menus are selectable, a pick in MenuSelectDialog is routed to changeMenu on this
		// presenter.
		BoardSelector.findBoardByNo(fragmentView.getContext(), menuId, new BoardSelector.BoardFoundListener() {
			@Override
			public void onBoardFound(Board board) {
				TextView menuName = itemView.findViewById(R.id.menu_name);
				menuName.setText(board.getBoardName());
				if (SdkConfig.isMenuSelectable()) {
					menuName.setCompoundDrawablePadding(ViewUtils.dpToPx(6.0F));
					menuName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cf_blt_arrow_down, 0);
					menuName.setOnClickListener(new ClickListener() {
						@Override
						public void onSingleClick(View view) {
							MenuSelectDialog.show(fragmentView.getContext(), menuId, new MenuSelectDialog.SimpleMenuSelectListener() {
								@Override
								public void onMenuSelect(Menu menu) {
									changeMenu(menu.getMenuId());
								}
							});
						}
					});
				}
			}
		});

		itemView.findViewById(R.id.menu_list_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMenuDialog();
			}
		});
	}

	final void openMenuDialog() {
		// A picked board opens a new individual-articles screen for that board number, narrowed to
		// int; this presenter's menuId stays as it is.
		BoardSelector.showBoardSelector(fragmentView.getContext(), menuId, new BoardSelector.BoardPickListener() {
			@Override
			public void onBoardPicked(Board board) {
				MediaTabs.showIndividualArticles((int) board.getBoardNo(), true, false);
			}
		});
	}

	@Override
	public void initView() {
		if (fragmentView.getArguments() != null) {
			// If there are no arguments, menuId stays at its default of 0 and the back button flag
			// stays false.
			menuId = fragmentView.getArguments().getInt("com.naver.glink.ARG_MENU_ID");
			showBackButton = fragmentView.getArguments().getBoolean("com.naver.glink.ARG_BACK_BUTTON");
		}
		headerView = LayoutInflater.from(fragmentView.getContext()).inflate(R.layout.item_articles_header, fragmentView.getListView(), false);
		fragmentView.getListView().addHeaderView(headerView);

		postListAdapter = new BoardPostsAdapter(fragmentView.getContext());
		postListAdapter.setLoadListener(new BoardPostsAdapter.LoadListener() {
			@Override
			public void onResult(MootResponses.MootBoardPostsResponse response, PlugError error) {
				if (error != null) {
					fragmentView.showError(error);
					return;
				}
				fragmentView.hideLoadingView();
				if (!headerShown) {
					bindMenuButton(headerView);
					headerView.setVisibility(View.VISIBLE);
					headerShown = true;
				}
				fragmentView.getListView().setVisibility(View.VISIBLE);
				swipeRefreshLayout.setRefreshing(false);
			}
		});
		postListAdapter.bindListView(fragmentView.getListView());

		swipeRefreshLayout = fragmentView.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeColors(SdkConfig.getTheme().primaryColor);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull to refresh reloads the current board straight through the adapter and
				// skips the article list request that loadPosts makes.
				fragmentView.getListView().clearChoices();
				postListAdapter.changeBoard(menuId);
			}
		});
		// The fragment view itself, not headerView, is passed here, so the back and write buttons
		// are looked up in the fragment's layout.
		bindHeaderViews((View) fragmentView);
	}

	public void changeMenu(int menuId) {
		boolean shouldReloadMenu = true;
		// Example: with menuId 5 and 20 posts loaded, changeMenu(5) does nothing; changeMenu(7),
		// or changeMenu(5) on an empty list, stores the id and reloads.
		if (postListAdapter.getCount() > 0 && BoardArticlesPresenter.this.menuId == menuId) { // 이미 불러온 메뉴라면 새로고침 하지 않음
			shouldReloadMenu = false;
		}

		BoardArticlesPresenter.this.menuId = menuId;
		if (shouldReloadMenu) {
			// The header's name and write button follow the board picked.
			headerShown = false;
			bindHeaderViews((View) fragmentView);
			loadPosts();
		}
	}

	@Override
	public void onItemClick(ListView l, View v, int position, long id) {
		// Header rows are not ListItem instances, so taps on them are ignored. A post tap opens
		// its detail by post number narrowed to int.
		if (l.getItemAtPosition(position) instanceof BoardPostsAdapter.ListItem) {
			MediaTabs.showArticleDetail((int) ((BoardPostsAdapter.ListItem) l.getItemAtPosition(position)).post.getPostNo());
		}
	}

	@Override
	public void onResume() {
		CafeBusRegistrar.register(postListAdapter);
		// Calling changeMenu with the current id reloads only when the adapter has no posts, so
		// returning to a filled list keeps it.
		changeMenu(menuId);
	}

	@Override
	public void onPause() {
		CafeBusRegistrar.unregister(postListAdapter);
	}

	@Override
	public void loadPosts() {
		// Nothing loads while the fragment view is off the window.
		if (!fragmentView.isAttachedToWindow()) {
			return;
		}
		ArticleListRequests.request(fragmentView.getContext(), new RequestListener<Response>() {
			@Override
			public void onFailure(@NonNull PlugError error) {
				fragmentView.showError(error);
			}

			@Override
			public void onSuccess(@NonNull Response response) {
				// A menuId of -1 shows the no-menu message and fetches no board. Otherwise the
				// header and list stay hidden until the adapter's load listener shows them.
				if (menuId == -1) {
					fragmentView.showMessage(R.string.no_menu_setting_message);
				} else {
					headerView.setVisibility(View.GONE);
					fragmentView.getListView().setVisibility(View.GONE);
					fragmentView.getListView().clearChoices();
					postListAdapter.changeBoard(menuId);
				}
			}
		});
	}
}
