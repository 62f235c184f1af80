/*
 * Loads and saves the quick-tools transcheck settings in the configuration store, while every
 * copy, factory, load and store step hands the per-check data to a separately supplied transcheck
 * tests storager service. The service arrives through addTranscheckTestsStoragerService and leaves
 * through removeTranscheckTestsStoragerService; until one is added, those steps have no service to
 * call. Loading looks the settings element up under the given root, and storing writes into the
 * element the base class returns.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtTranscheckConfigurationItem;
import org.brarimex.editor.transcheck.services.TranscheckTestsStoragerService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists the quick-tools transcheck settings under a "qtTranscheckSettings" root element. The
 * per-check data is read and written by the transcheck tests storager service, as for the
 * project-level transcheck item.
 */
public class QtTranscheckConfigurationItemStorager extends AbstractStorager<QtTranscheckConfigurationItem> {

	private static final Logger LOG = LoggerFactory.getLogger(QtTranscheckConfigurationItemStorager.class);
	protected static final String ROOT_ELEMENT = "qtTranscheckSettings";

	/**
	 * Shared between the add/remove callbacks and the storage steps, and read or written only
	 * through the synchronized accessors.
	 */
	private TranscheckTestsStoragerService _transcheckTestsStoragerService;

	@Override
	protected void copyItemData(QtTranscheckConfigurationItem sourceItem, QtTranscheckConfigurationItem targetItem) {
		// The modified flag is copied here, and all check data is copied by the service.
		targetItem.setModified(sourceItem.isModified());
		getTranscheckTestsStoragerService().copy(sourceItem, targetItem);
	}

	@Override
	protected QtTranscheckConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
		QtTranscheckConfigurationItem item = new QtTranscheckConfigurationItem();
		getTranscheckTestsStoragerService().createFactory(item);
		return item;
	}

	protected Logger getLog() {
		return LOG;
	}

	protected String getStoragerRootElementName() {
		return ROOT_ELEMENT;
	}

	/**
	 * A missing settings element leaves the factory settings in place.
	 */
	@Override
	protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
			QtTranscheckConfigurationItem targetItem) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		try {
			// The settings sit in a child named by ROOT_ELEMENT under the root element; a store
			// never saved with these settings has no such child.
			ElementReference settingsElement = store.getElement(rootElement, getStoragerRootElementName());
			if (settingsElement != null) {
				getTranscheckTestsStoragerService().load(store, settingsElement, targetItem);
			} else {
				LOG.warn("No qtTranscheck settings element found in store");
			}
		} catch (ConfigurationStoreException e) {
			// Wrapped so callers see the storager's own exception; this method declares no throws
			// clause, so that exception is unchecked.
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}

	@Override
	protected void storeProjectConfigurationItem(QtTranscheckConfigurationItem item, ConfigurationStoreService store,
			String rootPathInStore) throws ProjectConfigurationItemStoragerException {
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		try {
			// The service writes all check data under the element that the base class's
			// recreateStoragerRootElement returns.
			ElementReference settingsElement = recreateStoragerRootElement(store, rootElement);
			getTranscheckTestsStoragerService().store(item, store, settingsElement);
		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}

	/**
	 * Synchronized together with the setter, so a service added or removed on one thread is seen
	 * by the thread that stores or loads.
	 */
	private synchronized TranscheckTestsStoragerService getTranscheckTestsStoragerService() {
		return _transcheckTestsStoragerService;
	}

	private synchronized void setTranscheckTestsStoragerService(
			TranscheckTestsStoragerService transcheckTestsStoragerService) {
		_transcheckTestsStoragerService = transcheckTestsStoragerService;
	}

	protected void addTranscheckTestsStoragerService(TranscheckTestsStoragerService transcheckTestsStoragerService) {
		setTranscheckTestsStoragerService(transcheckTestsStoragerService);
	}

	protected void removeTranscheckTestsStoragerService(
			TranscheckTestsStoragerService transcheckTestsStoragerService) {
		// Clears the field only when the removed service is the one held, so removing a replaced
		// service leaves the newer one in place.
		if (transcheckTestsStoragerService.equals(getTranscheckTestsStoragerService())) {
			setTranscheckTestsStoragerService(null);
		}
	}
}
