/*
 * Restores a parked file download: the DialogResponse's pendingId is looked up in the pending
 * pool, which hands back and removes the stored PendingItemHolder. The holder's parameter is then
 * forwarded to the FileDownloadService registered under the holder's commandId. The pool service
 * is injected through the add/remove callbacks and read through synchronized accessors shared with
 * download. Any service reference obtained is released in a finally block, whether the delegate
 * succeeds or throws.
 */
package org.brarimex.editor.actions.pending;

import org.brarimex.editor.actions.Activator;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.osgi.ServiceUtils;
import org.brarimex.editor.webserver.services.FileDownloadService;
import org.brarimex.editor.webserver.services.FileDownloadServiceException;
import org.brarimex.editor.webserver.services.FileHolder;
import org.brarimex.editor.webserver.services.ServiceNotFoundException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see PendingHtmlFileRestorer
 */
public class PendingDownloadFileRestorer implements FileDownloadService {
  private static final Logger  LOG = LoggerFactory.getLogger(PendingDownloadFileRestorer.class);

  private PendingPoolService _pendingPoolService;

  @Override
  public FileHolder download(Object parameter) throws FileDownloadServiceException {
    // The parameter must be a DialogResponse, as getParameterClass declares; any other type fails
    // here with ClassCastException.
    DialogResponse response = (DialogResponse) parameter;

    if (StringUtils.isEmpty(response.getPendingId())) {
      throw new FileDownloadServiceException("Null pendingId", false);
    }

    // getPendingItem removes the entry, so a second call with the same pendingId finds nothing and
    // takes the branch below.
    PendingItemHolder pendingItemHolder = getPendingPoolService().getPendingItem(response.getPendingId());
    if (pendingItemHolder == null) {
      throw new FileDownloadServiceException("No pendingItemHolder found for id: " + response.getPendingId(),
              false);
    }
    Object fileDownloadParameter = pendingItemHolder.getParameter();

    FileHolder fileHolder = null;
    String commandId = pendingItemHolder.getCommandId();
    if (LOG.isInfoEnabled()) {
      LOG.info(String.format("PendingDownloadFileRestorer executing commandId = %s", commandId));
    }

    ServiceReference<FileDownloadService> reference = null;
    try {
      reference = ServiceReferenceHelper.extractFileDownloadReference(commandId);

      FileDownloadService fileDownloadService = ServiceUtils.getService(reference, Activator.getContext());
      fileHolder = fileDownloadService.download(fileDownloadParameter);
    } catch (InvalidSyntaxException e) {
      throw new FileDownloadServiceException(e, false);
    } catch (ServiceNotFoundException e) {
      //Bringback of cancelled controller/action
      getPendingPoolService().addPendingItem(response.getPendingId(), pendingItemHolder);
      // The holder was removed by the lookup above, so it is put back under the same pendingId
      // before rethrowing, letting a later request with that pendingId find it again.
      throw e;
    } finally {
      if (reference != null) {
        // Released only when the lookup succeeded; a failed lookup leaves reference null.
        ServiceUtils.ungetService(reference, Activator.getContext());
      }
    }

    return fileHolder;
  }

  public Class<?> getParameterClass() {
    return DialogResponse.class;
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
    if (service.equals(getPendingPoolService())) {
      setPendingPoolService(null);
    }
  }
}
