/*
 * Parameter type for SimpleWuiAction; it adds nothing to the inherited progress action fields.
 */
package org.brarimex.editor.actions.commons;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class SimpleWuiActionParameter extends AbstractProgressActionParameter {
}
