/*
 * Connects the project-creation wizard to a glossary served at a URL with an API key.
 * checkParameter validates the request; longProcess then opens the glossary through
 * GlossaryService. The opened glossary is rejected if it duplicates one already added, or if its
 * locales do not fit the project's. Otherwise it is stored as temporary data in PcRegistryService
 * and shown in the project-creation dialog, and the connect dialog is closed. The two services are
 * injected and removed through synchronized setters and read through synchronized getters, so they
 * stay null until added.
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
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcConnectToGlossaryAnywhereServerAction extends AbstractWuiAction {

  protected static final String ALREADY_ADDED_GLOSSARIES_SHOULD_BE_SET = "alreadyAddedGlossaryIds should be set!";

  /**
   * Constants named VIEWABLE come from Messages and are always thrown with a second argument of
   * true; the other constants are fixed English strings thrown without it.
   */
  protected static final String ALREADY_ADDED_GLOSSARY_SAME_URL_VIEWABLE = Messages.getString(
      "PcConnectToGlossaryAnywhereServerAction." + "0");

  protected static final String ALREADY_ADDED_GLOSSARY_WITH_SAME_NAME_VIEWABLE = Messages.getString(
      "PcConnectToGlossaryAnywhereServerAction." + "1");

  protected static final String DIALOG_ID_SHOULD_BE_SET = "dialogId should be set!";

  protected static final String GLOSSARY_API_KEY_SHOULD_BE_SET_VIEWABLE = Messages.getString(
      "PcConnectToGlossaryAnywhereServerAction." + "3");

  protected static final String GLOSSARY_URL_SHOULD_BE_SET_VIEWABLE = Messages.getString(
      "PcConnectToGlossaryAnywhereServerAction." + "4");

  protected static final String GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE = Messages.getString(
      "PcConnectToGlossaryAnywhereServerAction." + "2");

  /**
   * The %s placeholder receives the locale code that failed Locale.checkLocale.
   */
  protected static final String INVALID_GLOSSARY_SOURCE_LOCALE_CODE = "Invalid glossary's source locale code (%s).";

  protected static final String INVALID_GLOSSARY_TARGET_LOCALE_CODE = "Invalid glossary's target locale code (%s).";

  protected static final String NON_MATCHING_SOURCE_LOCALE = "glossarySourceLocale doesn't match with projectSourceLocale.";

  protected static final String NON_MATCHING_TARGET_LOCALES = "glossaryTargetLocale doesn't match with "
                                                              + "projectTargetLocale.";

  protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid.";

  protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null.";

  protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";

  protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";

  private GlossaryService _glossaryService;

  private final PcGlossaryWuiDataHandler _pcGlossaryWuiDataHandler = new PcGlossaryWuiDataHandler();

  private PcRegistryService _pcRegistryService;

  @Override
  public Class<?> getParameterClass() {
    return PcConnectToGlossaryAnywhereServerParameter.class;
  }

  public PcGlossaryWuiDataHandler getPcGlossaryWuiDataHandler() {
    return _pcGlossaryWuiDataHandler;
  }

  /**
   * Compares the new descriptor only with registry entries that are
   * WfaGlossaryConnectionDescriptor instances. It checks the URL first, then the symbolic name,
   * and throws on the first match. An empty id list passes without any lookup.
   */
  private void checkNewAddedGlossary(GlossaryConnectionDescriptor descriptor, List<String> addedGlossaries) {
    for (final String addedGlossary : addedGlossaries) {
      final GlossaryConnectionDescriptor oldDesc = getPcRegistryService().getGlossaryDescriptor(addedGlossary);
      if (oldDesc instanceof WfaGlossaryConnectionDescriptor) {
        final String oldUrl = oldDesc.getUrl();
        final String newUrl = descriptor.getUrl();
        if (newUrl.equals(oldUrl)) { throw new ActionServiceException(String
            .format(ALREADY_ADDED_GLOSSARY_SAME_URL_VIEWABLE, oldUrl), true); }

        final String oldGlossaryName = oldDesc.getSymbolicName();
        final String newGlossaryName = descriptor.getSymbolicName();
        if (newGlossaryName.equals(oldGlossaryName)) { throw new ActionServiceException(String.format(
            ALREADY_ADDED_GLOSSARY_WITH_SAME_NAME_VIEWABLE, newGlossaryName), true); }
      }
    }
  }

  /**
   * Writes at most one message into the holder, and a source mismatch takes precedence over a
   * target mismatch. When both checks pass, the holder stays empty, which the caller reads as
   * success.
   */
  private void checkValidLocales(GlossaryConnectionDescriptor glossaryDesc, Locale sourceLocale,
      List<Locale> targetLocales, ObjectHolder<String> errorMessageHolder, ProjectLocalesChecker projectLocalesChecker) {
    if (!projectLocalesChecker.singlePairLocalesMatchCheck(sourceLocale, glossaryDesc.getSourceLocale())) {
      errorMessageHolder.setObject(NON_MATCHING_SOURCE_LOCALE);
    } else if (!projectLocalesChecker.isLocaleContaintedInSupportedLocales(targetLocales,
        glossaryDesc.getTargetLocale())) {
      errorMessageHolder.setObject(NON_MATCHING_TARGET_LOCALES);
    }
  }

  private synchronized GlossaryService getGlossaryService() {
    return _glossaryService;
  }

  private synchronized PcRegistryService getPcRegistryService() {
    return _pcRegistryService;
  }

  /**
   * The glossary is opened before the duplicate and locale checks, and it is added to the registry
   * only after both pass. A rejected glossary therefore leaves no temporary registry entry and
   * leaves both dialogs untouched.
   */
  private void proceedGlossaryConnect(PcConnectToGlossaryAnywhereServerParameter param, ProcessMonitor monitor) {
    final GlossaryConnectionDescriptor descriptor = provideDescriptor(param, monitor);

    final List<String> addedGlossaries = param.getAlreadyAddedGlossaryIds();

    checkNewAddedGlossary(descriptor, addedGlossaries);

    // makeLocale relies on these codes having already passed Locale.checkLocale in checkParameter.
    final Locale projectSourceLocale = Locale.makeLocale(param.getProjectSourceLocale());

    final List<Locale> projectTargetLocales = new ArrayList<>();
    param.getProjectTargetLocales()
        .forEach(localeCode -> projectTargetLocales.add(Locale.makeLocale((localeCode))));
    final ObjectHolder<String> errorMessageHolder = new ObjectHolder<>();
    final ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
    checkValidLocales(descriptor, projectSourceLocale, projectTargetLocales, errorMessageHolder,
        projectLocalesChecker);

    // Unlike the duplicate errors, this one is thrown without the true flag.
    if (errorMessageHolder.isNotNull()) { throw new ActionServiceException(errorMessageHolder.getObject()); }

    // The id returned here becomes the key for the glossary's dialog row; later duplicate checks
    // look entries up by such ids.
    final String glossaryId = getPcRegistryService().addGlossaryTempData(descriptor);

    updatePcDialog(projectSourceLocale, projectTargetLocales, glossaryId, descriptor, projectLocalesChecker);

    removeConnectDialog(param.getDialogId());
  }

  /**
   * Combines URL and API key into one connection string, creates an active descriptor and opens it
   * with connect set to true. The caller uses the descriptor returned by openDescriptor, not
   * createdDescriptor. A GlossaryServiceException is rethrown as ActionServiceException, keeping
   * its localized message and cause and passing true.
   */
  private GlossaryConnectionDescriptor provideDescriptor(PcConnectToGlossaryAnywhereServerParameter param,
      ProcessMonitor monitor) {
    final String name = param.getName();
    final Locale sourceLocale = Locale.makeLocale(param.getGlossarySourceLocale());
    final Locale targetLocale = Locale.makeLocale(param.getGlossaryTargetLocale());
    final boolean readOnly = param.isReadOnly();
    final boolean active = true;
    final String url = WfaGlossaryUrlHelper.createConnectionString(param.getUrl(), param.getApiKey());
    final WfaGlossaryConnectionDescriptor createdDescriptor = getGlossaryService().createWfaGlossaryDescriptor(url,
        name, sourceLocale, targetLocale, readOnly, active);
    try {
      final boolean connectInd = true;
      return getGlossaryService().openDescriptor(createdDescriptor,
          connectInd, monitor);
    } catch (GlossaryServiceException e) {
      throw new ActionServiceException(e.getLocalizedMessage(), e, true);
    }
  }

  /**
   * The closed dialog is the connect dialog named by the parameter, not the project-creation
   * dialog that updatePcDialog refreshes.
   */
  private void removeConnectDialog(String dialogId) {
    final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    atomicCloseDialog(dialog, dialogId);
  }

  private synchronized void setGlossaryService(GlossaryService service) {
    _glossaryService = service;
  }

  private synchronized void setPcRegistryService(PcRegistryService service) {
    _pcRegistryService = service;

  }

  /**
   * Builds a one-entry map whose key is the project source paired with the project target that
   * findMatchingLocaleInSupportedLocales picks for the glossary's target. For example, source en,
   * project targets de and fr, and a glossary target matched to fr give key (en, fr) mapped to a
   * one-element list. The update goes to the PROJECT_CREATION dialog's id, and createState then
   * runs on the updated dialog.
   */
  private void updatePcDialog(Locale sourceLocale, List<Locale> targetLocales, final String glossaryId,
      GlossaryConnectionDescriptor glossaryDesc, ProjectLocalesChecker projectLocalesChecker) {
    final Locale appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(targetLocales,
        glossaryDesc.getTargetLocale());
    final AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new AbstractMap.SimpleEntry<>(sourceLocale,
        appropriateTargetLocale);

    // Marked valid because the locale check has already passed in proceedGlossaryConnect.
    final boolean isValid = true;
    final GlossaryDialogData glossaryData = new GlossaryDialogData(glossaryId, glossaryDesc, isValid);
    final Map<AbstractMap.SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossary = Collections
        .singletonMap(localePairDirection, Collections.singletonList(glossaryData));
    final Map<String, Object> updateDialogMap = new PcDialogDataBuilder().setGlossaries(glossary)
        .build();

    final InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROJECT_CREATION);

    final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);

    createState(dialog);
  }

  /**
   * Injection hooks; each stores the service through the synchronized setter.
   */
  protected void addGlossaryService(GlossaryService service) {
    setGlossaryService(service);
  }

  protected void addPcRegistryService(PcRegistryService service) {
    setPcRegistryService(service);
  }

  /**
   * Checks run in a fixed order and stop at the first failure. Only the name, API key and URL
   * errors use the VIEWABLE messages with true. StringUtils.isEmpty rejects null and "", but
   * whitespace-only text passes.
   */
  @Override
  protected void checkParameter(Object parameter) throws ActionServiceException {
    final PcConnectToGlossaryAnywhereServerParameter param = (PcConnectToGlossaryAnywhereServerParameter) parameter;

    if (StringUtils.isEmpty(param.getDialogId())) { throw new ActionServiceException(DIALOG_ID_SHOULD_BE_SET); }

    if (StringUtils.isEmpty(param.getName())) { throw new ActionServiceException(GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE,
        true); }

    if (StringUtils.isEmpty(param.getApiKey())) { throw new ActionServiceException(GLOSSARY_API_KEY_SHOULD_BE_SET_VIEWABLE,
        true); }

    if (StringUtils.isEmpty(param.getUrl())) { throw new ActionServiceException(GLOSSARY_URL_SHOULD_BE_SET_VIEWABLE,
        true); }

    final String glossarySourceLocale = param.getGlossarySourceLocale();
    if (!Locale.checkLocale(glossarySourceLocale)) { throw new ActionServiceException(String.format(
        INVALID_GLOSSARY_SOURCE_LOCALE_CODE, glossarySourceLocale)); }

    final String glossaryTargetLocale = param.getGlossaryTargetLocale();
    if (!Locale.checkLocale(glossaryTargetLocale)) { throw new ActionServiceException(String.format(
        INVALID_GLOSSARY_TARGET_LOCALE_CODE, glossaryTargetLocale)); }

    // A null list is rejected, but an empty list is accepted and simply skips the duplicate check.
    if (param.getAlreadyAddedGlossaryIds() == null) { throw new ActionServiceException(
        ALREADY_ADDED_GLOSSARIES_SHOULD_BE_SET); }

    final String sourceLocaleCode = param.getProjectSourceLocale();
    if (sourceLocaleCode == null) { throw new ActionServiceException(PROJECT_SOURCE_LOCALE_NULL); }

    if (!Locale.checkLocale(sourceLocaleCode)) {
      final String message = String.format(PROJECT_SOURCE_LOCALE_INVALID, sourceLocaleCode);
      throw new ActionServiceException(message);
    }

    // CollectionUtils.isEmpty rejects both null and an empty list; each element is then validated,
    // and the first bad code is reported.
    if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
      throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
    }

    for (final String locale : param.getProjectTargetLocales()) {
      if (!Locale.checkLocale(locale)) {
        final String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
        throw new ActionServiceException(message);
      }
    }
  }

  /**
   * notifyStart runs before any work. monitor.finished is reached only when proceedGlossaryConnect
   * returns normally, so any ActionServiceException propagates without it.
   */
  @Override
  protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
    final PcConnectToGlossaryAnywhereServerParameter param = (PcConnectToGlossaryAnywhereServerParameter) progressActionData.getActionParam();
    final ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

    notifyStart(progressActionData);
    proceedGlossaryConnect(param, monitor);
    monitor.finished();
  }

  /**
   * Clears the field only when the service being removed equals the current one, so removing an
   * older instance does not drop a newer one.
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
