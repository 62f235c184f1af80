/*
 * Holds the TM admin service and the TM connector registry service that subclass controllers
 * share. Each reference is set and read under this instance's lock through add and get methods. A
 * remove call clears a reference only when the given service equals the one held, so removing some
 * other instance leaves the current one in place.
 */
package org.brarimex.editor.tmadmin.mvc;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.tmadmin.services.TmAdminService;
import org.brarimex.editor.tmadmin.services.TmConnectorRegistryService;

public abstract class AbstractTmAdminController extends AbstractWuiController {
  private TmAdminService _tmAdminService;

  private TmConnectorRegistryService _tmConnectorRegistryService;

  private synchronized void setTmAdminService(TmAdminService service) {
    _tmAdminService = service;
  }

  private synchronized void setTmConnectorRegistryService(TmConnectorRegistryService tmConnectorRegistryService) {
    _tmConnectorRegistryService = tmConnectorRegistryService;
  }

  protected void addTmAdminService(TmAdminService service) {
    setTmAdminService(service);
  }

  protected void addTmConnectorRegistryService(TmConnectorRegistryService service) {
    setTmConnectorRegistryService(service);
  }

  /**
   * Reads the project manager from the current context on every call instead of storing it in a
   * field.
   */
  protected ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  protected synchronized TmAdminService getTmAdminService() {
    return _tmAdminService;
  }

  protected synchronized TmConnectorRegistryService getTmConnectorRegistryService() {
    return _tmConnectorRegistryService;
  }

  /**
   * Calls equals on the argument, so passing null here throws NullPointerException.
   */
  protected void removeTmAdminService(TmAdminService service) {
    if (service.equals(getTmAdminService())) {
      setTmAdminService(null);
    }
  }

  protected void removeTmConnectorRegistryService(TmConnectorRegistryService service) {
    if (service.equals(getTmConnectorRegistryService())) {
      setTmConnectorRegistryService(null);
    }
  }
}
