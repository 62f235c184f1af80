package org.brarimex.editor.tm.services;

/**
 * Supplies the TmConnectorProcessor in use.
 */
public interface TmConnectorProcessorProvider {

    TmConnectorProcessor getTmConnectorProcessor();
}
