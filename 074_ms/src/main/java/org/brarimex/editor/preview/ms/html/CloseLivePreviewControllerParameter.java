/*
 * Empty parameter type that CloseLivePreviewController reports for its requests.
 */
package org.brarimex.editor.preview.ms.html;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class CloseLivePreviewControllerParameter
        extends AbstractWuiControllerParameter {

}
