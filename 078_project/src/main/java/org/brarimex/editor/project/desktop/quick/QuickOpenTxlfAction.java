/*
 * Runs the quick-open action for txlf files: it takes paths from the parameter or from a
 * multi-select native file dialog, keeps each existing file with a txlf extension, and has the
 * validation service check them as XLIFF. Each kept file is opened uninitialized to read its
 * source and target locales, and the files are grouped by source locale. If more than one source
 * locale turns up, an error dialog lists the groups. Otherwise a QuickOpenTxlfSequencer is started
 * with the single group and the currently opened project. The three services arrive through add
 * and remove methods and are read through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.quick;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.validation.XliffFileValidationService;
import org.brarimex.editor.xliff.services.validation.XliffValidationError;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuickOpenTxlfAction extends AbstractWuiAction {
   private static final String DIFF_SOURCE_LOCALES_VIEWABLE = Messages.getString("QuickOpenTxlfAction.10");
   private static final String FILES_WITH_SOURCE_LOCALE_VIEWABLE = Messages.getString("QuickOpenTxlfAction.11");
   private static final Logger LOG = LoggerFactory.getLogger(QuickOpenTxlfAction.class);
   
   /**
    * Only txlf is offered in the dialog filter, and the same one-element list is passed twice to
    * ConfigUtils.setSupportedExtensions.
    */
   private static final List<String> SUPPORTED_EXTENSIONS = Arrays.asList(new String[]{"txlf"});
   private static final String VALIDATING_FILES_VIEWABLE = Messages.getString("QuickOpenTxlfAction.9");

   /**
    * Plain, non-localized messages, unlike the _VIEWABLE texts that are read from Messages.
    */
   protected static final String EMPTY_FILE_PATHS_PARAMETER = "Empty filePaths parameter";
   protected static final String FILES_TO_ADD_ARE_INVALID_VIEWABLE = Messages.getString("QuickOpenTxlfAction.2");
   protected static final String NATIVE_DIALOG_CANCELED = "Either adding files was canceled or no file was selected.";
   protected static final String ONLY_TXLF_FILES_ARE_SUPPORTED_VIEWABLE = Messages.getString("QuickOpenTxlfAction.1");

   private XliffFileOpenerService _fileOpenerService;

   private NativeFileDialogService _nativeFileDialogService;

   /**
    * Opens a multi-select dialog that starts in the remembered source path. When the first
    * returned path is non-empty, it stores that path (if it is a directory) or its parent folder
    * as the new source path and saves the item, so the next dialog opens there; the whole array is
    * returned. An empty result or a blank first path counts as cancel and throws.
    */
   private String[] getFileNameUsingDialog(UpdatableConfigurationItemHolder itemHolder,
           ProjectPathsConfigurationItem projectPathsConfigurationItem) {
      NativeFileDialogConfig config = new NativeFileDialogConfig();
      config.setStyle(NativeFileDialogStyle.FILE_OPEN_MULTI);
      ConfigUtils.setInitialFilepath(config, projectPathsConfigurationItem.getSourceFilePath());
      final boolean groupSupportedExtensions = true;
      final boolean includeAllExtensions = false;
      ConfigUtils.setSupportedExtensions(config, SUPPORTED_EXTENSIONS, SUPPORTED_EXTENSIONS, groupSupportedExtensions, includeAllExtensions);
      final String[] files = getNativeFileDialogService().open(config);
      // Only the first entry is inspected; later entries are returned unchecked.
      if (ArrayUtils.isNotEmpty(files) && StringUtils.isNotEmpty(files[0])) {
         final String path = files[0];
         final File file = new File(path);

         // Picking /data/a.txlf stores /data, while picking the directory /data stores /data
         // itself.
         projectPathsConfigurationItem.setSourceFilePath(file.isDirectory() ? path : file.getParent());
         itemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

         return files;
      }
      throw new ActionServiceException(NATIVE_DIALOG_CANCELED);
   }

   /**
    * Each getter shares the instance lock with its setter, so a service set or cleared by
    * add/remove is seen by the thread that runs the action.
    */
   private synchronized NativeFileDialogService getNativeFileDialogService() {
      return _nativeFileDialogService;
   }

   /**
    * Looked up from the context on every call rather than cached.
    */
   private ProjectManagerService getProjectManager() {
      return ContextHolder.getContext().getProjectManager();
   }

   private synchronized XliffFileOpenerService getXliffFileOpenerService() {
      return _fileOpenerService;
   }

   private synchronized XliffFileValidationService getXliffFileValidationService() {
      return _xliffFileValidationService;
   }

   /**
    * Returns true for an existing non-directory file whose extension is txlf in any case. A
    * missing path or a directory is only logged and returns false, so it is skipped. An existing
    * file with any other extension aborts the whole action with a viewable exception instead of
    * being skipped.
    */
   private boolean isFileSupported(File file) {
      boolean supported = false;

      if (!file.isDirectory() && file.exists()) {
         final FileNameString fileName = new FileNameString(file.getPath());
         if (FileUtils.isMatchingExtensionIgnoreCase(fileName.toString(), "txlf")) {
            supported = true;
         } else {
            throw new ActionServiceException(ONLY_TXLF_FILES_ARE_SUPPORTED_VIEWABLE, true);
         }
      } else {
         LOG.error("Following file does not exist or is directory: {}", file.getAbsolutePath());
      }
      return supported;
   }

   /**
    * Uses one monitor unit per file. Grouping is a linear search over the list, so groups keep the
    * order in which their source locale first appears. Example: a(en→de), b(en→fr), c(fr→de) gives
    * two mappings, en holding a and b, and fr holding c.
    */
   private List<FilesLocalesMaping> packFilesLocales(List<File> files, final ProcessMonitor monitor) {
      final List<FilesLocalesMaping> locales = new ArrayList<>();
      monitor.setRemainingUnits(files.size());
      for (File file : files) {
         final Bilingment uninitializedDocument = getXliffFileOpenerService().openUninitializedDocument(file.getAbsolutePath());
         final Locale sourceLocale = uninitializedDocument.getSourceLocale();
         final Locale targetLocale = uninitializedDocument.getTargetLocale();
         FilesLocalesMaping filesLocaleMapping = locales
                 .stream()
                 .filter(one -> one.getSourceLocale().equals(sourceLocale))
                 .findAny()
                 .orElse(null);
         if (filesLocaleMapping == null) {
            filesLocaleMapping = new FilesLocalesMaping(sourceLocale);
            locales.add(filesLocaleMapping);
         }
         filesLocaleMapping.addFile(file, targetLocale);
         monitor.doneUnits(1);
      }
      return locales;
   }

   /**
    * Joins lines with <br/>: a heading, then for each group a line from the template filled with
    * the source locale's display name, then each file name prefixed with a tab, walked target
    * locale by target locale.
    */
   private String prepareMultipleSourceLocalesErrorMessage(List<FilesLocalesMaping> filesLocalesMapings) {
      final StringJoiner joiner = new StringJoiner("<br/>");

      joiner.add(DIFF_SOURCE_LOCALES_VIEWABLE);
      for (FilesLocalesMaping filesLocalesMaping : filesLocalesMapings) {
         joiner.add(String.format(FILES_WITH_SOURCE_LOCALE_VIEWABLE, filesLocalesMaping.getSourceLocale().getDisplayName()));
         for (Locale targetLocale : filesLocalesMaping.getTargetLocales()) {
            filesLocalesMaping.getFiles(targetLocale).forEach(file -> joiner.add("\t" + file.getName()));
         }
      }
      return joiner.toString();
   }

   /**
    * A null or empty array falls back to the dialog. A single entry is split on ';', so
    * "a.txlf;b.txlf" becomes two paths. Two or more entries are used as given.
    */
   private List<File> prepareSupportedFiles(QuickOpenTxlfParameter parameter) {
      String[] filePaths = parameter.getFilePaths();

      if (ArrayUtils.isEmpty(filePaths)) {
         filePaths = selectFiles();
      } else if (filePaths.length == 1) {
         // a single entry may hold several paths separated by semicolons
         filePaths = filePaths[0].split(";");
      }
      return validateProvidedFiles(filePaths);
   }

   /**
    * Passes the holder along with its ProjectPathsConfigurationItem so the dialog can write the
    * chosen folder back.
    */
   private String[] selectFiles() {
      final UpdatableConfigurationItemHolder updatableConfigurationItemHolder = getProjectManager()
              .getCurrentApplicationConfigurationItemHolder();
      final ProjectPathsConfigurationItem projectPathsConfigurationItem = updatableConfigurationItemHolder
              .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
      return getFileNameUsingDialog(updatableConfigurationItemHolder, projectPathsConfigurationItem);
   }

   private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
      _nativeFileDialogService = nativeFileDialogService;
   }

   private synchronized void setXliffFileOpenerService(XliffFileOpenerService fileOpenerService) {
      _fileOpenerService = fileOpenerService;
   }

   private synchronized void setXliffFileValidationService(XliffFileValidationService xliffFileValidationService) {
      _xliffFileValidationService = xliffFileValidationService;
   }

   /**
    * A null array yields an empty list and the same exception as when every path is rejected. Once
    * at least one file is kept, the validation service checks the provided path list as XLIFF. Any
    * error aborts the action, and only the first error's text is shown.
    */
   private List<File> validateProvidedFiles(String[] filePaths) {
      final List<File> files = new ArrayList<>();

      if (filePaths != null) {
         for (String path : filePaths) {
            File file = new File(path);
            if (isFileSupported(file)) {
               files.add(file);
            }
         }
      }
      if (CollectionUtils.isEmpty(files)) {
         throw new ActionServiceException(FILES_TO_ADD_ARE_INVALID_VIEWABLE, true);
      }
      
      List<XliffValidationError> xliffErrors = getXliffFileValidationService()
              .checkXliffFiles(Arrays.asList(filePaths));
      if (CollectionUtils.isNotEmpty(xliffErrors)) {
         throw new ActionServiceException(xliffErrors.get(0).toString(), true);
      }
      return files;
   }

   /**
    * Declared after the methods, but it is read and written only through the synchronized
    * accessors, like the other services.
    */
   private XliffFileValidationService _xliffFileValidationService;

   /**
    * The type that checkParameter and longProcess cast the action parameter to.
    */
   @Override
   public Class<?> getParameterClass() {
      return QuickOpenTxlfParameter.class;
   }

   /**
    * Rejects activation unless the command id in props is quickOpenTxlf, then stores it. The
    * sequencer's event method also accepts that id.
    */
   protected void activate(Map<String, Object> props) {
      validateCommandId("quickOpenTxlf", props);
      saveCommandId(props);
   }

   protected void addNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
      setNativeFileDialogService(nativeFileDialogService);
   }

   protected void addXliffFileOpenerService(XliffFileOpenerService fileOpenerService) {
      setXliffFileOpenerService((fileOpenerService));
   }

   protected void addXliffFileValidationService(XliffFileValidationService service) {
      setXliffFileValidationService(service);
   }

   /**
    * Empty paths are accepted only on desktop, where prepareSupportedFiles then opens the file
    * dialog; elsewhere the action is rejected before it runs.
    */
   @Override
   protected void checkParameter(Object parameter) throws ActionServiceException {
      final QuickOpenTxlfParameter param = (QuickOpenTxlfParameter) parameter;
      if (!ContextHolder.getContext().isDesktop() && ArrayUtils.isEmpty(param.getFilePaths())) {
         throw new ActionServiceException(EMPTY_FILE_PATHS_PARAMETER);
      }
   }

   @Override
   protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
      final QuickOpenTxlfParameter parameter = (QuickOpenTxlfParameter) progressActionData.getActionParam();
      final List<File> files = prepareSupportedFiles(parameter);

      final ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
      notifyStart(progressActionData);
      monitor.started(VALIDATING_FILES_VIEWABLE);
      final List<FilesLocalesMaping> packedFilesByLocales = packFilesLocales(files, monitor.getSubMonitor(
              30.0));
      // The group list is never empty here: validateProvidedFiles throws when no file is kept, and
      // every kept file lands in some group, so get(0) below has an element.
      if (packedFilesByLocales.size() > 1) {
         final String message = prepareMultipleSourceLocalesErrorMessage(packedFilesByLocales);

         displaySimpleMessage(
                 progressActionData, WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, message);
      } else {
         // May be null, and the sequencer then creates a new quick project instead of reusing one.
         final MlProject openedMlProject = getProjectManager().getOpenedMlProject();

         prepareSequence(progressActionData,
                         new QuickOpenTxlfSequencer(parameter, openedMlProject, packedFilesByLocales.get(0)));
      }
      monitor.finished();
   }

   /**
    * Clears the field only if the departing service is the one currently held, so removing a
    * different instance leaves the current one in place.
    */
   protected void removeNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
      if (getNativeFileDialogService().equals(nativeFileDialogService)) {
         setNativeFileDialogService(null);
      }
   }

   protected void removeXliffFileOpenerService(XliffFileOpenerService fileOpenerService) {
      if (getXliffFileOpenerService().equals(fileOpenerService)) {
         setXliffFileOpenerService(null);
      }

   }

   protected void removeXliffFileValidationService(XliffFileValidationService service) {
      if (service.equals(getXliffFileValidationService())) {
         setXliffFileValidationService(null);
      }
   }
}
