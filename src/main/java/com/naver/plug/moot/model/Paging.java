/*
 * Tracks whether a list may ask for another page. A null nextParams means paging has not started
 * or was reset. An empty map means the first page, with no cursor. hasNextPage therefore stays
 * false until initNext() has run, and again once last is set.
 */
package com.naver.plug.moot.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The paging part of a moot list answer: the parameters that ask for the page after this one (a cursor such as
 * "postNo" or "mediaNo") and whether this page was the last. A list starts paging from a fresh instance (or
 * {@link #FIRST_PAGE}) after reset() and initNext().
 */
public class Paging {

    /**
     * A single shared instance, so reset() or initNext() on it changes it for every holder.
     */
    public static final Paging FIRST_PAGE = new Paging();

    private Map<String, String> nextParams;
    private boolean last;

    public Paging() {
    }

    /** Forgets the cursor: there are no next-page parameters until initNext(). */
    public void reset() {
        nextParams = null;
        last = false;
    }

    /** Sets the parameters of the first page: no cursor. */
    public void initNext() {
        nextParams = new LinkedHashMap<>();
        last = false;
    }

    public Map<String, String> getNextPageParams() {
        return nextParams;
    }

    public boolean hasNextPage() {
        // For example, a fresh instance gives false, and the same instance after initNext() gives
        // true.
        return !last && nextParams != null;
    }
}
