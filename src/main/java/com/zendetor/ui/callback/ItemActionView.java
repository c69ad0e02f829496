/*
 * Notified after an item is added or removed.
 */
package com.zendetor.ui.callback;

public interface ItemActionView {
    void onItemAdd();
    void onItemRemove();
}
