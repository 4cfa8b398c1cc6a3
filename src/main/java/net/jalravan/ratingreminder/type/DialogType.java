package net.jalravan.ratingreminder.type;

/**
 * BASIC_DIALOG shows the text layout, IMAGE_DIALOG the one with the screenshot.
 */
public enum DialogType {
    BASIC_DIALOG,
    IMAGE_DIALOG
}
