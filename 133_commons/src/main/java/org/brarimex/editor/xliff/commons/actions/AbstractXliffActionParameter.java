/*
 * Base type for XLIFF action parameters; adds nothing to its progress-parameter superclass.
 */
package org.brarimex.editor.xliff.commons.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

@SuppressWarnings("serial")
public class AbstractXliffActionParameter extends AbstractProgressActionParameter {

}
