package com.zendetor.ui.callback;

/**
 * onToggle carries no state, while setItemChecked sets one position explicitly.
 */
public interface SwitchView {
    void onToggle();
    void setItemChecked(int position, boolean isChecked);
}
