/*
 * Declares two preparation steps for action buttons, one taking the single-editor toolbar and the
 * other the project toolbar.
 */
package org.brarimex.editor.wui.services;

import org.brarimex.editor.wui.elements.ProjectToolbar;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;

public interface ActionButtonCreatorService {

    public void prepareEditorButtons(SingleEditorToolbar singleEditorToolbar);

    public void prepareProjectButtons(ProjectToolbar projectToolbar);

}
