/*
 * Restores a parked HTML controller in two steps. load takes the pendingId from a DialogResponse,
 * pulls and removes the stored PendingItemHolder from the pending pool, runs the
 * HtmlControllerService registered under its commandId and tags the returned result with that
 * commandId. complete later reads the commandId back from the result and hands the result to that
 * same controller, so complete works only on results produced by load. The pool service arrives
 * through the OSGi add/remove callbacks and is read through synchronized accessors.
 */
package org.brarimex.editor.actions.pending;

import org.brarimex.editor.actions.Activator;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.osgi.ServiceUtils;
import org.brarimex.editor.webserver.services.HtmlControllerResult;
import org.brarimex.editor.webserver.services.HtmlControllerService;
import org.brarimex.editor.webserver.services.HtmlControllerServiceException;
import org.brarimex.editor.webserver.services.ServiceNotFoundException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller request is extracted to keep HTML logic inside. Pending service
 * have some ID inside, so in context of actions it get and restore
 * desired controller
 * <p>
 * It can only restore action or controller with it's id
 */
public class PendingHtmlFileRestorer implements org.brarimex.editor.webserver.services.HtmlControllerService {
  private static final Logger         LOG = LoggerFactory.getLogger(PendingHtmlFileRestorer.class);

  private PendingPoolService _pendingPoolService;

  @Override
  public void complete(HtmlControllerResult result) {
    // Throws ClassCastException unless the result is a PendingHtmlFileRestorerResult; load is
    // where the commandId used below gets set on it.
    PendingHtmlFileRestorerResult resultExtended = (PendingHtmlFileRestorerResult) result;
    ServiceReference<org.brarimex.editor.webserver.services.HtmlControllerService> reference = null;

    try {
      reference = ServiceReferenceHelper.extractHtmlControllerReference(resultExtended.getCommandId());
      org.brarimex.editor.webserver.services.HtmlControllerService htmlControllerService = ServiceUtils.getService(reference,
              Activator.getContext());
      // The original result object is passed on, so the controller receives the same instance it
      // produced during load.
      htmlControllerService.complete(result);
    } catch (InvalidSyntaxException e) {
      // A malformed filter built from the commandId is wrapped here; a missing or ambiguous
      // controller surfaces as the helper's own HtmlControllerServiceException.
      throw new org.brarimex.editor.webserver.services.HtmlControllerServiceException(e.getMessage(), e);
    } finally {
      if (reference != null) {
        ServiceUtils.ungetService(reference, Activator.getContext());
      }
    }
  }

  public Class<?> getParameterClass() {
    return DialogResponse.class;
  }

  @Override
  public HtmlControllerResult load(Object parameter)
          throws org.brarimex.editor.webserver.services.HtmlControllerServiceException {
    DialogResponse dialogResponse = (DialogResponse) parameter;

    if (StringUtils.isEmpty(dialogResponse.getPendingId())) {
      throw new org.brarimex.editor.webserver.services.HtmlControllerServiceException("Null pendingId");
    }

    // The lookup removes the entry, so the same pendingId can be loaded only once unless it is put
    // back below.
    PendingItemHolder pendingItemHolder = getPendingPoolService().getPendingItem(dialogResponse.getPendingId());
    if (pendingItemHolder == null) {
      throw new org.brarimex.editor.webserver.services.HtmlControllerServiceException("No pendingItemHolder found for id: "
                                                                                   + dialogResponse.getPendingId());
    }

    Object htmlControllerParameter = pendingItemHolder.getParameter();
    String commandId = pendingItemHolder.getCommandId();
    if (LOG.isInfoEnabled()) {
      LOG.info(String.format("PendingHtmlFileRestorer executing commandId = %s", commandId));
    }
    try {
      ServiceReference<org.brarimex.editor.webserver.services.HtmlControllerService> reference = ServiceReferenceHelper.extractHtmlControllerReference(commandId);

      org.brarimex.editor.webserver.services.HtmlControllerService htmlControllerService = ServiceUtils.getService(reference,
              Activator.getContext());

      // The target controller must return a PendingHtmlFileRestorerResult, otherwise this cast
      // fails; the commandId is stored on it so complete can find the controller again.
      PendingHtmlFileRestorerResult result = (PendingHtmlFileRestorerResult) htmlControllerService.load(htmlControllerParameter);
      result.setCommandId(commandId);

      return result;
    } catch (InvalidSyntaxException e) {
      throw new org.brarimex.editor.webserver.services.HtmlControllerServiceException(e.getMessage(), e);
    } catch (ServiceNotFoundException e) {
      //Bringback of cancelled controller/action
      getPendingPoolService().addPendingItem(dialogResponse.getPendingId(), pendingItemHolder);
      // The removed holder is re-added under its pendingId before rethrowing, so the pending item
      // survives a missing controller and can be requested again.
      throw e;
    }
  }

  private synchronized PendingPoolService getPendingPoolService() {
    return _pendingPoolService;
  }

  private synchronized void setPendingPoolService(PendingPoolService pendingPoolService) {
    _pendingPoolService = pendingPoolService;
  }

  /**
   * This method is called by the OSGi context
   */
  protected void addPendingPoolService(PendingPoolService service) {
    setPendingPoolService(service);
  }

  /**
   * This method is called by the OSGi context
   */
  protected void removePendingPoolService(PendingPoolService service) {
    // Only the instance currently held is cleared, so an unbind of a replaced service does not
    // wipe out a newer one bound by addPendingPoolService.
    if (service.equals(getPendingPoolService())) {
      setPendingPoolService(null);
    }
  }
}
