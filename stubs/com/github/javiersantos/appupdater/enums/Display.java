// Stand-in for AppUpdater's Display enum: where a found update would be shown.
package com.github.javiersantos.appupdater.enums;

public enum Display {
    DIALOG,
    NOTIFICATION
}
