/*
 * Drives the steps after quick open as a state machine that each command event advances. With no
 * opened project it requests createQuickProject and then addSourceFiles into the created project.
 * With an opened txlf-only project of the same source locale, it adds the files directly.
 * Otherwise it first asks, through a yes/no dialog, whether to close the opened project. Every
 * request carries this sequencer's id in additionalServerData, and the machine reaches FINISHED on
 * the event that follows adding the files.
 */
package org.brarimex.editor.project.desktop.quick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuickOpenTxlfSequencer implements Sequencer {

   /**
    * Handles the close-project dialog. The buttons are YES then NO, so key 0 (Yes) lets
    * closeProject run and key 1 (No) sets skipFuther. Any other key throws a PendingException, and
    * the dialog is closed whenever a response is returned.
    */
   private static final class ProjectAlreadyOpenedPreprocessor implements ParameterPreprocessor {
      @Override
      public ParameterPreprocessorResponse processParameter(Object actionParameter, DialogResponse dialogResponse)
              throws PendingException {
         final ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
         preprocessorResponse.setCloseMessageDialog(true);

         switch (dialogResponse.getPressedKey()) {
         case 1:
            preprocessorResponse.setSkipFuther(true);
            break;
         case 0:
            break;
         default:
            throw new PendingException(
                    String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
         }
         return preprocessorResponse;
      }
   }

   private static enum State {
      ADD_AND_OPEN_FILES,
      CLOSE_OPENED_PROJECT_REQUSTED, 
      CREATE_QUICK_PROJECT_REQUESTED,
      FINISHED, 
      START;
   }

   public static final String DO_YOU_WANT_TO_CLOSE_PROJECT_VIEWABLE = Messages.getString(
           "QuickOpenTxlfSequencer.0");

   public static final String PROJECT_IS_ALREADY_OPENED_TITLE_VIEWABLE = Messages.getString(
           "QuickOpenTxlfSequencer.1");

   private static final Logger LOG = LoggerFactory.getLogger(QuickOpenTxlfSequencer.class);

   /**
    * Keys of the createQuickProject data map; the other requests use literal keys.
    */
   protected static final String FIELD_FILES = "files";
   protected static final String SOURCE_LOCALE = "sourceLocale";
   protected static final String TARGET_LOCALES = "targetLocales";

   private final FilesLocalesMaping _filesLocalesMaping;
   private final MlProject _openedMlProject;
   private final AbstractProgressActionParameter _originalParameter;
   private final String _parentSequencerId;

   /**
    * Assigned later through setSequencerId and written into every request's additionalServerData,
    * so it must be set before the first event drives fsm.
    */
   private String _sequencerId;

   private State _state;

   /**
    * The parent id is read from the original parameter's additional server data.
    */
   public QuickOpenTxlfSequencer(AbstractProgressActionParameter parameter, MlProject openedMlProject,
           FilesLocalesMaping packedFilesByLocales) {
      setState(State.START);
      _originalParameter = parameter;
      _openedMlProject = openedMlProject;
      _parentSequencerId = AdditionalServerDataHelper.getSequencerId(parameter.getAdditionalServerData());
      _filesLocalesMaping = packedFilesByLocales;
   }

   @Override
   public void event(String commandId, IWuiContext context, EventParameter eventParameter) {
      QuickOpenTxlfEventParam quickOpenProjectEventParam = null;

      switch (commandId) {
      case "quickOpenTxlf":
      case "closeProject":
      case "addSourceFiles":
      case "openXliffFile":
         fsm(context, null);
         break;
      case "createQuickProject":
         quickOpenProjectEventParam = (QuickOpenTxlfEventParam) eventParameter;
         fsm(context, quickOpenProjectEventParam.getCreatedQuickProject());
         break;
      default:
         throw new IllegalArgumentException(String.format("Unsupported caller commandId: %s", commandId));
      }
   }

   @Override
   public String getParentSequencerId() {
      return _parentSequencerId;
   }

   @Override
   public String getSequencerId() {
      return _sequencerId;
   }

   @Override
   public boolean isFinished() {
      return getState() == State.FINISHED;
   }

   @Override
   public void setSequencerId(String sequencerId) {
      _sequencerId = sequencerId;
   }

   /**
    * Queues addSourceFiles for the given project with every file path, asks it to skip BL projects
    * and open the files, and runs it at once through the WuiExecutor. The NullPreprocessor means
    * no dialog response is expected.
    */
   private void addSourceFiles(IWuiContext context, MlProject mlProject) {
      final Map<String, Object> dataMap = new HashMap<>();

      dataMap.put("additionalServerData", AdditionalServerDataHelper
              .stringifySequencerId(getSequencerId()));
      dataMap.put("filePaths", prepareFilePaths());
      dataMap.put("skipAddingBlProjects", Boolean.TRUE);
      dataMap.put("mlProjectId", mlProject.getProjectId());
      dataMap.put("openFiles", Boolean.TRUE);

      final Object pendingParameter = context.getPendingPoolService().createActionParameter("addSourceFiles", dataMap);
      final PendingItemHolder pendingItemHolder = new PendingItemHolder("addSourceFiles", pendingParameter, new NullPreprocessor());
      final String pendingId = context.getPendingPoolService().addPendingItem(pendingItemHolder);
      final WuiExecutor executor = context.getWuiElementHolder().getElement(WuiExecutor.class);

      executor.execute(pendingId, ExecutorCallType.ACTION);
      context.createState(executor);
   }

   /**
    * Unlike the other two requests, this one is only queued. The warning dialog refers to the
    * pending id, so the button press triggers it, and ProjectAlreadyOpenedPreprocessor then
    * decides whether the close goes ahead.
    */
   private void closeOpenedProject(IWuiContext context, MlProject mlProject) {
      final Map<String, Object> dataMap = new HashMap<>();

      dataMap.put("mlProjectId", mlProject.getProjectId());
      dataMap.put("additionalServerData", AdditionalServerDataHelper
              .stringifySequencerId(getSequencerId()));

      final Object pendingParameter = context.getPendingPoolService().createActionParameter("closeProject", dataMap);
      final PendingItemHolder pendingItemHolder = new PendingItemHolder("closeProject", pendingParameter, new ProjectAlreadyOpenedPreprocessor());
      final String pendingId = context.getPendingPoolService().addPendingItem(pendingItemHolder);

      final String title = PROJECT_IS_ALREADY_OPENED_TITLE_VIEWABLE;
      // The template is filled with the opened project's name.
      final String message = String.format(DO_YOU_WANT_TO_CLOSE_PROJECT_VIEWABLE, mlProject.getProjectName());
      final boolean showCheckBox = false;

      final WuiMessageDialogParam.DialogType dialogType = WuiMessageDialogParam.DialogType.WARNING;
      final boolean resizable = false;

      context.displayMessage(new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, dialogType, title, message,
              showCheckBox, resizable,
              new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                             WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
   }

   /**
    * Sends the group's source locale, its target locales and all file paths, so the new project is
    * built from the same grouping the action computed.
    */
   private void createNewQuickProject(IWuiContext context) {
      final Map<String, Object> dataMap = new HashMap<>();

      dataMap.put(SOURCE_LOCALE, getFilesLocalesMaping().getSourceLocale());
      dataMap.put(TARGET_LOCALES, getFilesLocalesMaping().getTargetLocales());
      dataMap.put("filePaths", prepareFilePaths());
      dataMap.put("additionalServerData", AdditionalServerDataHelper
              .stringifySequencerId(getSequencerId()));

      final Object pendingParameter = context.getPendingPoolService().createActionParameter("createQuickProject", dataMap);
      final PendingItemHolder pendingItemHolder = new PendingItemHolder("createQuickProject", pendingParameter, new NullPreprocessor());
      final String pendingId = context.getPendingPoolService().addPendingItem(pendingItemHolder);
      final WuiExecutor executor = context.getWuiElementHolder().getElement(WuiExecutor.class);

      executor.execute(pendingId, ExecutorCallType.ACTION);
      context.createState(executor);
   }

   /**
    * Example with no opened project: the quickOpenTxlf event in START requests project creation.
    * The createQuickProject event then carries project P, so addSourceFiles(P) is requested. The
    * next event (addSourceFiles or openXliffFile) sets FINISHED. Only the createQuickProject case
    * supplies a non-null project for the CREATE_QUICK_PROJECT_REQUESTED step.
    */
   private void fsm(IWuiContext context, MlProject createdQuickProject) {
      switch (getState()) {
      case START:
         if (getOpenedMlProject() == null) {
            createNewQuickProject(context);
            setState(State.CREATE_QUICK_PROJECT_REQUESTED);
         } else {
            // files go into the opened project only if it is a txlf-only project with the same source locale
            if (!isNonTxlfFilesAllowed(getOpenedMlProject())
                    && !sourceLocaesMismatched(getOpenedMlProject())) {
               addSourceFiles(context, getOpenedMlProject());
               setState(State.ADD_AND_OPEN_FILES);
            } else {
               // Reached when the opened project allows non-txlf files or has another source
               // locale.
               closeOpenedProject(context, getOpenedMlProject());
               setState(State.CLOSE_OPENED_PROJECT_REQUSTED);
            }
         }
         break;
      case CLOSE_OPENED_PROJECT_REQUSTED:
         createNewQuickProject(context);
         setState(State.CREATE_QUICK_PROJECT_REQUESTED);
         break;
      case CREATE_QUICK_PROJECT_REQUESTED:
         addSourceFiles(context, createdQuickProject);
         setState(State.ADD_AND_OPEN_FILES);
         break;
      // Any event in this state ends the sequence; later events are ignored in FINISHED.
      case ADD_AND_OPEN_FILES:
         setState(State.FINISHED);
         break;
      case FINISHED:
         break;
      default:
         LOG.error("Unexpected event/state combination");
      }
   }

   private FilesLocalesMaping getFilesLocalesMaping() {
      return _filesLocalesMaping;
   }

   private MlProject getOpenedMlProject() {
      return _openedMlProject;
   }

   private State getState() {
      return _state;
   }

   /**
    * Reads the project option from its MlSharedDataConfigurationItem.
    */
   private boolean isNonTxlfFilesAllowed(MlProject openedMlProject) {
      return openedMlProject.getProjectConfigurationItem(MlSharedDataConfigurationItem.class).getMlProjectOptions()
              .isNonTxlfFilesAllowed();
   }

   /**
    * Flattens the files of every target locale into absolute paths, in the map's iteration order.
    */
   private String[] prepareFilePaths() {
      final List<File> files = new ArrayList<>();

      getFilesLocalesMaping().getFilesByTargetLocale().entrySet().forEach(entry -> files.addAll(entry.getValue()));

      return files.stream().map(File::getAbsolutePath).toArray(String[]::new);
   }

   private void setState(State state) {
      this._state = state;
   }

   /**
    * True when the project's source locale is not equal to the group's source locale.
    */
   private boolean sourceLocaesMismatched(MlProject mlProject) {
      return !mlProject.getSourceLocale().equals(getFilesLocalesMaping().getSourceLocale());
   }
}
