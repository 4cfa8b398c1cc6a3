// Stand-in for SpaceItem: one button of the space navigation bar, its name and icon.
package com.luseen.spacenavigation;

public class SpaceItem {

    final String name;
    final int icon;

    public SpaceItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
