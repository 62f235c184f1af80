/*
 * Keeps pending items in a per-context map. provideContextData fetches, or creates and attaches,
 * one PendingPoolContextData in the current TemporaryContext, and every add, get and exists call
 * goes through it. Keys are either generated from a counter in that data or supplied by the
 * caller, and getPendingItem hands an item out once by removing it. The two create...Parameter
 * methods build a parameter bean for the action or controller registered under a commandId, fill
 * it from a map and wrap failures in PendingException.
 */
package org.brarimex.editor.actions.pending;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.brarimex.editor.actions.Activator;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.osgi.ServiceUtils;
import org.brarimex.editor.webserver.services.ActionService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation use ContextHolder to keep PendingItemHolder's items.
 * 
 * It create only one instances and attache it info to TemporaryContext context.
 * All PendingItemHolder's items is stored in one Map. Key is long value converted
 * to String.
 * 
 * So, after TemporaryContext destroyed, all PendingItemHolder's items is lost.
 *
 */
public class PendingPoolServiceImpl implements PendingPoolService {
  /**
   * Per-context state holding the key-to-holder map and the next counter value, both reached only
   * through provideContextData.
   */
  private static class PendingPoolContextData {
    private Map<String, PendingItemHolder> _map;

    private long lastId;

    private PendingPoolContextData() {
      setMap(new HashMap<>(2));
      // The counter starts at the current time in milliseconds rather than zero, so keys from a
      // fresh context begin at that value.
      lastId = System.currentTimeMillis();
    }

    private Map<String, PendingItemHolder> getMap() {
      return _map;
    }

    private void setMap(Map<String, PendingItemHolder> map) {
      _map = map;
    }
  }

  private static final Logger LOG = LoggerFactory.getLogger(PendingPoolServiceImpl.class);

  /**
   * Return key.
   * 
   * @throws PendingException
   *           , if null item
   */
  @Override
  public String addPendingItem(PendingItemHolder item) throws PendingException {
    if (item == null) {
      throw new PendingException("Null item", false);
    }

    // Post-increment: with lastId at 1000 the item is stored under "1000" and lastId becomes 1001
    // for the next call.
    long id = provideContextData().lastId++;
    String key = String.valueOf(id);
    provideContextData().getMap().put(key, item);
    return key;
  }

  @Override
  public void addPendingItem(String key, PendingItemHolder item) throws PendingException {
    if (item == null) {
      throw new PendingException("Null item", false);
    }

    if (key == null) {
      throw new PendingException("Null key", false);
    }

    // An existing entry under the same key is replaced; the restorers use this to put back a
    // holder they took out.
    provideContextData().getMap().put(key, item);
  }

  public Object createActionParameter(String commandId, Map<String, ? extends Object> dataMap) throws PendingException {
    ServiceReference<ActionService> reference = null;

    Object parameter = null;
    try {
      reference = ServiceReferenceHelper.extractActionReference(commandId);

      ActionService action = ServiceUtils.getService(reference, Activator.getContext());

      // The class is loaded by name through the action's own class loader and instantiated with
      // its no-argument constructor.
      parameter = Class.forName(action.getParameterClass().getName(), true, action.getClass().getClassLoader()).newInstance();

      // Each map key is set as a bean property of the new instance, with BeanUtils converting
      // values to the property types.
      BeanUtils.populate(parameter, dataMap);
    } catch (ActionServiceException | IllegalAccessException | InvocationTargetException | InstantiationException
            | ClassNotFoundException | InvalidSyntaxException e) {
      // processException always throws, so the return below is reached only after a successful
      // populate. ServiceNotFoundException from the lookup is unchecked and not caught here, so it
      // propagates unwrapped.
      processException(e);
    } finally {
      if (reference != null) {
        ServiceUtils.ungetService(reference, Activator.getContext());
      }
    }
    return parameter;
  }

  public Object createControllerParameter(String commandId, Map<String, ? extends Object> dataMap)
          throws PendingException {
    ServiceReference<ControllerService> reference = null;

    Object parameter = null;
    try {
      reference = ServiceReferenceHelper.extractControllerReference(commandId);

      ControllerService action = ServiceUtils.getService(reference, Activator.getContext());

      parameter = Class.forName(action.getParameterClass().getName(), true, action.getClass().getClassLoader()).newInstance();

      BeanUtils.populate(parameter, dataMap);
    } catch (ControllerServiceException | IllegalAccessException | InvocationTargetException | InstantiationException
            | ClassNotFoundException | InvalidSyntaxException e) {
      // Here a missing or ambiguous controller arrives as ControllerServiceException from the
      // lookup, so it is caught and wrapped in PendingException.
      processException(e);
    } finally {
      if (reference != null) {
        ServiceUtils.ungetService(reference, Activator.getContext());
      }
    }
    return parameter;
  }

  @Override
  public PendingItemHolder getPendingItem(String key) throws PendingException {
    if (StringUtils.isEmpty(key)) {
      throw new PendingException("Null key");
    }

    PendingItemHolder pendingItemHolder = provideContextData().getMap().get(key);
    // Removing makes retrieval one-shot. An unknown key yields null rather than an exception,
    // while an empty key throws above.
    provideContextData().getMap().remove(key);
    return pendingItemHolder;
  }

  @Override
  public boolean pendingItemExists(String key) throws PendingException {
    if (StringUtils.isEmpty(key)) {
      // Unlike getPendingItem, an empty key is answered with false, and a present entry is left in
      // the map.
      return false;
    }

    PendingItemHolder pendingItemHolder = provideContextData().getMap().get(key);
    return pendingItemHolder != null;
  }

  private void processException(Exception e) throws PendingException {
    LOG.error(e.getMessage(), e);
    throw new PendingException(e);
  }

  private PendingPoolContextData provideContextData() {
    // Data is keyed by this class in the temporary context, so it lives and dies with that
    // context.
    TemporaryContext temporaryContext = ContextHolder.getContext().getTemporaryContext();
    Object item = temporaryContext.getItem(PendingPoolServiceImpl.class);

    PendingPoolContextData data;

    if (item == null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Creating PendingPoolContextData");
      }
      data = new PendingPoolContextData();
      temporaryContext.setItem(PendingPoolServiceImpl.class, data);
    } else {
      if (item instanceof PendingPoolContextData) {
        data = (PendingPoolContextData) item;
      } else {
        // A foreign object under this key is replaced by fresh, empty data, dropping whatever was
        // stored there.
        LOG.error("Invalid context type data, expected PendingPoolContextData");
        data = new PendingPoolContextData();
        temporaryContext.setItem(PendingPoolServiceImpl.class, data);
      }
    }

    return data;
  }
}
