/*
 * Shared checks for actions that open a new TM connection. The two locale checks build a
 * ProjectLocalesChecker, and when a TM's source or target locale does not fit the project they
 * throw ActionServiceException with a localized message formatted with that locale's code.
 * connectToTmsIfNeeded calls the TM service only when its flag is set. setPrimaryIfTmIsFirstAdded
 * marks a descriptor primary when the configuration holds no TM yet.
 */
package org.brarimex.editor.tm.actions;

import java.util.Collection;
import java.util.List;

import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.foundation.locale.Locale;

/**
 * This abstract action represent basic action for open new Tm connection.
 * 
 */
public abstract class AbstractTmOpenAction extends AbstractTmAction {

	protected static final String TEST_MODE = "testMode";
	protected static final String TEST_SUCCESS = "testSuccess";

	/**
	 * Check that TM source locale matches the supported source locale.
	 * 
	 * @param supportedSourceLocale
	 * @param tmSourceLocale
	 * @throws ActionServiceException
	 *             if checking failed
	 */
	protected void checkSourceLocales(final Locale supportedSourceLocale, final Locale tmSourceLocale) {
		// A new checker is built on every call, so nothing is kept between checks.
		ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

		// The source must match as one locale pair; the error message reports the TM's locale
		// code, not the project's.
		boolean singlePairLocalesMatch = projectLocalesChecker.singlePairLocalesMatchCheck(supportedSourceLocale, tmSourceLocale);

		if (!singlePairLocalesMatch) {
			throw new ActionServiceException(String.format(Messages.getString("AbstractTmOpenAction.0"), tmSourceLocale.getCode()), true); //$NON-NLS-1$
		}
	}

	/**
	 * Check that target locale is contained in supported locales.
	 * 
	 * @param supportedTargetLocales
	 * @param tmTargetLocale
	 * @throws ActionServiceException
	 *             if checking failed
	 */
	protected void checkTargetLocales(final List<Locale> supportedTargetLocales, final Locale tmTargetLocale) {
		ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
		// The target check only asks whether the TM's locale is found among the project's
		// supported target locales.
		boolean localeContaintedInSupportedLocales = projectLocalesChecker.isLocaleContaintedInSupportedLocales(supportedTargetLocales, tmTargetLocale);

		if (!localeContaintedInSupportedLocales) {
			throw new ActionServiceException(String.format(Messages.getString("AbstractTmOpenAction.1"), tmTargetLocale.getCode()), true); //$NON-NLS-1$
		}
	}

	protected void connectToTmsIfNeeded(final TmProjectConfigurationItem tmConfigurationItem, final boolean connectToTms, final TmOptionsConfigurationItem tmOptionsConfigurationItem) {
		if (connectToTms) {
			// The call is skipped entirely when connectToTms is false; when made, null is passed
			// as the second argument.
			getTmService().connectToTms(tmConfigurationItem, null, tmOptionsConfigurationItem);
		}
	}

	protected void setPrimaryIfTmIsFirstAdded(final TmProjectConfigurationItem tmConfigurationItem, final TmConnectionDescriptor connectionDescriptor) {
		// This must run before the descriptor is added to the configuration, otherwise the
		// collection already holds it. Example: with zero descriptors (or a null collection) the
		// flag is set to true; with one existing descriptor it is left as it was, not set to
		// false.
		Collection<TmConnectionDescriptor> tmConnectionDescriptors = tmConfigurationItem.getTmConnectionDescriptors();
		if (tmConnectionDescriptors == null || tmConnectionDescriptors.isEmpty()) {
			connectionDescriptor.setPrimary(true);
		}
	}

}
