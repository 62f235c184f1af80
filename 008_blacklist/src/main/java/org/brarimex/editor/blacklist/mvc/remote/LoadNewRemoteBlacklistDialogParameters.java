package org.brarimex.editor.blacklist.mvc.remote;

import org.brarimex.editor.blacklist.mvc.AbstractLoadBlacklistDialogParameters;

/**
 * POJO class to handle the parameter data needed for the Load New Remote Blacklist Dialog functionality
 */

public class LoadNewRemoteBlacklistDialogParameters extends AbstractLoadBlacklistDialogParameters {

}
