/*
 * Connects the project-creation flow to a glossary over HTTP. checkParameter validates the
 * request, and longProcess relies on those checks when it reads the fields. longProcess builds and
 * opens a glossary descriptor from the URL, name and locale codes. It then rejects the descriptor
 * if a glossary already added shares its URL or symbolic name, or if its locales do not fit the
 * project's. On success it stores the descriptor as temporary registry data, pushes it into the
 * project creation dialog, and closes the connect dialog. The two services are injected through
 * the add/remove pair and read through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcConnectToTmgrServerAction extends AbstractWuiAction {
	/**
	 * Constants ending in VIEWABLE are loaded from Messages and thrown with the extra true flag;
	 * the others are fixed English texts thrown without it.
	 */
	protected static final String ALREADY_ADDED_GLOSSARIES_SHOULD_BE_SET = "alreadyAddedGlossaryIds should be set!";

	protected static final String ALREADY_ADDED_GLOSSARY_AT_CURRENT_LOCATION_VIEWABLE = Messages.getString(
			"PcConnectToTmgrServerAction.1");

	protected static final String ALREADY_ADDED_GLOSSARY_WITH_SAME_NAME_VIEWABLE = Messages.getString(
			"PcConnectToTmgrServerAction.2");

	protected static final String DIALOG_ID_SHOULD_BE_SET = "dialogId should be set!";

	protected static final String GLOSSARIY_URL_SHOULD_BE_SET_VIEWABLE = Messages.getString(
			"PcConnectToTmgrServerAction.4");

	protected static final String GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE = Messages.getString(
			"PcConnectToTmgrServerAction.5");

	/**
	 * Format strings; each %s receives the offending locale code as passed in the parameter.
	 */
	protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s).";

	protected static final String NON_MATCHING_SOURCE_LOCALE = "glossarySourceLocale doesn't match with projectSourceLocale.";

	protected static final String NON_MATCHING_TARGET_LOCALES = "glossaryTargetLocale doesn't match with projectTargetLocale.";

	protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid.";

	protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null.";

	protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";

	protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";

	/**
	 * Stays null until addGlossaryService is called, and becomes null again when the same service
	 * is removed.
	 */
	private GlossaryService _glossaryService;

	private final PcGlossaryWuiDataHandler _pcGlossaryWuiDataHandler = new PcGlossaryWuiDataHandler();

	private PcRegistryService _pcRegistryService;

	public Class<?> getParameterClass() {
		return PcConnectToTmgrServerParameter.class;
	}

	public PcGlossaryWuiDataHandler getPcGlossaryWuiDataHandler() {
		return _pcGlossaryWuiDataHandler;
	}

	/**
	 * Walks every already-added id, resolves it through the registry, and compares the new
	 * descriptor's URL first and its symbolic name second; both comparisons are exact
	 * String.equals. The first match throws, so an entry matching on both reports only the URL. An
	 * empty list passes without any lookup.
	 */
	private void checkNewAddedGlossary(GlossaryConnectionDescriptor descriptor, List<String> addedGlossaries) {
		for (String addedGlossary : addedGlossaries) {
			GlossaryConnectionDescriptor oldDesc = getPcRegistryService().getGlossaryDescriptor(addedGlossary);
			String url = oldDesc.getUrl();
			String newUrl = descriptor.getUrl();
			if (newUrl.equals(url)) {
				throw new ActionServiceException(String.format(ALREADY_ADDED_GLOSSARY_AT_CURRENT_LOCATION_VIEWABLE,
						url), true);
			}

			String glossaryName = oldDesc.getSymbolicName();

			String newGlossaryName = descriptor.getSymbolicName();
			if (newGlossaryName.equals(glossaryName)) {
				throw new ActionServiceException(String.format(ALREADY_ADDED_GLOSSARY_WITH_SAME_NAME_VIEWABLE,
						newGlossaryName), true);
			}
		}
	}

	/**
	 * Reports at most one problem through the holder and leaves it unset when the locales fit. The
	 * target locale is tested only when the source pair matches, so a glossary wrong on both
	 * counts yields NON_MATCHING_SOURCE_LOCALE.
	 */
	private void checkValidLocales(GlossaryConnectionDescriptor glossaryDesc, Locale sourceLocale,
			List<Locale> targetLocales, ObjectHolder<String> errorMessageHolder,
			ProjectLocalesChecker projectLocalesChecker) {
		if (!projectLocalesChecker.singlePairLocalesMatchCheck(sourceLocale,
				glossaryDesc.getSourceLocale())) {
			errorMessageHolder.setObject(NON_MATCHING_SOURCE_LOCALE);
		} else {
			if (!projectLocalesChecker.isLocaleContaintedInSupportedLocales(targetLocales,
					glossaryDesc.getTargetLocale())) {
				errorMessageHolder.setObject(NON_MATCHING_TARGET_LOCALES);
			}
		}
	}

	/**
	 * Getters and setters share the instance lock, so a read sees a service swapped in or out by
	 * add/remove.
	 */
	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	private synchronized PcRegistryService getPcRegistryService() {
		return _pcRegistryService;
	}

	/**
	 * Creates the HTTP descriptor with selected set to true, then opens it with the connect flag
	 * on and the caller's monitor. The method returns the descriptor from openDescriptor, not the
	 * one it created. A GlossaryServiceException is rewrapped with its localized message and the
	 * true flag.
	 */
	private GlossaryConnectionDescriptor provideDescriptor(PcConnectToTmgrServerParameter parameter,
			ProcessMonitor monitor) {
		String url = parameter.getUrl();
		String name = parameter.getName();
		Locale targetLocale = Locale.makeLocale(parameter.getGlossaryTargetLocale());
		Locale sourceLocale = Locale.makeLocale(parameter.getGlossarySourceLocale());
		boolean readOnly = parameter.isReadOnly();
		boolean selected = true;
		boolean useObfuscatedUrl = false;

		HttpGlossaryConnectionDescriptor createdDescriptor = getGlossaryService().createHttpGlossaryDescriptor(url,
				name, sourceLocale, targetLocale, readOnly, selected, useObfuscatedUrl);

		try {
			boolean connectInd = true;
			return getGlossaryService().openDescriptor(createdDescriptor,
					connectInd, monitor);
		} catch (GlossaryServiceException e) {
			throw new ActionServiceException(e.getLocalizedMessage(), e, true);
		}
	}

	/**
	 * Closes the connect dialog named by dialogId, which is not the project creation dialog that
	 * updatePcDialog changes.
	 */
	private void removeConnectDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		atomicCloseDialog(dialog, dialogId);
	}

	private synchronized void setGlossaryService(GlossaryService service) {
		_glossaryService = service;
	}

	private synchronized void setPcRegistryService(PcRegistryService service) {
		_pcRegistryService = service;
	}

	/**
	 * Sends the project creation dialog a glossary map with a single key and a single entry. For
	 * example, with project source en, project targets [de, fr] and glossary target de, the key is
	 * the pair (en, de). The map holds one GlossaryDialogData marked valid. The dialog id comes
	 * from the PROJECT_CREATION init data, and createState is called after the update.
	 */
	private void updatePcDialog(Locale sourceLocale, List<Locale> targetLocales,
			String glossaryId, GlossaryConnectionDescriptor glossaryDesc,
			ProjectLocalesChecker projectLocalesChecker) {
		Locale appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(targetLocales,
				glossaryDesc.getTargetLocale());
		AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new AbstractMap.SimpleEntry<>(sourceLocale,
				appropriateTargetLocale);
		boolean isValid = true;
		GlossaryDialogData glossaryData = new GlossaryDialogData(glossaryId, glossaryDesc, isValid);
		Map<AbstractMap.SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossary = Collections.singletonMap(
				localePairDirection, Collections.singletonList(glossaryData));

		PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setGlossaries(glossary);

		Map<String, Object> updateDialogMap = pcDialogBuilder.build();

		InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(
				FrequentDialog.PROJECT_CREATION);

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);

		createState(dialog);
	}

	protected void addGlossaryService(GlossaryService service) {
		setGlossaryService(service);
	}

	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistryService(service);
	}

	@Override
	protected void checkParameter(final Object parameter) throws ActionServiceException {
		PcConnectToTmgrServerParameter param = (PcConnectToTmgrServerParameter) parameter;
		if (StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(DIALOG_ID_SHOULD_BE_SET);
		}

		if (StringUtils.isEmpty(param.getUrl())) {
			throw new ActionServiceException(GLOSSARIY_URL_SHOULD_BE_SET_VIEWABLE, true);
		}

		if (StringUtils.isEmpty(param.getName())) {
			throw new ActionServiceException(GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE, true);
		}

		String glossaryTargetLocale = param.getGlossaryTargetLocale();
		if (!Locale.checkLocale(glossaryTargetLocale)) {
			throw new ActionServiceException(String.format(INVALID_LOCALE_CODE, glossaryTargetLocale));
		}

		String glossarySourceLocale = param.getGlossarySourceLocale();
		if (!Locale.checkLocale(glossarySourceLocale)) {
			throw new ActionServiceException(String.format(INVALID_LOCALE_CODE, glossarySourceLocale));
		}

		if (param.getAlreadyAddedGlossaryIds() == null) {
			throw new ActionServiceException(ALREADY_ADDED_GLOSSARIES_SHOULD_BE_SET);
		}

		String sourceLocaleCode = param.getProjectSourceLocale();
		// A null code is reported separately before checkLocale is asked about the format.
		if (sourceLocaleCode == null) {
			throw new ActionServiceException(PROJECT_SOURCE_LOCALE_NULL);
		}

		if (!Locale.checkLocale(sourceLocaleCode)) {
			String message = String.format(PROJECT_SOURCE_LOCALE_INVALID, sourceLocaleCode);
			throw new ActionServiceException(message);
		}

		// CollectionUtils.isEmpty treats both null and an empty list as missing, so the loop below
		// always has at least one code.
		if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
			throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
		}

		for (String locale : param.getProjectTargetLocales()) {
			if (!Locale.checkLocale(locale)) {
				String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
				throw new ActionServiceException(message);
			}
		}
	}

	/**
	 * The glossary connection is opened before the duplicate and locale checks, so an opened
	 * descriptor can still be rejected. Registry data is added only after every check passes. If
	 * any step throws, monitor.finished is not reached.
	 */
	@Override
	protected void longProcess(final ProgressActionData progressActionData)
			throws ActionServiceException {
		PcConnectToTmgrServerParameter parameter = (PcConnectToTmgrServerParameter) progressActionData.getActionParam();

		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

		notifyStart(progressActionData);

		GlossaryConnectionDescriptor descriptor = provideDescriptor(parameter, monitor);

		List<String> addedGlossaries = parameter.getAlreadyAddedGlossaryIds();

		checkNewAddedGlossary(descriptor, addedGlossaries);

		Locale projectSourceLocale = Locale.makeLocale(parameter.getProjectSourceLocale());

		List<Locale> projectTargetLocales = new ArrayList<>();

		// Codes were validated in checkParameter, so each converts to a Locale in list order.
		parameter.getProjectTargetLocales().forEach(
				localeCode -> projectTargetLocales.add(Locale.makeLocale(localeCode)));

		ObjectHolder<String> errorMessageHolder = new ObjectHolder<>();

		ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

		// The shared checker is reused by updatePcDialog to pick the matching target locale.
		checkValidLocales(descriptor, projectSourceLocale, projectTargetLocales, errorMessageHolder,
				projectLocalesChecker);

		if (errorMessageHolder.isNotNull()) {
			throw new ActionServiceException(errorMessageHolder.getObject());
		}

		// The id returned here identifies the glossary in the dialog data.
		String glossaryId = getPcRegistryService().addGlossaryTempData(descriptor);

		updatePcDialog(projectSourceLocale, projectTargetLocales, glossaryId, descriptor,
				projectLocalesChecker);

		removeConnectDialog(parameter.getDialogId());

		monitor.finished();
	}

	/**
	 * Clears the field only when the departing service equals the current one, so removing a stale
	 * instance leaves a newer service in place.
	 */
	protected void removeGlossaryService(GlossaryService service) {
		if (service.equals(getGlossaryService())) {
			setGlossaryService(null);
		}
	}

	protected void removePcRegistryService(PcRegistryService service) {
		if (service.equals(getPcRegistryService())) {
			setPcRegistryService(null);
		}
	}
}
