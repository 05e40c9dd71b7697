/*
 * Ties each tab type to the Menu.Type its media list is built for. For example, PHOTOS maps to
 * IMAGES.
 */
package com.naver.plug.ui.media.tabs;

import com.naver.plug.cafe.model.Menu;

/**
 * The all-media tab's two lists.
 */
public class MediaTab {

    public enum Type {
        PHOTOS(Menu.Type.IMAGES),
        VIDEOS(Menu.Type.VIDEOS);

        public final Menu.Type menuType;

        Type(Menu.Type menuType) {
            this.menuType = menuType;
        }

        /** The list's menu; its name comes from the cafe's menus once they are loaded. */
        public Menu toMenu() {
            // Returns a new Menu on every call, carrying only the type and no name.
            return new Menu(-1, null, menuType);
        }
    }
}
