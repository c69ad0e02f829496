/*
 * Fragment base that keeps its hidden or shown state across recreation. onSaveInstanceState stores
 * isHidden under a fixed key, and onCreateView reads it back and commits a hide or show
 * transaction for this fragment. onClick only consults ClickGuard.
 */
package com.zendetor.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendetor.tool.ClickGuard;

public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (ClickGuard.isRapidTap())
            return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("state_save_is_hidden");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreateView.
        outState.putBoolean("state_save_is_hidden", isHidden());
    }

}
