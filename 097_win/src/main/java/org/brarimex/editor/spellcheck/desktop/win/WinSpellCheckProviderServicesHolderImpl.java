/*
 * Holds spell-check provider services through the inherited holder and hands them to callers
 * ordered by priority, with the shared sorter deciding the order.
 */
package org.brarimex.editor.spellcheck.desktop.win;

import java.util.List;

import org.brarimex.editor.osgi.AbstractServicesHolderService;
import org.brarimex.editor.spellcheck.services.SpellCheckProvider;
import org.brarimex.editor.spellcheck.services.SpellcheckProviderServicesHolder;
import org.brarimex.editor.spellcheck.services.sorter.SpellcheckServicesSorter;

public class WinSpellCheckProviderServicesHolderImpl
		extends AbstractServicesHolderService<SpellCheckProvider>
		implements SpellcheckProviderServicesHolder {

	@Override
	public List<SpellCheckProvider> getServicesSortedByPriority() {
		// Sorts again on every call instead of caching, so the ordering rule stays in
		// SpellcheckServicesSorter.
		return SpellcheckServicesSorter.sortServicesByPriority(getServices());
	}

}
