/*
 * Holds InitDialogData per FrequentDialog: addDialogInfo registers data and may throw, and
 * getInitDialogData reads the data back.
 */
package org.brarimex.editor.wui.services;

import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public interface InitDialogDataCollector {

    public void addDialogInfo(FrequentDialog frequentDialog, InitDialogData initDialogData) throws InitDialogDataCollectorException;

    public InitDialogData getInitDialogData(FrequentDialog frequentDialog);

}
