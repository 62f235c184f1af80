/*
 * Loads an existing term from a project glossary and opens the edit dialog pre-filled with its
 * source, target and description. checkParam rejects a request that lacks a glossary id, a term id
 * or dialog init data. extendedHandle then resolves the glossary descriptor, refuses HTTP and Gl
 * descriptors with a message for the user, fetches the term through the GlossaryService and opens
 * the dialog before returning an empty model. The GlossaryService is bound and unbound through
 * add/remove methods and read through synchronized accessors.
 */
package org.brarimex.editor.xliff.glossary;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.Term;

public class LoadEditTermDialogController extends AbstractXliffController {

  /**
   * Keys under which the term's fields are placed in the dialog content map.
   */
  private static final String DESCRIPTION = "description";
  private static final String SOURCE = "source";
  private static final String TARGET = "target";
  /**
   * Message used when the term belongs to a glossary type that cannot be edited.
   */
  private static final String UNEDITABLE_TERM_VIEWABLE;

  static {
    UNEDITABLE_TERM_VIEWABLE = Messages.getString("LoadEditTermDialogController.0");
  }

  private GlossaryService _glossaryService;

  @Override
  public Class<?> getParameterClass() {
    return LoadEditTermDialogParameters.class;
  }

  private synchronized GlossaryService getGlossaryService() {
    return _glossaryService;
  }

  /**
   * Overload of the inherited openDialog: it finds the dialog element, opens it, fills it with
   * response, then records its state.
   */
  private void openDialog(
      InitDialogData initDialogData,
      Map<String, Object> response) {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    openDialog(dialog, initDialogData);
    updateDialog(dialog, response, initDialogData);
    createState(dialog);
  }

  private synchronized void setGlossaryService(GlossaryService glossaryService) {
    _glossaryService = glossaryService;
  }

  @SuppressWarnings("unused")
  protected void addGlossaryService(GlossaryService glossaryService) {
    setGlossaryService(glossaryService);
  }

  @Override
  protected void checkParam(
      AbstractXliffControllerParameters parameter,
      Bilingment document)
      throws ControllerServiceException {
    // The checks run in order and throw on the first missing value: glossary id, then term id,
    // then init data.
    LoadEditTermDialogParameters param = (LoadEditTermDialogParameters) parameter;
    String glossaryId = param.getGlossaryId();
    if (StringUtils.isEmpty(glossaryId)) {
      throw new ControllerServiceException("glossaryId is empty.", false);
    }
    String termId = param.getRealTermId();
    if (StringUtils.isEmpty(termId)) {
      throw new ControllerServiceException("realTermId is bad", false);
    }
    InitDialogData initDialogData = param.getInitDialogData();
    if (initDialogData == null) {
      throw new ControllerServiceException("initDialogData is null", false);
    }
  }

  @Override
  protected ModelAndView extendedHandle(
      AbstractXliffControllerParameters parameter,
      XliffDocumentHolderExtended xliffHolder)
      throws ControllerServiceException {
    LoadEditTermDialogParameters param = (LoadEditTermDialogParameters) parameter;
    BlProject blProject = xliffHolder.getBlProject();
    GlossaryProjectConfigurationItem glossaryItem = blProject
        .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
    GlossaryConnectionDescriptor descriptor = glossaryItem
        .getGlossaryConnectionDescriptorById(param.getGlossaryId());
    // Terms in HTTP or Gl glossaries are refused before any term lookup; a null descriptor matches
    // neither instanceof test and goes on to provideTerm.
    if ((descriptor instanceof HttpGlossaryConnectionDescriptor)
        || (descriptor instanceof GlGlossaryConnectionDescriptor)) {
      throw new ControllerServiceException(UNEDITABLE_TERM_VIEWABLE, true);
    }
    Term term = getGlossaryService().provideTerm(param.getGlossaryId(), glossaryItem,
        param.getRealTermId());
    Map<String, Object> dialogMap = new HashMap<>();
    // A missing description becomes an empty string so the dialog always gets a string for it;
    // source and target are passed through unchanged.
    Map<GlossaryField, String> metadata = term.getMetadata();
    String description = metadata.get(GlossaryField.DESCRIPTION);
    if (description == null) {
      description = "";
    }
    dialogMap.put(SOURCE, term.getSource());
    dialogMap.put(TARGET, term.getTarget());
    dialogMap.put(DESCRIPTION, description);
    // The dialog is opened as a side effect during handling; the returned model is empty.
    openDialog(param.getInitDialogData(), dialogMap);
    return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
  }

  @SuppressWarnings("unused")
  protected void removeGlossaryService(GlossaryService glossaryService) {
    // Clears the field only if the departing service is the one currently held.
    if (glossaryService.equals(getGlossaryService())) {
      setGlossaryService(null);
    }
  }
}
