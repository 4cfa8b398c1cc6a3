/*
 * Enumerates four app stores as plain constants with no fields or behavior.
 */
package net.jalravan.ratingreminder.type;

public enum StoreType {
    GOOGLE_PLAYSTORE,
    AMAZON_STORE,
    KURIO_STORE,
    YANDEX_STORE
}
