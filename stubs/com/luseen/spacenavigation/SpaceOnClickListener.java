// Stand-in for SpaceOnClickListener: clicks on the space navigation bar.
package com.luseen.spacenavigation;

public interface SpaceOnClickListener {

    void onCentreButtonClick();

    /** An item that was not selected was clicked and is now selected. */
    void onItemClick(int itemIndex, String itemName);

    /** The selected item was clicked again. */
    void onItemReselected(int itemIndex, String itemName);
}
