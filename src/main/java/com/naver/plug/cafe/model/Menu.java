/*
 * A menu entry with an id, a display name and a kind; lounge boards are also wrapped as BOARD
 * menus. The id and kind are fixed at construction, while the name can be replaced. It is
 * Serializable, so every field must stay serializable.
 */
package com.naver.plug.cafe.model;

import java.io.Serializable;

/**
 * A cafe menu: a board, or the all-photos and all-videos lists.
 */
public class Menu implements Serializable {

    public enum Type {
        BOARD, IMAGES, VIDEOS
    }

    private int menuId;
    private String menuName;
    private Type type;

    public Menu(int menuId, String menuName, Type type) {
        this.menuId = menuId;
        this.menuName = menuName;
        this.type = type;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public Type getType() {
        return type;
    }
}
