package com.zendetor.ui.callback;

/**
 * onRouteChosen tells the tapped route and whether it was chosen before; onWalkEnded tells that
 * the footprints' walk along the route has ended.
 */
public interface SwitchView {
    void onWalkEnded();
    void onRouteChosen(int route, boolean chosenBefore);
}
