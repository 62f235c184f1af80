package org.brarimex.editor.glossary.services;

/**
 * Gives access to a GlossaryConnectorProcessor.
 */
public interface GlossaryConnectorProcessorProvider {

	GlossaryConnectorProcessor getGlossaryConnectorProcessor();

}
