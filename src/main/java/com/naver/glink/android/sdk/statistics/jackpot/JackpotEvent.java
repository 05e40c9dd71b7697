/*
 * Usage-log events, grouped into one enum per kind: each constant is an event, and its group's
 * getType gives the kind it is logged under, such as "click" for CLICK.TOOLBAR_CLOSE.
 */
package com.naver.glink.android.sdk.statistics.jackpot;

/**
 * An event of the plug-in's usage log: a click, a scene entered or something shown.
 */
public interface JackpotEvent {

    /**
     * Each enum constant's built-in name() satisfies this, so an event's name is its constant name
     * as written, such as MEDIA_IMAGE_LIST.
     */
    String name();

    String getType();

    enum CLICK implements JackpotEvent {
        TOOLBAR_CLOSE, TOOLBAR_COLLAPSE, TOOLBAR_CHANGE_CHANNEL, ARTICLE_DETAIL_COMMENT_TRANSLATION,
        ARTICLE_OTHERS_POST, MEDIA_IMAGE_LIST_POST, MEDIA_VIDEO_LIST_POST;

        @Override
        public String getType() {
            return "click";
        }
    }

    enum SCENE_ENTER implements JackpotEvent {
        POPUP_CHANNEL_CHANGE, MEDIA_IMAGE_LIST, MEDIA_VIDEO_LIST;

        @Override
        public String getType() {
            return "scene_enter";
        }
    }

    enum EXPOSURE implements JackpotEvent {
        EMPTY_SCENE_SDK_END;

        @Override
        public String getType() {
            return "exposure";
        }
    }
}
