/*
 * Holds the play-information response as nested objects: videos holds a list of Info entries. Each
 * entry pairs an EncodingOption with its source URL and a default flag. Only getters are offered,
 * so the fields are filled from the response and never set here.
 */
package com.naver.plug.moot.model.video;

import com.naver.plug.core.api.Response;

import java.util.List;

/**
 * The VOD server's play information of a video: one source per encoding option.
 */
public class VideoUrl extends Response {

    private Video videos;

    public Video getVideos() {
        return videos;
    }

    public static class Video {

        private List<Info> list;

        public List<Info> getList() {
            return list;
        }

        public static class Info {

            private EncodingOption encodingOption;
            private String source;
            private boolean isDefault;

            public EncodingOption getEncodingOption() {
                return encodingOption;
            }

            /** The playable URL; empty while this option is still encoding. */
            public String getSource() {
                return source;
            }

            public boolean isDefault() {
                return isDefault;
            }
        }

        /**
         * Describes one encoding of the video by its name and whether its encoding has finished.
         * It goes with the empty source that Info reports while encoding runs.
         */
        public static class EncodingOption {

            private String name;
            private boolean isEncodingComplete;

            public String getName() {
                return name;
            }

            public boolean isEncodingComplete() {
                return isEncodingComplete;
            }
        }
    }
}
