/*
 * Holds the size names added to image URLs for the media viewer; a landscape video shares the
 * image size and a portrait one asks for a narrower size.
 */
package com.naver.plug.moot.util;

/**
 * Image sizes the lounge's image server resizes to (the "type" of a resized URL).
 */
public class MootAccount {

    public static final String VIEWER_IMAGE = "w1280";
    public static final String VIEWER_VIDEO_LANDSCAPE = "w1280";
    public static final String VIEWER_VIDEO_PORTRAIT = "w720";
}
