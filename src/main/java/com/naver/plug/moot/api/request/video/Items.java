/*
 * Holds the VideoQuality value type: an id, a title and an enabled flag fixed at construction,
 * plus an optional pending key set afterward.
 */
package com.naver.plug.moot.api.request.video;

public class Items {

    public static class VideoQuality {

        String     id;
        String     title;
        boolean    enabled;
        String     pendingKey;

        public VideoQuality(String id, String title, boolean enabled) {
            this.id = id;
            this.title = title;
            this.enabled = enabled;
        }

        public void setPendingKey(String pendingKey) {
            this.pendingKey = pendingKey;
        }

        public String getId() {
            return id;
        }

        public String getPendingKey() {
            return pendingKey;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Returns the same value as getId.
         */
        public String getKey() {
            return id;
        }

        public boolean hasPendingKey() {
            // An empty string counts as no key, the same as null.
            return pendingKey != null && !pendingKey.isEmpty();
        }

    }


}
