/*
 * Empty abstract base adding no members to AbstractWuiController.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.actions.commons.AbstractWuiController;

public abstract class ProjEditAbstractController extends AbstractWuiController {
}
