// Stand-in for SpaceOnLongClickListener: long clicks on the space navigation bar.
package com.luseen.spacenavigation;

public interface SpaceOnLongClickListener {

    void onCentreButtonLongClick();

    void onItemLongClick(int itemIndex, String itemName);
}
