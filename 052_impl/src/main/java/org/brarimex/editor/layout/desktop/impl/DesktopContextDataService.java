/*
 * Supplies context data for the desktop application; the submission ID is always null, whatever
 * user context is passed.
 */
package org.brarimex.editor.layout.desktop.impl;

import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.layout.services.ContextDataService;

public class DesktopContextDataService implements ContextDataService {

    @Override
    public String getSubmissionId(UserContext uctx) {
        return null;
    }
}
