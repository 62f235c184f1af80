/*
 * Adds no fields or methods; any state comes from its base class.
 */
package org.brarimex.editor.update.actions.parameters;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class AutomaticUpdateApplicationActionParameter extends AbstractProgressActionParameter {
}
