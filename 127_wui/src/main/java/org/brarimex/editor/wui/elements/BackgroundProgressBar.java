/*
 * Contract for a WUI element whose progress-bar data is read and written per string ID.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiElement;

public interface BackgroundProgressBar extends WuiElement {

    public BackgroundProgressBarData getBackgroundProgressBarData(String ID);

    public void setBackgroundProgressBarData(
        String ID,
        BackgroundProgressBarData backgroundProgressBarData);

}
