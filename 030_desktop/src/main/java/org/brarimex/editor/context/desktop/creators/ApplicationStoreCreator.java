/*
 * Contract for a component that creates the application settings store.
 */
package org.brarimex.editor.context.desktop.creators;

public interface ApplicationStoreCreator {
	
	void createApplicationStore();

}
