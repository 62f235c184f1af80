package org.brarimex.editor.tm.services;

/**
 * Marker type for a TM connection handle passed to a TmConnectorProcessor.
 */
public interface TmConnector {

}
