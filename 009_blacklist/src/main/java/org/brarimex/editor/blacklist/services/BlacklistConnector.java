/*
 * Empty marker type serving as the opaque handle passed to BlacklistConnectorProcessor.
 */
package org.brarimex.editor.blacklist.services;

public interface BlacklistConnector {

}
