/*
 * Parameter type for ManageProjectGlossariesAction; it declares no fields of its own.
 */
package org.brarimex.editor.glossary.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class ManageProjectGlossariesParameter extends AbstractProgressActionParameter {
}
