/*
 * Supplies spellcheck provider services, kept by the inherited services holder, as a list ordered
 * by priority; the only behaviour added here is that sorting step.
 */
package org.brarimex.editor.spellcheck.desktop.osx;

import java.util.List;

import org.brarimex.editor.osgi.AbstractServicesHolderService;
import org.brarimex.editor.spellcheck.services.SpellCheckProvider;
import org.brarimex.editor.spellcheck.services.SpellcheckProviderServicesHolder;
import org.brarimex.editor.spellcheck.services.sorter.SpellcheckServicesSorter;

public class OsxSpellCheckProviderServicesHolderImpl extends
		AbstractServicesHolderService<SpellCheckProvider> implements SpellcheckProviderServicesHolder {

	@Override
	public List<SpellCheckProvider> getServicesSortedByPriority() {
		// Sorting goes to the shared sorter and is redone on every call, not cached.
		return SpellcheckServicesSorter.sortServicesByPriority(getServices());
	}
}
