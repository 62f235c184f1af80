package org.brarimex.editor.wui.services;

// implementation should care about synchronization
public interface WuiElement {

    public String getElementName();

    // this method returns the state, we don't accept the fact that we have data
    // on server for the current given state
    public WuiState peekStateView();

    // if returns data it means that we have new state for which we have new
    // data, otherwise data are the same on server and can be ignored, also
    // performs synchronization on its state, some kind of poll ;)
    public WuiState readStateView();

}
