package org.brarimex.editor.actions.commons;

import org.brarimex.editor.actions.services.ActionServiceHolderStartup;

/**
 * ServiceHolder which contains the services used by actions.
 */
public class ActionServiceHolderStartupImpl extends ActionServiceHolderImpl implements ActionServiceHolderStartup {
}
