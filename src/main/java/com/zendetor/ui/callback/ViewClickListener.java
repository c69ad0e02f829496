/*
 * Single callback that receives the clicked view.
 */
package com.zendetor.ui.callback;

import android.view.View;

public interface ViewClickListener {

    void onViewClick(View v);
}
