/*
 * Supplies the BlacklistConnectorProcessor that callers use for connector operations.
 */
package org.brarimex.editor.blacklist.services;

public interface BlacklistConnectorProcessorProvider {

	BlacklistConnectorProcessor getBlacklistConnectorProcessor();
}
