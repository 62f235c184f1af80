/*
 * Declares an editor toolbar sub-element. Buttons are added directly or under a parent menu
 * button, looked up by ActionButtonEditorEnum as plain or split descriptions, and updated through
 * button state descriptors. Segment open and close notifications and a refresh-needed flag, raised
 * by a no-argument setter, let callers mark the toolbar for refresh.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiSubElement;

public interface SingleEditorToolbar extends WuiSubElement {

    void addActionButton(ActionButtonEditorDescription actionButtonDescription);

    void addMenuActionButton(
        AbstractActionButtonDescription actionButtonDescription,
        ActionButtonEditorEnum parentActionButtonEnum);

    ActionButtonEditorDescription getActionButton(
        ActionButtonEditorEnum buttonEnum);

    ActionButtonSplitDescription getSplitActionButton(
        ActionButtonEditorEnum buttonEnum);

    boolean isRefreshNeeded();

    void segmentClosedNotification();

    void segmentOpenedNotification();

    /**
     * Takes any number of ButtonDescriptor values, including none, for the given button.
     */
    void setEditorToolbarButton(AbstractActionButtonEnum buttonEnum,
        ActionButtonStates.ButtonDescriptor... descriptors);

    void setRefreshNeeded();

}
