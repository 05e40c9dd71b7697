/*
 * Checks Paging's states: a fresh instance has no params and no next page, initNext opens an empty
 * first-page request, and one parsed from JSON keeps its nextParams until reset clears them.
 */
package com.naver.plug.moot.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** Paging: no parameters until initNext asks for the first page; the server's last page ends it, reset starts over. */
public class PagingTest {

    @Test
    public void paging_starts_with_the_first_page_and_stops_after_the_last() {
        Paging paging = new Paging();
        assertNull(paging.getNextPageParams());
        assertFalse(paging.hasNextPage());
        paging.initNext();
        assertTrue(paging.getNextPageParams().isEmpty());
        assertTrue(paging.hasNextPage());

        // Gson fills the nextParams and last fields straight from the JSON, so this last page
        // keeps its params yet reports no next page.
        Paging last = new Gson().fromJson("{\"nextParams\":{\"mediaNo\":\"5\"},\"last\":true}", Paging.class);
        assertEquals("5", last.getNextPageParams().get("mediaNo"));
        assertFalse(last.hasNextPage());
        last.reset();
        assertNull(last.getNextPageParams());
        last.initNext();
        assertTrue(last.hasNextPage());
    }
}
