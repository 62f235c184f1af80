/*
 * Groups blacklist entries for the project creation dialog by project target locale. For each
 * parameter, the registry descriptor is fetched and its target locale is matched against the
 * project's target locales. A blacklist with no match is still listed, filed under its own target
 * locale and flagged as not valid, so the dialog can show it as unsupported. The read-only flag
 * from the parameter is written onto the fetched descriptor before it is wrapped. Entries within
 * each locale keep the input order, and empty input yields an empty map.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.project.desktop.creation.model.BlacklistDialogData;
import org.brarimex.editor.project.desktop.creation.ui.model.PcBlacklistDataParameter;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryServiceProvider;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.foundation.locale.Locale;

public class BlacklistsDialogDataProvider {

	public Map<Locale, List<BlacklistDialogData>> prepareLocaleValidatedBlacklistsDialogData(
			PcRegistryServiceProvider pcRegistryServiceProvider, List<Locale> projectTargetLocales,
			List<PcBlacklistDataParameter> blacklistsDataParameter) {

		Map<Locale, List<BlacklistDialogData>> blacklistsPerProjectTargetLocale = new HashMap<>();

		ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

		for (PcBlacklistDataParameter blacklist : blacklistsDataParameter) {

			String blacklistId = blacklist.getBlacklistId();
			// The registry service is fetched anew through the provider for every blacklist rather
			// than once per call.
			BlacklistConnectionDescriptor descriptor = pcRegistryServiceProvider.providePcRegistryService()
					.getBlacklistDescriptor(blacklistId);
			Locale blacklistTargetLocale = descriptor.getTargetLocale();

			Locale appropriateProjectTargetLocale = projectLocalesChecker
					.findMatchingLocaleInSupportedLocales(projectTargetLocales, blacklistTargetLocale);
			boolean supportedBlacklistLocale = appropriateProjectTargetLocale != null;
			// Falling back to the blacklist's own locale keeps the entry visible; the false flag
			// passed below marks it as unsupported.
			if (!supportedBlacklistLocale) {
				appropriateProjectTargetLocale = blacklistTargetLocale;
			}

			// This mutates the descriptor object returned by the registry, not a copy made here.
			descriptor.setReadOnly(blacklist.isReadOnly());
			addBlacklistPerTargetLocale(blacklistsPerProjectTargetLocale, descriptor, blacklistId,
					appropriateProjectTargetLocale, supportedBlacklistLocale);

		}

		return blacklistsPerProjectTargetLocale;
	}

	private void addBlacklistPerTargetLocale(Map<Locale, List<BlacklistDialogData>> blacklistsPerProjectTargetLocale,
			BlacklistConnectionDescriptor descriptor, String blacklistId, Locale projectTargetLocale,
			boolean validLocale) {
		// Creates the per-locale list on first use, so locales that receive no blacklist never
		// appear as keys.
		blacklistsPerProjectTargetLocale.computeIfAbsent(projectTargetLocale, k -> new ArrayList<>());
		BlacklistDialogData blacklistData = new BlacklistDialogData(blacklistId, descriptor, validLocale);
		blacklistsPerProjectTargetLocale.get(projectTargetLocale).add(blacklistData);
	}

}
