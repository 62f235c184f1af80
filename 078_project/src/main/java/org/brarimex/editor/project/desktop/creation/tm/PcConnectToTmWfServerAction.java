/*
 * Handles a request to connect a new TM on a server while a project is being created.
 * checkParameter validates the request fields. longProcess then opens the connection through the
 * TM service and rejects the result if its locales don't fit the project or if it repeats a TM
 * already added. It then stores the TM as temporary data in the registry service, pushes it into
 * the project-creation dialog and closes the connect dialog. The two services are bound and
 * cleared through the add/remove methods and read only through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.TmDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcConnectToTmWfServerAction extends AbstractWuiAction {

	/**
	 * Messages ending in _VIEWABLE come from Messages and are thrown with the flag true; the plain
	 * English ones here are thrown without that flag.
	 */
	protected static final String ADDED_TMS_SHOULD_BE_SET = "alreadyAddedTmIds should be set!";

	/**
	 * Formatted with the existing TM's descriptive location when a TM with the same locales and
	 * URL but a different name is already added.
	 */
	protected static final String ALREADY_ADDED_LOCATION_VIEWABLE = Messages
			.getString("PcConnectToTmWfServerAction.11");

	/**
	 * Formatted with the new TM's symbolic name when a TM with the same locales, URL and name is
	 * already added.
	 */
	protected static final String ALREADY_ADDED_NAME_VIEWABLE = Messages.getString("PcConnectToTmWfServerAction.5");

	protected static final String CLEANUP_PASSWORD_MUST_BE_SET_IF_USE_CLEANUP_PASSWORD_IS_CHECKED = "CleanupPassword must be set if useCleanupPassword is checked";

	protected static final String DIALOG_ID_IS_NULL = "dialogId is null";

	/**
	 * Filled with the rejected code, whether it is the source code or any one of the target codes.
	 */
	protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s).";

	protected static final String PRIORITY_IS_NULL = "priority is null";

	protected static final String TARGET_LOCALES_SHOULD_BE_SET = "projectTargetLocales should be set";

	protected static final String TM_NAME_NOT_SPECIFIED_VIEWABLE = Messages.getString("PcConnectToTmWfServerAction.1");

	/**
	 * Formatted with the TM's source locale when it does not match the project source locale.
	 */
	protected static final String UNMATCHED_SOURCE_LOCALE_VIEWABLE = Messages
			.getString("PcConnectToTmWfServerAction.9");

	/**
	 * Formatted with the TM's target locale when no project target locale accepts it.
	 */
	protected static final String UNMATCHED_TARGET_LOCALE_VIEWABLE = Messages
			.getString("PcConnectToTmWfServerAction.10");

	protected static final String URL_NOT_SPECIFIED_VIEWABLE = Messages.getString("PcConnectToTmWfServerAction.7");

	/**
	 * Looks up descriptors of already-added TMs by id and stores the new one; set and cleared by
	 * addPcRegistryService and removePcRegistryService.
	 */
	private PcRegistryService _pcRegistryService;

	/**
	 * Creates and opens the connection descriptor; set and cleared through addTmService and
	 * removeTmService.
	 */
	private TmService _tmService;

	/**
	 * Names the type that checkParameter and longProcess cast the incoming parameter to.
	 */
	@Override
	public Class<?> getParameterClass() {
		return PcConnectToTmWfServerParameter.class;
	}

	/**
	 * Throws when the locales do not match. The TM's source locale must match the
	 * project source, and its target locale must be among the project target locales.
	 */
	private void checkLocalesMatching(PcConnectToTmWfServerParameter param, TmConnectionDescriptor descriptor,
			ProjectLocalesChecker projectLocalesChecker) {

		List<Locale> projectTargetLocales = provideTargetLocalesAsListOfLocales(param);
		Locale sourceLocale = descriptor.getSourceLocale();
		Locale targetLocale = descriptor.getTargetLocale();

		Locale projectSourceLocale = Locale.makeLocale(param.getProjectSourceLocale());

		// The source side is a single-pair check, while the target side only needs the TM's target
		// to be accepted by one of the project's target locales.
		if (!projectLocalesChecker.singlePairLocalesMatchCheck(projectSourceLocale, sourceLocale)) {

			throw new ActionServiceException(String.format(UNMATCHED_SOURCE_LOCALE_VIEWABLE, sourceLocale), true);
		}
		if (!projectLocalesChecker.isLocaleContaintedInSupportedLocales(projectTargetLocales, targetLocale)) {

			throw new ActionServiceException(String.format(UNMATCHED_TARGET_LOCALE_VIEWABLE, targetLocale), true);
		}
	}

	/**
	 * Compares the new descriptor with each already-added TM fetched from the registry by id; an
	 * empty id list means no comparison and no error.
	 */
	private void checkNewAddedTm(TmConnectionDescriptor descriptor, List<String> addedTms) {
		for (String addedTm : addedTms) {
			TmConnectionDescriptor tm = getPcRegistryService().getTmDescriptor(addedTm);
			checkSimbolicNameAndUrl(descriptor, tm);
		}
	}

	/**
	 * Throws only when target locale, source locale and URL all equal those of the existing TM.
	 * For example, existing en→de at URL X named A against a new en→de at X named B gives the
	 * location message, and a new one also named A gives the name message. Any difference in
	 * locale or URL returns without error.
	 */
	private void checkSimbolicNameAndUrl(TmConnectionDescriptor newDesc, TmConnectionDescriptor existingDesc) {

		Locale targetLocale = existingDesc.getTargetLocale();
		Locale targetLocaleForNewTm = newDesc.getTargetLocale();

		boolean targetLocaleMatch = targetLocale.equals(targetLocaleForNewTm);

		if (targetLocaleMatch) {
			Locale sourceLocale = existingDesc.getSourceLocale();
			Locale sourceLocaleForNewTm = newDesc.getSourceLocale();

			if (sourceLocale.equals(sourceLocaleForNewTm)) {
				String url = existingDesc.getUrl();
				String newUrl = newDesc.getUrl();

				boolean isEquals = newUrl.equals(url);

				if (isEquals) {
					String tmName = existingDesc.getSymbolicName();
					String newTmName = newDesc.getSymbolicName();

					if (newTmName.equals(tmName)) {
						throw new ActionServiceException(String.format(ALREADY_ADDED_NAME_VIEWABLE, newTmName), true);
					} else {
						String descriptiveLocation = existingDesc.getDescriptiveLocation();
						throw new ActionServiceException(
								String.format(ALREADY_ADDED_LOCATION_VIEWABLE, descriptiveLocation), true);
					}
				}
			}
		}
	}

	/**
	 * Both service fields are read and written only through synchronized accessors, so a service
	 * bound or unbound on another thread is visible to the running action.
	 */
	private synchronized PcRegistryService getPcRegistryService() {
		return _pcRegistryService;
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	/**
	 * Builds a descriptor from the request and opens it with connect set to true, passing the
	 * process monitor and the project's TmOptionsConfigurationItem. The returned descriptor, not
	 * the one built here, is what the later checks read.
	 */
	private TmConnectionDescriptor provideDescriptor(PcConnectToTmWfServerParameter param, ProcessMonitor monitor) {
		String url = param.getUrl();
		String symbolicName = param.getTmName();
		// Locales start as null; the checks that follow read them from the descriptor that
		// openDescriptor returns.
		Locale sourceLocale = null;
		Locale targetLocale = null;
		boolean readOnly = param.isReadOnly();
		boolean selected = true;
		// Only a priority that parses to PRIMARY sets primary; any other value leaves it false.
		boolean primary = TmPriority.parse(param.getPriority()) == TmPriority.PRIMARY;
		boolean encryptConnection = param.isEncryptConnection();
		// The cleanup password is passed only when its flag is set; otherwise null is passed even
		// if a password was entered.
		String cleanupPassword = param.isUseCleanupPassword() ? param.getCleanupPassword() : null;
		boolean useObfuscatedUrl = false;

		GlTmConnectionDescriptor descriptor = getTmService().createGlTmDescriptor(url, symbolicName, sourceLocale,
				targetLocale, readOnly, selected, primary, encryptConnection, cleanupPassword, useObfuscatedUrl);
		try {
			boolean connectInd = true;
			TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext().getProjectManager()
					.getDefaultConfigurationItemHolder()
					.getProjectConfigurationItem(TmOptionsConfigurationItem.class);

			return getTmService().openDescriptor(descriptor, connectInd, monitor,
					tmOptionsItem);
		} catch (TmServiceException e) {
			// A connection failure becomes a user-viewable ActionServiceException carrying the
			// service's localized message and cause, which ends longProcess before anything is
			// registered.
			throw new ActionServiceException(e.getLocalizedMessage(), e, true);
		}
	}

	/**
	 * Converts each code in list order; an empty list gives an empty result.
	 */
	private List<Locale> provideTargetLocalesAsListOfLocales(PcConnectToTmWfServerParameter param) {
		List<Locale> projectTargetLocales = new ArrayList<Locale>();
		for (String string : param.getProjectTargetLocales()) {
			projectTargetLocales.add(Locale.makeLocale(string));
		}
		return projectTargetLocales;
	}

	private synchronized void setPcRegistryService(PcRegistryService registryService) {
		_pcRegistryService = registryService;
	}

	private synchronized void setTmService(TmService newService) {
		_tmService = newService;
	}

	/**
	 * Sends the project-creation dialog exactly one entry. Its key pairs the project source locale
	 * with the project target the checker matches to the TM's target. Its value is a one-item list
	 * holding the new TM id and descriptor, marked valid.
	 */
	private void updatePcDialog(String sourceLocaleCode, List<String> targetLocaleCodes, String tmId,
			TmConnectionDescriptor tmDesc, ProjectLocalesChecker projectLocalesChecker) {

		Locale projectSourceLocale = Locale.makeLocale(sourceLocaleCode);

		List<Locale> projectTargetLocales = new ArrayList<>();
		targetLocaleCodes.forEach(localeCode -> projectTargetLocales.add(Locale.makeLocale(localeCode)));

		Locale appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(projectTargetLocales,
				tmDesc.getTargetLocale());

		AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new AbstractMap.SimpleEntry<>(
				projectSourceLocale, appropriateTargetLocale);

		boolean isValid = true;

		TmDialogData tmData = new TmDialogData(tmId, tmDesc, isValid);

		Map<AbstractMap.SimpleEntry<Locale, Locale>, List<TmDialogData>> tm = Collections.singletonMap(
				localePairDirection, Collections.singletonList(tmData));

		PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setTms(tm);

		Map<String, Object> updateDialogMap = pcDialogBuilder.build();

		// The dialog updated here is found from the project-creation dialog's init data, not from
		// the connect dialog id carried by the request.
		InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROJECT_CREATION);

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);
		createState(dialog);
	}

	/**
	 * Binding hooks for the registry and TM services; they store the instance through the
	 * synchronized setters.
	 */
	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistryService(service);
	}

	protected void addTmService(TmService tmService) {
		setTmService(tmService);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		PcConnectToTmWfServerParameter param = (PcConnectToTmWfServerParameter) parameter;

		if (StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(DIALOG_ID_IS_NULL);
		}
		if (StringUtils.isEmpty(param.getUrl())) {
			throw new ActionServiceException(URL_NOT_SPECIFIED_VIEWABLE, true);
		}
		if (StringUtils.isEmpty(param.getTmName())) {
			throw new ActionServiceException(TM_NAME_NOT_SPECIFIED_VIEWABLE, true);
		}
		String projectSourceLocale = param.getProjectSourceLocale();
		if (!Locale.checkLocale(projectSourceLocale)) {
			throw new ActionServiceException(String.format(INVALID_LOCALE_CODE, projectSourceLocale));
		}
		List<String> projectTargetLocales = param.getProjectTargetLocales();

		if (CollectionUtils.isEmpty(projectTargetLocales)) {
			throw new ActionServiceException(TARGET_LOCALES_SHOULD_BE_SET);
		} else {
			for (String projectTargetLocale : projectTargetLocales) {
				if (!Locale.checkLocale(projectTargetLocale)) {
					throw new ActionServiceException(String.format(INVALID_LOCALE_CODE, projectTargetLocale));
				}
			}
		}
		if (StringUtils.isEmpty(param.getPriority())) {
			throw new ActionServiceException(PRIORITY_IS_NULL);
		}
		if (param.isUseCleanupPassword() && param.getCleanupPassword() == null) {
			throw new ActionServiceException(CLEANUP_PASSWORD_MUST_BE_SET_IF_USE_CLEANUP_PASSWORD_IS_CHECKED);
		}
		// An empty list of already-added ids is allowed; only null is rejected.
		if (param.getAlreadyAddedTmIds() == null) {
			throw new ActionServiceException(ADDED_TMS_SHOULD_BE_SET);
		}
	}

	/**
	 * Closes the dialog with the given id through atomicCloseDialog.
	 */
	protected void closeConnectDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		atomicCloseDialog(dialog, dialogId);
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		PcConnectToTmWfServerParameter parameter = (PcConnectToTmWfServerParameter) progressActionData.getActionParam();
		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);
		TmConnectionDescriptor descriptor = provideDescriptor(parameter, monitor);

		ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

		checkLocalesMatching(parameter, descriptor, projectLocalesChecker);

		checkNewAddedTm(descriptor, parameter.getAlreadyAddedTmIds());

		// The registry returns the id under which the new TM is kept as temporary data; the dialog
		// entry refers to this id.
		String tmId = getPcRegistryService().addTmTempData(descriptor);
		updatePcDialog(parameter.getProjectSourceLocale(), parameter.getProjectTargetLocales(), tmId, descriptor,
				projectLocalesChecker);
		// The connect dialog closes only after the creation dialog holds the new TM.
		closeConnectDialog(parameter.getDialogId());

		monitor.finished();
	}

	/**
	 * Clears the registry service only when the one being removed equals the one held; removing
	 * another instance leaves the field as it is.
	 */
	protected void removePcRegistryService(PcRegistryService service) {
		if (service.equals(getPcRegistryService())) {
			setPcRegistryService(null);
		}
	}

	/**
	 * Same rule for the TM service: only an equal instance is cleared.
	 */
	protected void removeTmService(TmService tmService) {
		if (getTmService().equals(tmService)) {
			setTmService(null);
		}
	}
}
