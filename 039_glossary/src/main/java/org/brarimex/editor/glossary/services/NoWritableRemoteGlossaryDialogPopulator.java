/*
 * Builds the "modifyRemoteGlossaryOption" entry of a dialog content map from glossary connection
 * descriptors. Each descriptor becomes a name and value map in the available values. The option is
 * disabled and unselected when the collection is empty, and is never hidden.
 */
package org.brarimex.editor.glossary.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;

public class NoWritableRemoteGlossaryDialogPopulator {

	public void populateRemoteGlossaryData(Collection<?> modifyableDescriptors, Map<String, Object> content) {

		List<Object> remoteGlossaries = new ArrayList<>();

		String selectedRemoteGlossary = null;

		for (Object descriptor : modifyableDescriptors) {

			// Every element must be a GlossaryConnectionDescriptor; any other type throws
			// ClassCastException.
			GlossaryConnectionDescriptor glossaryDescriptor = (GlossaryConnectionDescriptor) descriptor;

			Map<String, Object> remoteGlossary = new HashMap<>();
			remoteGlossary.put("name", glossaryDescriptor.getSymbolicName()); //$NON-NLS-1$
			remoteGlossary.put("value", glossaryDescriptor.getGlossaryId()); //$NON-NLS-1$

			remoteGlossaries.add(remoteGlossary);

			// This is overwritten on each pass, so the default ends up as the glossary id of the
			// last descriptor iterated. It stays null when there are none.
			selectedRemoteGlossary = glossaryDescriptor.getGlossaryId();
		}

		boolean hasNoRemoteGlossary = modifyableDescriptors.isEmpty();

		Map<String, Object> modifyRemoteGlossaryOption = createModifyRemoteGlossaryOption(remoteGlossaries,
				selectedRemoteGlossary, hasNoRemoteGlossary);

		// This replaces any earlier entry under the same key in the content map.
		content.put("modifyRemoteGlossaryOption", modifyRemoteGlossaryOption); //$NON-NLS-1$
	}

	private Map<String, Object> createModifyRemoteGlossaryOption(List<Object> remoteGlossaries,
			String selectedRemoteGlossary, boolean hasNoRemoteGlossary) {
		Map<String, Object> modifyRemoteGlossaryOption = new HashMap<>();

		modifyRemoteGlossaryOption.put("disabled", hasNoRemoteGlossary); //$NON-NLS-1$

		modifyRemoteGlossaryOption.put("hidden", Boolean.FALSE); //$NON-NLS-1$

		modifyRemoteGlossaryOption.put("selected", !hasNoRemoteGlossary); //$NON-NLS-1$

		modifyRemoteGlossaryOption.put("availableValues", remoteGlossaries); //$NON-NLS-1$

		modifyRemoteGlossaryOption.put("defaultValue", selectedRemoteGlossary); //$NON-NLS-1$
		return modifyRemoteGlossaryOption;
	}
}
