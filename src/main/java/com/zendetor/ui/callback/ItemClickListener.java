/*
 * Reports a tapped item's view and its position.
 */
package com.zendetor.ui.callback;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
