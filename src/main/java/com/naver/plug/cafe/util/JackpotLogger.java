/*
 * Builds a parameter map for each usage event and sends it to the "/jackpot" path through
 * Statistics. Every event carries its type and name, and a click adds the article and item ids.
 */
package com.naver.plug.cafe.util;

import com.naver.glink.android.sdk.Statistics;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plug-in's usage log: each event goes to the server's jackpot intake in the background.
 */
public class JackpotLogger {

    public static void log(JackpotEvent event) {
        // Sends only the two base parameters.
        Statistics.send("/jackpot", params(event));
    }

    /** A click on an item: the article and the comment (or other item) it was on. */
    public static void logClick(JackpotEvent event, int articleId, int itemId) {
        Map<String, String> params = params(event);
        // Ids are sent as decimal strings; logClick(e, 42, 7) adds articleId=42 and itemId=7 after
        // type and event.
        params.put("articleId", String.valueOf(articleId));
        params.put("itemId", String.valueOf(itemId));
        Statistics.send("/jackpot", params);
    }

    private static Map<String, String> params(JackpotEvent event) {
        // LinkedHashMap keeps insertion order, so the parameters always go out as type, event and
        // then any extras.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", event.getType());
        params.put("event", event.name());
        return params;
    }
}
