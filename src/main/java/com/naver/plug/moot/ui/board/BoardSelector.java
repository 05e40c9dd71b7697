/*
 * Loads the community info and puts a made-up "all posts" board numbered 0 in front of the real
 * boards. It then either shows a picker dialog or reports the board with a given number. The
 * picker lists up to three recent boards, taken from preferences, above the full list. Picking an
 * item runs a BoardPickAction, which notifies the listener and saves the selection. Failed
 * requests and board data that fails validation end silently, with no callback.
 */
package com.naver.plug.moot.ui.board;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.requests.ArticleListRequests;
import com.naver.plug.cafe.util.PrefUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.ui.dialog.ItemsDialogFragmentView;

import java.util.ArrayList;
import java.util.List;

public class BoardSelector {

    public interface BoardPickListener {
        void onBoardPicked(final Board board);
    }

    /**
     * Upper limit on the entries in the recent section.
     */
    private static final int MAX_RECENT_BOARDS = 3;

    /**
     * Pairs the board name shown in the dialog with the action that runs when it is picked.
     */
    private static Pair<String, Runnable> toPair(Context context, final Board board, final BoardPickListener listener) {
        return Pair.create(board.getBoardName(), BoardPickAction.create(listener, board, context));
    }

    /**
     * The recent list is pruned before the picker is shown, so the picker only reads numbers that
     * still match a board.
     */
    public static void showBoardSelector(final Context context, final int currentBoardNo, final BoardPickListener listener) {
        ArticleListRequests.requestCommunityInfo(context, new RequestListener<com.naver.plug.core.api.Response>() {
            @Override
            public void onSuccess(@NonNull com.naver.plug.core.api.Response response) {
                MootResponses.MootCommunityInfo communityInfo = (MootResponses.MootCommunityInfo) response;
                // Invalid board data ends here, so no dialog appears.
                if (!communityInfo.checkBoardsValidation()) {
                    return;
                }

                // 게시판 선택시 '전체 게시글'메뉴가 필요합니다(boardNo=0)
                Board allBoard
                        = new Board(SdkConfig.getLounge().getLoungeId(), 0L, SdkConfig.getString(R.string.articles_tab_all_article));
                List<Board> boards = new ArrayList<Board>();
                boards.add(allBoard);
                boards.addAll(communityInfo.getBoards());

                // 최근 게시판 리스트에 값저장
                saveRecentBoards(context, boards);

                showBoardPicker(context, boards, currentBoardNo, listener);
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
            }
        });
    }

    /**
     * A null listener returns before any request. The listener is called for every board whose
     * number matches, since the loop does not stop at the first match, and 0 matches the all-posts
     * board.
     */
    public static void findBoardByNo(final Context context, final int boardNo, final BoardFoundListener listener) {
        if (listener == null) {
            return;
        }
        ArticleListRequests.requestCommunityInfo(context, new RequestListener<com.naver.plug.core.api.Response>() {
            @Override
            public void onSuccess(@NonNull Response response) {
                MootResponses.MootCommunityInfo communityInfo = (MootResponses.MootCommunityInfo) response;
                if (!communityInfo.checkBoardsValidation()) {
                    return;
                }

                // 게시판 선택시 '전체 게시글'메뉴가 필요합니다(boardNo=0)
                Board allBoard
                        = new Board(SdkConfig.getLounge().getLoungeId(), 0L, SdkConfig.getString(R.string.articles_tab_all_article));
                List<Board> boards = new ArrayList<Board>();
                boards.add(allBoard);
                boards.addAll(communityInfo.getBoards());

                for (Board board : boards) {
                    // The int number is widened to long before it is compared with the board
                    // number.
                    if (boardNo == board.getBoardNo()) {
                        listener.onBoardFound(board);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
            }
        });
    }

    public interface BoardFoundListener {
        void onBoardFound(final Board board);
    }

    /**
     * The recent header is added only if at least one recent board matches. The selection is the
     * builder's index of the item just added, so it counts the recent entries above it too.
     */
    public static void showBoardPicker(final Context context, final List<Board> boards, final int currentBoardNo, final BoardPickListener listener) {
        ItemsDialogFragmentView.Builder builder = ItemsDialogFragmentView.builder();
        List<Board> recentBoards = getRecentBoards(context, boards);
        if (recentBoards.size() > 0) {
            // recent 게시판
            builder.addHeader(SdkConfig.getString(R.string.recent_board), R.drawable.cf_icon_bdrecent_s);
            for (Board recentBoard : recentBoards) {
                builder.addItem(toPair(context, recentBoard, listener));
            }
        }

        builder.addHeader(SdkConfig.getString(R.string.all_board), R.drawable.cf_icon_bdall_s);
        for (Board board : boards) {
            builder.addItem(toPair(context, board, listener));
            if (board.getBoardNo() == currentBoardNo) {
                builder.setSelection(builder.getItemCount() - 1);
            }
        }
        builder.show(context, null);
    }

    /**
     * Keeps the saved order and the first board for each saved number, stopping at three. The
     * labeled continue moves on to the next saved number after a match. For example, saved numbers
     * 5, 9, 2, 7 and boards holding 5, 2 and 7 give 5, 2, 7, with 9 skipped.
     */
    private static List<Board> getRecentBoards(final Context context, final List<Board> boards) {
        List<Board> recents = new ArrayList<Board>();
        List<Integer> recentBoardNos = PrefUtils.getRecentBoardNos(context);
        bubbling:
        for (Integer boardNoOfRecent : recentBoardNos) {
            for (Board board : boards) {
                // The Integer is unboxed and widened, so this compares values, not references.
                if (boardNoOfRecent == board.getBoardNo()) {
                    recents.add(board);

                    if (recents.size() >= MAX_RECENT_BOARDS) {
                        return recents;
                    }

                    continue bubbling;
                }
            }
        }
        return recents;
    }

    /**
     * - 최근 게시판 정보를 게시판 리스트와 비교한다
     */
    private static void saveRecentBoards(final Context context, final List<Board> boards) {
        List<Integer> savedRecents = new ArrayList<Integer>();
        List<Integer> recentBoardNos = PrefUtils.getRecentBoardNos(context);
        boolean isRemove;
        // Only numbers that still match a current board are kept.
        for (Integer boardNoOfRecent : recentBoardNos) {
            isRemove = true;
            for (Board board : boards) {
                if (boardNoOfRecent == board.getBoardNo()) {
                    isRemove = false;
                    break;
                }
            }
            if (!isRemove) {
                savedRecents.add(boardNoOfRecent);
            }
        }

        PrefUtils.saveRecentBoardNos(context, savedRecents);
    }

}
