/*
 * Carries the InitDialogData for the segment filters dialog request; the controller validates it
 * in checkParam and copies it into the view model.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class LoadSegmentFiltersConfigurationDialogDataParameters extends AbstractXliffControllerParameters
{
    private InitDialogData _initDialogData;

    public InitDialogData getInitDialogData()
    {
        return _initDialogData;
    }

    public void setInitDialogData(InitDialogData initDialogData)
    {
        _initDialogData = initDialogData;
    }
}
