/*
 * Declares a store of glossary descriptors under generated string IDs. Descriptors are added for a
 * project name, listed as holders, fetched one by ID, or removed by ID, and the add and remove
 * calls return the IDs affected.
 */
package org.brarimex.editor.quicktools.grids;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.quicktools.services.model.GlossaryConnectionDescriptorHolder;

public interface GlossaryGridExchanger {

	Map<String, GlossaryConnectionDescriptorHolder> addGlossaries(
			List<GlossaryConnectionDescriptor> glossaries, String projectName);

	Map<String, GlossaryConnectionDescriptorHolder> getGlossaries();

	GlossaryConnectionDescriptor getGlossaryById(String id);

	List<String> removeGlossaries(List<String> glossaryIds);
}
