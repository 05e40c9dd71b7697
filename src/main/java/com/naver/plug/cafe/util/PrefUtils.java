/*
 * Wraps one private SharedPreferences file: generic long values, three boolean switches that
 * default to true, and a comma-joined list of recent board numbers. Choosing a board stores it as
 * the selected one and moves it to the front of that list. The list is cut to ten on every save,
 * so the oldest entries drop off as new boards are chosen.
 */
package com.naver.plug.cafe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's preferences: the settings the host or the user keeps, and the recently selected boards.
 */
public class PrefUtils {
    private static final String NAME = "glink_preferences";
    private static final String RECENT_BOARDS = "recent_board_nos";
    private static final String SELECTED_BOARD = "selected_board_no";
    private static final int MAX_RECENT_BOARDS = 10;

    private static SharedPreferences prefs(Context context) {
        // Looked up on every call; all methods share the one file named by NAME.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key) {
        // 0 when the key was never written.
        return prefs(context).getLong(key, 0L);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** Touches are passed through to the game by window injection, which the platform has from API 19. */
    public static boolean isTransparencySupported(Context context) {
        // Below API 19 this is false whatever is stored; on newer versions it is true unless the
        // stored flag was turned off.
        return Build.VERSION.SDK_INT >= 19 && prefs(context).getBoolean("transparency_supported", true);
    }

    public static boolean isChannelChangeable(Context context) {
        return prefs(context).getBoolean("channel_changeable", true);
    }

    public static boolean isCollapsible(Context context) {
        return prefs(context).getBoolean("collapsible", true);
    }

    /** Keeps the board as the selected one and puts it first among the recent boards. */
    public static void setSelectedBoard(Context context, int boardNo) {
        List<Integer> recents = getRecentBoardNos(context);
        // Removes by value, not by index, because the argument is an Integer object. With [3,5,7],
        // choosing 5 gives [3,7] and then [5,3,7].
        recents.remove(Integer.valueOf(boardNo));
        recents.add(0, boardNo);
        // Written as two separate edits, the selected board first and then the recent list.
        prefs(context).edit().putInt(SELECTED_BOARD, boardNo).apply();
        // Saving caps the list. With ten entries already stored and a new board chosen, the
        // eleventh, oldest entry is dropped.
        saveRecentBoardNos(context, recents);
    }

    /** The recent board numbers, the latest first. */
    public static List<Integer> getRecentBoardNos(Context context) {
        List<Integer> boardNos = new ArrayList<>();
        String saved = prefs(context).getString(RECENT_BOARDS, "");
        // TextUtils.split returns no elements for an empty string, so an empty or missing value
        // gives an empty list.
        for (String boardNo : TextUtils.split(saved, ",")) {
            boardNos.add(Integer.valueOf(boardNo));
        }
        // A fresh mutable list each call, so callers may change it without touching the stored
        // value.
        return boardNos;
    }

    public static void saveRecentBoardNos(Context context, List<Integer> boardNos) {
        // subList gives the first ten or fewer; a shorter list is saved whole, and an empty one is
        // saved as "".
        List<Integer> kept = boardNos.subList(0, Math.min(boardNos.size(), MAX_RECENT_BOARDS));
        prefs(context).edit().putString(RECENT_BOARDS, TextUtils.join(",", kept)).apply();
    }
}
