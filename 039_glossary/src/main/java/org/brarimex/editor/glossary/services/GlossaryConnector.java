package org.brarimex.editor.glossary.services;

/**
 * Marker type for connector handles passed to GlossaryConnectorProcessor.
 */
public interface GlossaryConnector {

	// Marker type for connector handles passed to GlossaryConnectorProcessor
}
