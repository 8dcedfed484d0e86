package com.vn.lorradex.app.objects;

/**
 * One drawer menu entry. The setters return this so that an entry can be built in one chain.
 */
public class MenuItem {
    private String title;
    private int icon;

    public String getTitle() {
        return title;
    }

    public MenuItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getIcon() {
        return icon;
    }

    public MenuItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }
}
