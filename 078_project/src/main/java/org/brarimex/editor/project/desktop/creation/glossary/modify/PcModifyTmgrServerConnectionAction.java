/*
 * Applies an edit to an HTTP glossary connection that is already registered for project creation.
 * checkParameter rejects requests that lack dialog and glossary ids, URL, name or valid locale
 * codes, and longProcess then reads those fields without checking them again. longProcess builds
 * and opens a new descriptor and rejects it if another already-added glossary has the same URL or
 * symbolic name. It then replaces the registry entry, puts the glossary into the project-creation
 * dialog and closes the connect dialog. Both services are injected and cleared through the add and
 * remove methods and read through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

import java.util.AbstractMap.SimpleEntry;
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
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.glossary.PcGlossaryWuiDataHandler;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcModifyTmgrServerConnectionAction extends AbstractWuiAction {

  /**
   * Messages ending in _VIEWABLE are loaded through Messages and thrown with the extra true
   * argument, while the plain literals are thrown without it.
   */
  protected static final String ALREADY_ADDED_GLOSSARIES_SHOULD_BE_SET = "alreadyAddedGlossaryIds should be set!";
  protected static final String ALREADY_ADDED_GLOSSARY_AT_CURRENT_LOCATION_VIEWABLE = Messages
    .getString("PcModifyTmgrServerConnectionAction.1");
  protected static final String ALREADY_ADDED_GLOSSARY_WITH_SAME_NAME_VIEWABLE = Messages
    .getString("PcModifyTmgrServerConnectionAction.2");
  protected static final String CURRENT_GLOSSARY_ID_SHOULD_BE_SET = "currentGlossaryId should be set!";
  protected static final String DIALOG_ID_SHOULD_BE_SET = "dialogId should be set!";
  protected static final String GLOSSARIY_URL_SHOULD_BE_SET_VIEWABLE = Messages
    .getString("PcModifyTmgrServerConnectionAction.4");
  protected static final String GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE = Messages
    .getString("PcModifyTmgrServerConnectionAction.5");
  protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s).";
  protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid.";
  protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null.";
  protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";
  protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";

  /**
   * Null until addGlossaryService runs. It is written only through the synchronized setter, so a
   * service swapped on another thread is seen by the synchronized getter.
   */
  private GlossaryService _glossaryService;
  /**
   * Created once per action instance and exposed through the getter; no method of this class uses
   * it.
   */
  private final PcGlossaryWuiDataHandler _pcGlossaryWuiDataHandler = new PcGlossaryWuiDataHandler();
  private PcRegistryService _pcRegistryService;

  /**
   * @see org.brarimex.editor.actions.commons.AbstractWuiAction#getParameterClass()
   */
  @Override
  public Class<?> getParameterClass() {
    return PcModifyTmgrServerConnectionParameter.class;
  }

  public PcGlossaryWuiDataHandler getPcGlossaryWuiDataHandler() {
    return _pcGlossaryWuiDataHandler;
  }

  /**
   * Checks each id in turn against its stored registry descriptor, and the URL comparison runs
   * before the name comparison, so a glossary matching on both reports the URL message. With ids
   * [a, b], where only b shares the new URL, a passes and the throw happens at b. An empty list
   * performs no checks.
   */
  private void checkNewAddedGlossary(GlossaryConnectionDescriptor descriptor,
    List<String> addedGlossaries) {
    for (String addedGlossary : addedGlossaries) {
      GlossaryConnectionDescriptor oldDesc = getPcRegistryService()
        .getGlossaryDescriptor(addedGlossary);

      String url = oldDesc.getUrl();
      String newUrl = descriptor.getUrl();
      if (newUrl.equals(url)) {
        throw new ActionServiceException(String.format(
          ALREADY_ADDED_GLOSSARY_AT_CURRENT_LOCATION_VIEWABLE, url), true);
      }

      String glossaryName = oldDesc.getSymbolicName();
      String newGlossaryName = descriptor.getSymbolicName();
      if (newGlossaryName.equals(glossaryName)) {
        throw new ActionServiceException(String.format(
          ALREADY_ADDED_GLOSSARY_WITH_SAME_NAME_VIEWABLE, newGlossaryName),
          true);
      }
    }
  }

  private synchronized GlossaryService getGlossaryService() {
    return _glossaryService;
  }

  private synchronized PcRegistryService getPcRegistryService() {
    return _pcRegistryService;
  }

  /**
   * Builds the replacement descriptor from the parameter's name, locales and read-only flag, with
   * selected always true. The stored descriptor for the current id is read and cast to the HTTP
   * type so its URL flag can be carried over.
   */
  private GlossaryConnectionDescriptor provideDescriptor(
    PcModifyTmgrServerConnectionParameter parameter, ProcessMonitor monitor) {
    String name = parameter.getName();
    Locale targetLocale = Locale.makeLocale(parameter.getGlossaryTargetLocale());
    Locale sourceLocale = Locale.makeLocale(parameter.getGlossarySourceLocale());
    boolean readOnly = parameter.isReadOnly();
    boolean selected = true;
    HttpGlossaryConnectionDescriptor oldDescriptor = (HttpGlossaryConnectionDescriptor) getPcRegistryService()
      .getGlossaryDescriptor(parameter.getCurrentGlossaryId());
    boolean useObfuscatedUrl = oldDescriptor.isUseObfuscatedUrl();
    // When the stored descriptor's flag is set, its stored URL is kept and the URL sent in the
    // parameter is ignored; otherwise the parameter's URL is used.
    String url = useObfuscatedUrl ? oldDescriptor.getUrl() : parameter.getUrl();

    HttpGlossaryConnectionDescriptor createdDescriptor = getGlossaryService()
      .createHttpGlossaryDescriptor(url, name, sourceLocale, targetLocale,
        readOnly, selected, useObfuscatedUrl);

    // The descriptor returned by openDescriptor, not createdDescriptor, is what callers receive. A
    // GlossaryServiceException is rethrown as an ActionServiceException that keeps its localized
    // message and cause and carries the true flag.
    try {
      boolean connectInd = true;
      return getGlossaryService()
        .openDescriptor(createdDescriptor, connectInd, monitor);
    } catch (GlossaryServiceException e) {
      throw new ActionServiceException(e.getLocalizedMessage(), e, true);
    }
  }

  /**
   * Closes the connect dialog named by the parameter's dialogId through atomicCloseDialog on the
   * holder's WuiDialog.
   */
  private void removeConnectDialog(String dialogId) {
    WuiDialog dialog = getWuiElementHolder()
      .getElement(WuiDialog.class);

    atomicCloseDialog(dialog, dialogId);
  }

  private synchronized void setGlossaryService(GlossaryService service) {
    _glossaryService = service;
  }

  private synchronized void setPcRegistryService(PcRegistryService service) {
    _pcRegistryService = service;
  }

  /**
   * Chooses the locale pair under which the glossary is listed in the project-creation dialog, and
   * whether it is marked valid for the project.
   */
  private void updatePcDialog(String sourceLocaleCode,
    List<String> targetLocaleCodes, String glossaryId,
    GlossaryConnectionDescriptor glossaryDesc) {
    Locale sourceLocale = Locale.makeLocale(sourceLocaleCode);

    List<Locale> targetLocales = new ArrayList<>();
    targetLocaleCodes
      .forEach(localeCode -> targetLocales.add(Locale.makeLocale(localeCode)));

    ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

    // Valid only when the glossary source matches the project source and the glossary target is
    // among the project targets; the second check is skipped if the first fails.
    boolean isValid = projectLocalesChecker.singlePairLocalesMatchCheck(
      sourceLocale, glossaryDesc.getSourceLocale())
      && projectLocalesChecker.isLocaleContaintedInSupportedLocales(
        targetLocales, glossaryDesc.getTargetLocale());

    // The default is the glossary's own pair. For example, project en-US with targets [de-DE,
    // fr-FR] and glossary en-US to de-DE is valid, so the pair becomes en-US plus whatever
    // findMatchingLocaleInSupportedLocales returns. A ja-JP source glossary keeps its own pair and
    // is passed on with isValid false.
    Locale appropriateSourceLocale = glossaryDesc.getSourceLocale();
    Locale appropriateTargetLocale = glossaryDesc.getTargetLocale();

    if (isValid) {
      appropriateSourceLocale = sourceLocale;
      appropriateTargetLocale = projectLocalesChecker
        .findMatchingLocaleInSupportedLocales(targetLocales,
          glossaryDesc.getTargetLocale());
    }

    SimpleEntry<Locale, Locale> localePairDirection = new SimpleEntry<>(
      appropriateSourceLocale, appropriateTargetLocale);
    GlossaryDialogData glossaryData = new GlossaryDialogData(glossaryId,
      glossaryDesc, isValid);

    // A single-entry map holding a single-element list, so this update carries only the modified
    // glossary.
    Map<SimpleEntry<Locale, Locale>,
      List<GlossaryDialogData>> glossary = Collections.singletonMap(
        localePairDirection, Collections.singletonList(glossaryData));

    PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder()
      .setGlossaries(glossary);

    Map<String, Object> updateDialogMap = pcDialogBuilder.build();

    // The dialog updated here is the project-creation dialog found through the init data, not the
    // connect dialog named by the parameter's dialogId.
    InitDialogData initDialogData = getInitDialogDataCollector()
      .getInitDialogData(FrequentDialog.PROJECT_CREATION);

    WuiDialog dialog = getWuiElementHolder()
      .getElement(WuiDialog.class);
    dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);

    createState(dialog);
  }

  /**
   * Service hooks: add stores the instance, and remove clears it only when it is the instance
   * currently held.
   */
  protected void addGlossaryService(GlossaryService service) {
    setGlossaryService(service);
  }

  protected void addPcRegistryService(PcRegistryService service) {
    setPcRegistryService(service);
  }

  /**
   * @see org.brarimex.editor.actions.commons.AbstractWuiAction#checkParameter(java.lang.Object)
   */
  @Override
  protected void checkParameter(Object parameter)
    throws ActionServiceException {
    // Checks run in order and the first failure throws, so only one problem is reported per
    // request.
    PcModifyTmgrServerConnectionParameter param = (PcModifyTmgrServerConnectionParameter) parameter;

    if (StringUtils.isEmpty(param.getDialogId())) {
      throw new ActionServiceException(DIALOG_ID_SHOULD_BE_SET);
    }

    if (StringUtils.isEmpty(param.getUrl())) {
      throw new ActionServiceException(GLOSSARIY_URL_SHOULD_BE_SET_VIEWABLE,
        true);
    }

    if (StringUtils.isEmpty(param.getName())) {
      throw new ActionServiceException(GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE,
        true);
    }

    // Glossary locale codes must pass Locale.checkLocale because provideDescriptor passes them
    // straight to Locale.makeLocale.
    String glossaryTargetLocale = param.getGlossaryTargetLocale();
    if (!Locale.checkLocale(glossaryTargetLocale)) {
      throw new ActionServiceException(
        String.format(INVALID_LOCALE_CODE, glossaryTargetLocale));
    }

    String glossarySourceLocale = param.getGlossarySourceLocale();
    if (!Locale.checkLocale(glossarySourceLocale)) {
      throw new ActionServiceException(
        String.format(INVALID_LOCALE_CODE, glossarySourceLocale));
    }

    // Must be non-empty; longProcess removes the current id from this list before the duplicate
    // checks.
    List<String> alreadyAddedGlossaryIds = param.getAlreadyAddedGlossaryIds();
    if (CollectionUtils.isEmpty(alreadyAddedGlossaryIds)) {
      throw new ActionServiceException(ALREADY_ADDED_GLOSSARIES_SHOULD_BE_SET);
    }

    if (StringUtils.isEmpty(param.getCurrentGlossaryId())) {
      throw new ActionServiceException(CURRENT_GLOSSARY_ID_SHOULD_BE_SET);
    }

    // Null gets its own message before checkLocale is applied, so a missing value and a malformed
    // value are reported differently.
    String sourceLocaleCode = param.getProjectSourceLocale();
    if (sourceLocaleCode == null) {
      throw new ActionServiceException(PROJECT_SOURCE_LOCALE_NULL);
    }

    if (!Locale.checkLocale(sourceLocaleCode)) {
      String message = String.format(PROJECT_SOURCE_LOCALE_INVALID,
        sourceLocaleCode);
      throw new ActionServiceException(message);
    }

    if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
      throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
    }

    // Each project target code is checked, and the first invalid one is named in the message.
    for (String locale : param.getProjectTargetLocales()) {
      if (!Locale.checkLocale(locale)) {
        String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
        throw new ActionServiceException(message);
      }
    }
  }

  /**
   * @see org.brarimex.editor.actions.commons.AbstractWuiAction#longProcess(org.brarimex.editor.actions.services.ProgressActionData)
   */
  @Override
  protected void longProcess(ProgressActionData progressActionData)
    throws ActionServiceException {
    // Order matters: the descriptor is opened first, duplicates are checked, the registry is
    // changed, and the dialogs are updated last. monitor.finished is reached only if no step
    // throws.
    PcModifyTmgrServerConnectionParameter parameter = (PcModifyTmgrServerConnectionParameter) progressActionData
      .getActionParam();
    ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
    notifyStart(progressActionData);

    // The connection is opened before the duplicate checks, so a server connection is attempted
    // even for an edit that is then rejected.
    GlossaryConnectionDescriptor descriptor = provideDescriptor(parameter,
      monitor);

    List<String> addedGlossaries = parameter.getAlreadyAddedGlossaryIds();
    String currentGlossaryId = parameter.getCurrentGlossaryId();
    // Removes the glossary being edited so it is not compared with its own old entry. List.remove
    // drops only the first occurrence and changes the parameter's list in place.
    addedGlossaries.remove(currentGlossaryId);
    checkNewAddedGlossary(descriptor, addedGlossaries);

    // The registry entry is replaced only after the duplicate checks have passed.
    getPcRegistryService().modifyGlossary(currentGlossaryId, descriptor);

    updatePcDialog(parameter.getProjectSourceLocale(),
      parameter.getProjectTargetLocales(), currentGlossaryId, descriptor);
    removeConnectDialog(parameter.getDialogId());

    monitor.finished();
  }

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
