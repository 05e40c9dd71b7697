/*
 * Shared singleton that warms Glide's disk cache from a URL ahead of display and writes debug
 * lines about loads through the plug-in's Logger.
 */
package com.naver.plug.cafe.util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.naver.glink.android.sdk.SdkConfig;

/**
 * Loads images ahead of their screens (a lounge cover, a board's list) into Glide's cache, and logs what
 * the image loads are for.
 */
public class ImageLoader {
    /**
     * Created eagerly when the class loads. Every caller shares it and its logger.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final Logger log = Logger.getLogger(ImageLoader.class.getSimpleName());

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Fetches the image into the disk cache, so the screen that shows it finds it there. */
    public void load(String url) {
        // SOURCE keeps the downloaded original, not a resized copy, so any later size can be
        // decoded from the cache. preload() fetches without a target view.
        Glide.with(SdkConfig.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).preload();
    }

    /** Notes the board whose list is loading (0: every post of the lounge). */
    public void logBoard(int boardNo) {
        // Board 12 in lounge 3 logs "loading board 12 of lounge 3". The lounge comes from
        // SdkConfig at call time.
        log.debug("loading board %d of lounge %d", boardNo, SdkConfig.getLounge().getLoungeId());
    }

    /**
     * The message goes through the logger's formatting without arguments, so a '%' in it is logged
     * as is.
     */
    public void log(String message) {
        log.debug(message);
    }
}
