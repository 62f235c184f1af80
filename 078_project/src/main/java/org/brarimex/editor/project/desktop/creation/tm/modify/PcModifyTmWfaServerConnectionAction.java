/*
 * Replaces the connection settings of one translation memory already added in the project creation
 * dialog with a server connection built from a URL and an API key. checkParameter validates the
 * request first. longProcess then opens the new descriptor through the TmService and rejects it if
 * its locales do not fit the project or if it duplicates another added TM. If it passes, it stores
 * the descriptor in the PcRegistryService under the same id, refreshes the project creation dialog
 * and closes the modify dialog. Both services sit in fields that the add and remove methods set
 * and clear through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

import java.util.AbstractMap.SimpleEntry;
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
import org.brarimex.editor.project.desktop.creation.tm.TmPriority;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcModifyTmWfaServerConnectionAction extends AbstractWuiAction {

	/**
	 * The *_VIEWABLE templates are localized, formatted with a locale, name or location, and
	 * thrown with the true flag. checkParameter throws the plain constants without that flag, and
	 * formats only the locale-code template.
	 */
	protected static final String ALREADY_ADDED_LOCATION_VIEWABLE = Messages
			.getString("PcModifyTmWfaServerConnectionAction.4"); //$NON-NLS-1$

	protected static final String ALREADY_ADDED_NAME_VIEWABLE = Messages
			.getString("PcModifyTmWfaServerConnectionAction.1"); //$NON-NLS-1$

	protected static final String ALREADY_ADDED_TM_IDS_MUST_BE_SET = "alreadyAddedTmIds must be set!"; //$NON-NLS-1$

	protected static final String API_KEY_MUST_BE_SPECIFIED = "apiKey must be specified!"; //$NON-NLS-1$

	protected static final String URL_MUST_BE_SPECIFIED = "url must be specified!"; //$NON-NLS-1$

	protected static final String DIALOG_ID_MUST_BE_SET = "dialogId must be set!"; //$NON-NLS-1$

	protected static final String INVALID_LOCALE_CODE_MESSAGE = "Invalid locale code (%s)."; //$NON-NLS-1$

	protected static final String PRIORITY_MUST_BE_SET = "priority must be set!"; //$NON-NLS-1$

	protected static final String PROJECT_TARGET_LOCALE_S_MUST_BE_SET = "projectTargetLocales must be set!"; //$NON-NLS-1$

	protected static final String TM_ID_MUST_BE_SET = "tmId must be set!"; //$NON-NLS-1$

	protected static final String TM_NAME_MUST_BE_SET = "tmName must be set!"; //$NON-NLS-1$

	protected static final String UNMATCHED_SOURCE_LOCALE_VIEWABLE = Messages
			.getString("PcModifyTmWfaServerConnectionAction.2"); //$NON-NLS-1$

	protected static final String UNMATCHED_TARGET_LOCALE_VIEWABLE = Messages
			.getString("PcModifyTmWfaServerConnectionAction.3"); //$NON-NLS-1$

	protected static final String URL_MUST_BE_SET = "url must be set!"; //$NON-NLS-1$

	/**
	 * Read and written only through the synchronized accessors below, so a service set or cleared
	 * by another thread is visible to longProcess.
	 */
	private PcRegistryService _pcRegistryService;

	private TmService _tmService;

	@Override
	public Class<?> getParameterClass() {
		return PcModifyTmWfaServerConnectionParameter.class;
	}

	/**
	 * Compares descriptive locations with String.equals. It runs only after the locale pairs
	 * matched and the names differed, so equal locations clash only for TMs with the same locale
	 * pair.
	 */
	private boolean areConnectionStringsSame(TmConnectionDescriptor newDesc, TmConnectionDescriptor existingDesc) {
		String descriptiveLocation = existingDesc.getDescriptiveLocation();

		String newDescriptiveLocation = newDesc.getDescriptiveLocation();

		return newDescriptiveLocation.equals(descriptiveLocation);
	}

	/**
	 * Throws when the opened descriptor's source locale does not match the project source locale,
	 * or when its target locale is not among the project target locales. The source check runs
	 * first, so a TM that is wrong on both sides reports only the source.
	 */
	private void checkLocalesMatching(final PcModifyTmWfaServerConnectionParameter param,
			TmConnectionDescriptor descriptor, ProjectLocalesChecker projectLocalesChecker) {

		List<Locale> projectTargetLocales = provideTargetLocalesAsListOfLocales(param);

		Locale sourceLocale = descriptor.getSourceLocale();

		Locale targetLocale = descriptor.getTargetLocale();

		Locale projectSourceLocale = Locale.makeLocale(param.getProjectSourceLocale());

		if (!projectLocalesChecker.singlePairLocalesMatchCheck(projectSourceLocale, sourceLocale)) {
			throw new ActionServiceException(String.format(UNMATCHED_SOURCE_LOCALE_VIEWABLE, sourceLocale), true);
		}

		if (!projectLocalesChecker.isLocaleContaintedInSupportedLocales(projectTargetLocales, targetLocale)) {
			throw new ActionServiceException(String.format(UNMATCHED_TARGET_LOCALE_VIEWABLE, targetLocale), true);
		}
	}

	/**
	 * True only when both targets and both sources are equal. The sources are read only once the
	 * targets match.
	 */
	private boolean areLocalesSame(TmConnectionDescriptor newDesc, TmConnectionDescriptor existingDesc) {
		Locale targetLocale = existingDesc.getTargetLocale();

		Locale targetLocaleForNewTm = newDesc.getTargetLocale();

		boolean localesMatch = false;

		if (targetLocale.equals(targetLocaleForNewTm)) {
			Locale sourceLocale = existingDesc.getSourceLocale();

			Locale sourceLocaleForNewTm = newDesc.getSourceLocale();

			localesMatch = sourceLocale.equals(sourceLocaleForNewTm);
		}

		return localesMatch;
	}

	private boolean areNamesSame(TmConnectionDescriptor newDesc, TmConnectionDescriptor existingDesc) {
		String tmName = existingDesc.getSymbolicName();

		String newTmName = newDesc.getSymbolicName();

		return newTmName.equals(tmName);
	}

	/**
	 * Rejects newDesc only when it has the same locale pair as existingDesc and also the same
	 * symbolic name or the same descriptive location. The name check comes first, so a TM clashing
	 * on both reports the name. A TM named like an existing one but with a different target locale
	 * passes.
	 */
	private void checkIfSameTmAlreadyExists(TmConnectionDescriptor newDesc, TmConnectionDescriptor existingDesc) {
		boolean sameLocales = areLocalesSame(newDesc, existingDesc);

		if (sameLocales) {
			boolean sameNames = areNamesSame(newDesc, existingDesc);

			if (sameNames) {
				throw new ActionServiceException(String.format(ALREADY_ADDED_NAME_VIEWABLE,
						newDesc.getSymbolicName()), true);
			}

			boolean sameConnectionStrings = areConnectionStringsSame(newDesc, existingDesc);

			if (sameConnectionStrings) {
				throw new ActionServiceException(String.format(ALREADY_ADDED_LOCATION_VIEWABLE,
						newDesc.getDescriptiveLocation()), true);
			}
		}
	}

	/**
	 * Looks up each remaining id in the registry and compares its descriptor with the new one. The
	 * first clash throws, so later ids are not checked.
	 */
	private void checkNewAddedTm(TmConnectionDescriptor descriptor, List<String> alreadyAddedTmIds) {
		for (String addedTm : alreadyAddedTmIds) {
			TmConnectionDescriptor tm = getPcRegistryService().getTmDescriptor(addedTm);

			checkIfSameTmAlreadyExists(descriptor, tm);
		}
	}

	/**
	 * Closes the dialog named by the request's dialogId, which is separate from the project
	 * creation dialog that updatePcDialog refreshes.
	 */
	private void closeModifyDialog(String dialogId) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		atomicCloseDialog(dialog, dialogId);
	}

	private synchronized PcRegistryService getPcRegistryService() {
		return _pcRegistryService;
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	/**
	 * Builds a WFA descriptor and opens it with connecting enabled and the project's TM options
	 * item. Locales are passed as null; the checks that follow read source and target locales from
	 * the descriptor that openDescriptor returns. selected is always true. primary is true only
	 * when the priority string equals TmPriority.PRIMARY's value; any other priority gives a
	 * non-primary TM.
	 */
	private TmConnectionDescriptor provideDescriptor(final PcModifyTmWfaServerConnectionParameter param,
			ProcessMonitor monitor) {

		String symbolicName = param.getTmName();

		Locale sourceLocale = null;

		Locale targetLocale = null;

		boolean readOnly = param.isReadOnly();

		boolean selected = true;

		boolean primary = TmPriority.PRIMARY.getPriority().equals(param.getPriority());

		// WfaTmUrlHelper merges the URL and the API key into one connection string.
		String url = WfaTmUrlHelper.createConnectionString(param.getUrl(), param.getApiKey());

		WfaTmConnectionDescriptor descriptor = getTmService().createWfaTmDescriptor(url, symbolicName, sourceLocale,
				targetLocale, readOnly, selected, primary);

		try {
			boolean connectInd = true;

			TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext().getProjectManager()
					.getDefaultConfigurationItemHolder().getProjectConfigurationItem(TmOptionsConfigurationItem.class);

			return getTmService().openDescriptor(descriptor, connectInd, monitor,
					tmOptionsItem);
		} catch (TmServiceException e) {
			throw new ActionServiceException(e.getLocalizedMessage(), e, true);
		}
	}

	/**
	 * Converts each project target locale code with Locale.makeLocale and keeps their order.
	 * checkParameter has already validated every code.
	 */
	private List<Locale> provideTargetLocalesAsListOfLocales(final PcModifyTmWfaServerConnectionParameter param) {
		List<Locale> projectTargetLocales = new ArrayList<>();

		for (String string : param.getProjectTargetLocales()) {
			projectTargetLocales.add(Locale.makeLocale(string));
		}

		return projectTargetLocales;
	}

	private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
		_pcRegistryService = pcRegistryService;
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	/**
	 * Sends one TM entry to the project creation dialog, keyed by a source/target locale pair. It
	 * runs the same two checks as checkLocalesMatching. When both pass, the key uses the project
	 * source locale and the project target locale that matches the TM target. Otherwise the key
	 * keeps the TM's own locales, and TmDialogData gets isValid false.
	 */
	private void updatePcDialog(String sourceLocaleCode, List<String> targetLocaleCodes, String tmId,
			TmConnectionDescriptor tmDesc, ProjectLocalesChecker projectLocalesChecker) {
		Locale sourceLocale = Locale.makeLocale(sourceLocaleCode);

		List<Locale> targetLocales = new ArrayList<>();

		targetLocaleCodes.forEach(localeCode -> targetLocales.add(Locale.makeLocale(localeCode)));

		boolean isValid = projectLocalesChecker.singlePairLocalesMatchCheck(sourceLocale, tmDesc.getSourceLocale())
				&& projectLocalesChecker.isLocaleContaintedInSupportedLocales(targetLocales, tmDesc.getTargetLocale());

		Locale appropriateSourceLocale = tmDesc.getSourceLocale();

		Locale appropriateTargetLocale = tmDesc.getTargetLocale();

		if (isValid) {
			appropriateSourceLocale = sourceLocale;

			appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(targetLocales,
					tmDesc.getTargetLocale());
		}

		SimpleEntry<Locale, Locale> localePairDirection = new SimpleEntry<>(appropriateSourceLocale,
				appropriateTargetLocale);

		TmDialogData tmData = new TmDialogData(tmId, tmDesc, isValid);

		Map<SimpleEntry<Locale, Locale>, List<TmDialogData>> tm = Collections.singletonMap(localePairDirection,
				Collections.singletonList(tmData));

		PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setTms(tm);

		Map<String, Object> updateDialogMap = pcDialogBuilder.build();

		// The dialog id comes from the PROJECT_CREATION init data, not from the request parameter.
		InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROJECT_CREATION);

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);

		createState(dialog);
	}

	/**
	 * Registers a service. The matching remove method clears the field only when given a service
	 * equal to the one currently held.
	 */
	protected void addPcRegistryService(PcRegistryService service) {
		setPcRegistryService(service);
	}

	protected void addTmService(TmService service) {
		setTmService(service);
	}

	/**
	 * Checks run in this order, and the first failure throws: dialogId, a non-empty
	 * alreadyAddedTmIds list, tmId, priority, tmName, a valid source locale code, url, apiKey, a
	 * non-empty target list, then each target code.
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		PcModifyTmWfaServerConnectionParameter param = (PcModifyTmWfaServerConnectionParameter) parameter;

		if (StringUtils.isEmpty(param.getDialogId())) {
			throw new ActionServiceException(DIALOG_ID_MUST_BE_SET);
		}

		List<String> alreadyAddedTmIds = param.getAlreadyAddedTmIds();

		// An empty or null list is rejected. longProcess later removes tmId from this same list
		// and compares the new TM against the ids left.
		if (CollectionUtils.isEmpty(alreadyAddedTmIds)) {
			throw new ActionServiceException(ALREADY_ADDED_TM_IDS_MUST_BE_SET);
		}

		if (StringUtils.isEmpty(param.getTmId())) {
			throw new ActionServiceException(TM_ID_MUST_BE_SET);
		}

		if (StringUtils.isEmpty(param.getPriority())) {
			throw new ActionServiceException(PRIORITY_MUST_BE_SET);
		}

		if (StringUtils.isEmpty(param.getTmName())) {
			throw new ActionServiceException(TM_NAME_MUST_BE_SET);
		}

		String projectSourceLocale = param.getProjectSourceLocale();

		if (!Locale.checkLocale(projectSourceLocale)) {
			throw new ActionServiceException(String.format(INVALID_LOCALE_CODE_MESSAGE, projectSourceLocale));
		}

		if (StringUtils.isEmpty(param.getUrl())) {
			throw new ActionServiceException(URL_MUST_BE_SPECIFIED);
		}
		if (StringUtils.isEmpty(param.getApiKey())) {
			throw new ActionServiceException(API_KEY_MUST_BE_SPECIFIED);
		}

		List<String> projectTargetLocales = param.getProjectTargetLocales();

		if (CollectionUtils.isEmpty(projectTargetLocales)) {
			throw new ActionServiceException(PROJECT_TARGET_LOCALE_S_MUST_BE_SET);
		}

		for (String projectTargetLocale : projectTargetLocales) {
			if (!Locale.checkLocale(projectTargetLocale)) {
				throw new ActionServiceException(String.format(INVALID_LOCALE_CODE_MESSAGE, projectTargetLocale));
			}
		}
	}

	/**
	 * The new descriptor is opened and checked against the project locales and the other added TMs
	 * before the registry changes, so a rejected connection leaves the stored TM as it was. Any
	 * exception skips the dialog updates and monitor.finished().
	 */
	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		PcModifyTmWfaServerConnectionParameter param = (PcModifyTmWfaServerConnectionParameter) progressActionData
				.getActionParam();

		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

		notifyStart(progressActionData);

		TmConnectionDescriptor newDescriptor = provideDescriptor(param, monitor);

		ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

		checkLocalesMatching(param, newDescriptor, projectLocalesChecker);

		String tmId = param.getTmId();

		List<String> alreadyAddedTmIds = param.getAlreadyAddedTmIds();
		// Drops the TM being modified so it is not compared with itself. This changes the list
		// held by the parameter object; if tmId is absent, nothing is removed.
		alreadyAddedTmIds.remove(tmId);
		checkNewAddedTm(newDescriptor, alreadyAddedTmIds);

		// Replaces the registry entry for tmId with the opened descriptor, keeping the same id.
		getPcRegistryService().modifyTm(tmId, newDescriptor);

		updatePcDialog(param.getProjectSourceLocale(), param.getProjectTargetLocales(), tmId, newDescriptor,
				projectLocalesChecker);

		closeModifyDialog(param.getDialogId());

		monitor.finished();
	}

	protected void removePcRegistryService(PcRegistryService service) {
		if (service.equals(getPcRegistryService())) {
			setPcRegistryService(null);
		}
	}

	protected void removeTmService(TmService service) {
		if (service.equals(getTmService())) {
			setTmService(null);
		}
	}
}
