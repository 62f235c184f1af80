/*
 * Holds two long counts of translation units, total and shown, each with a getter and setter.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiElement;

public interface TmAdminStatusBar extends WuiElement {

    long getShownTuCount();

    long getTotalTuCount();

    void setShownTuCount(long shownTuCount);

    void setTotalTuCount(long totalTuCount);
}
