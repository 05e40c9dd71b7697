/*
 * One page of media plus its paging state. The caller passes metadata's last ids to the next page
 * request and stops when isLast is set.
 */
package com.naver.plug.cafe.api.response;

import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a cafe's photos or videos; metadata tells where the next page starts.
 */
public class CafeRequestResult extends Response {
    public List<ArticleMedia> mediaList;
    public Paging metadata;

    public List<ArticleMedia> getMediaList() {
        // Never null: a missing list gives a new empty list on each call, so items added to that
        // list are not kept.
        return mediaList != null ? mediaList : new ArrayList<ArticleMedia>();
    }

    public static class Paging {
        public int lastArticleId;
        public int lastAttachId;
        public boolean isLast;
    }
}
