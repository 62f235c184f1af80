/*
 * A progress-action parameter that adds no fields of its own.
 */
package org.brarimex.editor.quicktools.action;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PrepareQuickToolsElementsParameter extends AbstractProgressActionParameter {

}
