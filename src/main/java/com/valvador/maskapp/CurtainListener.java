/*
 * Callbacks fired when a MaskViewHandler's mask is shown or hidden.
 */
package com.valvador.maskapp;

public interface CurtainListener {
    void onMaskShown(MaskViewHandler curtain);
    void onMaskHidden(MaskViewHandler curtain);
}
