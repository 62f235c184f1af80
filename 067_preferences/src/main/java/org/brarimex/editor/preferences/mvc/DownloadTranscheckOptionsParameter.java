/*
 * Empty request data for the transcheck options download, and the handler reads nothing from it.
 */
package org.brarimex.editor.preferences.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class DownloadTranscheckOptionsParameter extends AbstractWuiControllerParameter {

    public DownloadTranscheckOptionsParameter() {
    }
}
