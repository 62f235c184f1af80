/*
 * Fallback handler that accepts any dropped paths in the home, project and quick-tools
 * perspectives and turns them into a queued action. execute picks a command by perspective name.
 * In homeview it opens a load dialog with the paths, and in projectview it adds them as source
 * files to the given project. In quicktoolsview it maps the active tab to that tab's add-files or
 * add-folder command. Every branch goes through executeAction, which registers the parameters in
 * the pending pool and runs the returned id on the executor as an action, not a controller call.
 */
package org.brarimex.editor.draganddrop;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;

/**
 * Contains logic of Drag & Drop operation for sources file of different
 * perspectives.
 */
public class DragAndDropSourceWorker extends AbstractDragAndDropWorker {
  /**
   * Message of the exception thrown when activeTab names no known tab; %s receives the tab value.
   */
  private static final String TAB_DOESNT_EXIST = "%s tab in QuickTools perspective doesn't exist";

  /**
   * True only when every path is an existing directory. A mix of files and folders, or a path that
   * does not exist, counts as files. allMatch is true for an empty array, but the controller
   * rejects empty arrays earlier.
   */
  private boolean areDirectoriesDropped(String[] filePaths) {
    return Arrays.asList(filePaths).stream()
        .allMatch(path -> new File(path).isDirectory());
  }

  @Override
  protected boolean execute(WuiContext wuiContext,
      WuiPerspective perspective,
      String[] filePaths,
      String mlProjectId,
      String activeTab) {
    boolean executed = false;

    // Objects.equals and the literal-first equals both tolerate a null perspective name, which
    // then leaves executed false.
    if (Objects.equals("projectview", perspective.getPerspectiveName())) {
      executeProjectViewDrop(wuiContext, filePaths, mlProjectId);
      executed = true;
    } else if (Objects.equals("homeview", perspective.getPerspectiveName())) {
      executeHomeViewDrop(wuiContext, filePaths);
      executed = true;
    } else if ("quicktoolsview".equals(perspective.getPerspectiveName())) {
      // Here the result comes from the tab dispatch instead of being set to true directly.
      executed = executeQuickToolsDrop(wuiContext, filePaths, activeTab);
    }

    return executed;
  }

  /**
   * createActionParameter builds the action's parameter from the map, and ExecutorCallType.ACTION
   * runs it as an action, whereas the package workers use controller calls.
   */
  protected void executeAction(WuiContext wuiContext,
      String commandId, Map<String, Object> paramMap) {
    PendingPoolService pendingPoolService = wuiContext.getPendingPoolService();
    Object parameter = pendingPoolService.createActionParameter(commandId, paramMap);
    PendingItemHolder pendingItemHolder =
        new PendingItemHolder(commandId, parameter, new NullPreprocessor());
    String pendingId = pendingPoolService.addPendingItem(pendingItemHolder);

    WuiExecutor executor = wuiContext.getWuiElementHolder().getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.ACTION);
    wuiContext.createState(executor);
  }

  protected void executeHomeViewDrop(WuiContext wuiContext, String[] filePaths) {
    Map<String, Object> paramMap = new HashMap<>();
    // The raw array is stored here, whereas the quick-tools branch stores a List under the same
    // key.
    paramMap.put("filePaths", filePaths);
    String commandId = "pcLoadDialog";
    executeAction(wuiContext, commandId, paramMap);
  }

  protected void executeProjectViewDrop(WuiContext wuiContext,
      String[] filePaths, String mlProjectId) {
    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("filePaths", filePaths);
    // Always FALSE, even when the dropped paths are directories.
    paramMap.put("addDirectory", Boolean.FALSE);
    paramMap.put("mlProjectId", mlProjectId);
    String commandId = "addSourceFiles";
    executeAction(wuiContext, commandId, paramMap);
  }

  /**
   * Every known tab sets a command id, so the method returns true. An unknown tab throws
   * IllegalArgumentException, which propagates instead of reaching the controller's not-supported
   * message.
   */
  protected boolean executeQuickToolsDrop(WuiContext wuiContext, String[] filePaths, String activeTab) {
    Map<String, Object> paramMap = new HashMap<>();
    String commandId = null;
    boolean executed = false;

    // A null activeTab would throw NullPointerException here; checkParams rejects null for
    // quicktoolsview. Example: tab "cleanup" with two folders dropped gives QtCleanupAddFolder,
    // while one folder plus one file gives QtCleanupAddFiles.
    switch (activeTab) {
      case "analysis":
        // Each case stores a fixed-size List view of the array under the filePaths key.
        paramMap.put("filePaths", Arrays.<String> asList(filePaths));
        commandId = areDirectoriesDropped(filePaths) ? "QtAnalyzeAddFolder" :
            "QtAnalyzeAddFiles";
        break;
      case "extractuniques":
        paramMap.put("filePaths", Arrays.<String> asList(filePaths));
        commandId = areDirectoriesDropped(filePaths) ? "QtExtractUniquesAddFolder" :
            "QtExtractUniquesAddFiles";
        break;
      case "populateuniquestxlf":
        paramMap.put("filePaths", Arrays.<String> asList(filePaths));
        commandId = areDirectoriesDropped(filePaths) ? "QtPopulateUniquesAddOriginalTxlfFolder" :
            "QtPopulateUniquesAddOriginalTxlfFiles";
        break;
      case "populateuniquesuniques":
        paramMap.put("filePaths", Arrays.<String> asList(filePaths));
        commandId = areDirectoriesDropped(filePaths) ? "QtPopulateUniquesAddUniqueFolder" :
          "QtPopulateUniquesAddUniqueFiles";
        break;
      case "transcheck":
        paramMap.put("filePaths", Arrays.<String> asList(filePaths));
        commandId = areDirectoriesDropped(filePaths) ? "qtTranscheckAddFolder" :
          "qtTranscheckAddFiles";
        break;
      case "cleanup":
        paramMap.put("filePaths", Arrays.<String> asList(filePaths));
        commandId = areDirectoriesDropped(filePaths) ? "QtCleanupAddFolder" :
          "QtCleanupAddFiles";
        break;
      case "pseudotranslation":
        paramMap.put("filePaths", Arrays.<String> asList(filePaths));
        commandId = areDirectoriesDropped(filePaths) ? "QtPseudoTranslateAddFolder" :
          "QtPseudoTranslateAddFiles";
        break;
      case "bilingualexport":
        paramMap.put("filePaths", Arrays.<String> asList(filePaths));
        commandId = areDirectoriesDropped(filePaths) ? "QtBilingualExportAddFolder" :
          "QtBilingualExportAddFiles";
        break;
      case "bilingualimportdoc":
        paramMap.put("filePaths", Arrays.<String> asList(filePaths));
        commandId = areDirectoriesDropped(filePaths) ? "QtBilingualImportAddFolder" :
          "QtBilingualImportAddFiles";
        break;
      case "segmentchanges":
        paramMap.put("filePaths", Arrays.<String> asList(filePaths));
        commandId = areDirectoriesDropped(filePaths) ? "qtSegmentChangesAddFolder" :
          "qtSegmentChangesAddFiles";
        break;
      case "advanced":
        paramMap.put("filePaths", Arrays.<String> asList(filePaths));
        commandId = areDirectoriesDropped(filePaths) ? "QtAdvancedAddFolder" :
          "QtAdvancedAddFiles";
        break;
      default:
        throw new IllegalArgumentException(String.format(TAB_DOESNT_EXIST, activeTab));
    }

    if (commandId != null) {
      executeAction(wuiContext, commandId, paramMap);
      executed = true;
    }

    return executed;
  }

  @Override
  protected boolean isFileSupported(String[] filePaths) {
    return true;
  }

  @Override
  protected boolean isPerspectiveSupported(WuiPerspective perspective) {
    // Exactly the three names that execute branches on.
    String perspectiveName = perspective.getPerspectiveName();
    boolean perspectiveIsGood;

    if (!"homeview".equals(perspectiveName) && !"projectview".equals(perspectiveName)
        && !"quicktoolsview".equals(perspectiveName)) {
      perspectiveIsGood = false;
    } else {
      perspectiveIsGood = true;
    }

    return perspectiveIsGood;
  }
}
