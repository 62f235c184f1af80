/*
 * Adds one term to an open terminology as a progress-tracked web UI action, then refreshes the
 * term table. checkParameter rejects a request that has no terminology id. longProcess resolves
 * the glossary connector for that id through the registry service and closes the dialog named in
 * the request. It then asks the admin service to store the source, target and description texts.
 * On success it recounts the terms to reposition and refresh the TermAdminTable before publishing
 * its state. Both services are injected and cleared through the add/remove methods, and the fields
 * holding them are read and written only under synchronized accessors.
 */
package org.brarimex.editor.terminologyadmin.actions;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminService;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminServiceException;
import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.TermAdminTable;
import org.brarimex.editor.wui.elements.TerminologyAdminScope;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.tm3.api.glossary.Term;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddTermTerminologyAdminAction extends AbstractWuiAction {
  private static final Logger LOG = LoggerFactory.getLogger(AddTermTerminologyAdminAction.class);

  /**
   * One message for both failure paths in longProcess, so the caller sees the same text whether
   * the service threw or returned null.
   */
  protected static final String TERM_HASN_T_BEEN_COMMITED = "Term hasn't been commited.";

  /**
   * Null until addTerminologyAdminService runs, and null again after a matching
   * removeTerminologyAdminService.
   */
  private TerminologyAdminService _terminologyAdminService;
  private TerminologyConnectorRegistryService _terminologyConnectorRegistryService;

  @Override
  public Class<?> getParameterClass() {
    return AddTermTerminologyAdminParam.class;
  }

  /**
   * Asks the admin service for the glossary's term count, narrowed to int. A service failure is
   * only logged and yields 0, so the already stored term is not reported as a failed add.
   */
  private int getTermCount(GlossaryConnector glossaryConnector) {
    int result = 0;
    try {
      result = (int) getTerminologyAdminService().countTerms(glossaryConnector);
    } catch (TerminologyAdminServiceException e) {
      LOG.error(e.getMessage(), e);
    }

    return result;
  }

  /**
   * Synchronized so a thread running longProcess sees a service that another thread set or cleared
   * through the injection methods.
   */
  private synchronized TerminologyAdminService getTerminologyAdminService() {
    return _terminologyAdminService;
  }

  private synchronized TerminologyConnectorRegistryService getTerminologyConnectorRegistryService() {
    return _terminologyConnectorRegistryService;
  }

  /**
   * Looks up the dialog element and closes the dialog whose id came with the request.
   */
  private void removeDialog(AddTermTerminologyAdminParam parameter) {
    WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
    String dialogId = parameter.getDialogId();
    atomicCloseDialog(dialog, dialogId);
  }

  private synchronized void setTerminologyAdminService(TerminologyAdminService terminologyAdminService) {
    _terminologyAdminService = terminologyAdminService;
  }

  private synchronized void setTerminologyConnectorRegistryService(
      TerminologyConnectorRegistryService terminologyConnectorRegistryService) {
    _terminologyConnectorRegistryService = terminologyConnectorRegistryService;
  }

  /**
   * Injection hook that just delegates to the synchronized setter.
   */
  protected void addTerminologyAdminService(TerminologyAdminService terminologyAdminService) {
    setTerminologyAdminService(terminologyAdminService);
  }

  protected void addTerminologyConnectorRegistryService(
      TerminologyConnectorRegistryService terminologyConnectorRegistryService) {
    setTerminologyConnectorRegistryService(terminologyConnectorRegistryService);
  }

  @Override
  protected void checkParameter(Object actionParam) throws ActionServiceException {
    AddTermTerminologyAdminParam actionParameter = (AddTermTerminologyAdminParam) actionParam;
    // The terminology id is the only key used to find the connector in longProcess, so a request
    // without it is refused here.
    if (StringUtils.isEmpty(actionParameter.getTerminologyId())) {
      throw new ActionServiceException("terminologyId should be specified");
    }
  }

  @Override
  protected void longProcess(ProgressActionData actionData) throws ActionServiceException {
    AddTermTerminologyAdminParam actionParameter = (AddTermTerminologyAdminParam) actionData.getActionParam();
    String terminologyId = actionParameter.getTerminologyId();
    GlossaryConnector glossaryConnector = getTerminologyConnectorRegistryService().getConnector(terminologyId);

    Term term;
    TermAdminTable termAdminTable = getWuiElementHolder().getElement(TermAdminTable.class);
    // The dialog is closed before the service call, so it disappears even when the add then fails
    // and an exception is thrown.
    removeDialog(actionParameter);
    try {
      term = getTerminologyAdminService().addTerm(glossaryConnector, actionParameter.getSourceContent(),
          actionParameter.getTargetContent(), actionParameter.getDescriptionContent());
    } catch (TerminologyAdminServiceException e) {
      LOG.error(e.getMessage(), e);
      // The service exception is logged with its stack trace and replaced by the generic message,
      // and it is not attached as the cause.
      throw new ActionServiceException(TERM_HASN_T_BEEN_COMMITED);
    }

    // A null term means the service did not store it, which is handled the same way as a thrown
    // failure.
    if (term == null) {
      throw new ActionServiceException(TERM_HASN_T_BEEN_COMMITED);
    } else {
      // The count taken after the add is used both as the active term data in source scope and as
      // the total. For example, a glossary holding 41 terms gives 42 for both.
      int termCount = getTermCount(glossaryConnector);
      termAdminTable.setActiveTermData(termCount, TerminologyAdminScope.SOURCE);
      termAdminTable.setTotalTerms(termCount);
      termAdminTable.setRefreshNeeded(true);
    }

    // Reached only on success, because both failure paths throw before this point.
    createState(termAdminTable);
  }

  /**
   * Clears the field only when the removed instance equals the one held, so removing an older
   * instance leaves a newer one in place.
   */
  protected void removeTerminologyAdminService(TerminologyAdminService terminologyAdminService) {
    if (terminologyAdminService.equals(getTerminologyAdminService())) {
      setTerminologyAdminService(null);
    }
  }

  protected void removeTerminologyConnectorRegistryService(
      TerminologyConnectorRegistryService terminologyConnectorRegistryService) {
    if (terminologyConnectorRegistryService.equals(getTerminologyConnectorRegistryService())) {
      setTerminologyConnectorRegistryService(null);
    }
  }
}
