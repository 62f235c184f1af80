/*
 * Persists two boolean flags, whether committed segments and whether empty segments are marked as
 * translated, under a committedSegmentState element of the configuration store. Storing writes
 * both flags as text from Boolean.toString under the recreated element. Loading reads each flag
 * back and overwrites the target's value only when the stored text is non-empty, so a missing
 * property keeps the target's current setting. Store exceptions are rewrapped as storager
 * exceptions.
 */
package org.brarimex.editor.preferences.store;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.items.CommittedSegmentStateOptionsItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommittedSegmentStateOptionsItemStorager
		extends AbstractStorager<CommittedSegmentStateOptionsItem> {

	private static final Logger LOG = LoggerFactory.getLogger(
			CommittedSegmentStateOptionsItemStorager.class);
	
	/**
	 * Also returned as the storager root element name, so load reads from the same element that
	 * store writes into.
	 */
	protected static final String COMMITTED_SEGMENT_STATE = "committedSegmentState";

	protected static final String MARK_COMMITED_SEGMENTS_AS_TRANSLATED = "markCommitedSegmentsAsTranslated";

	protected static final String MARK_EMPTY_SEGMENTS_AS_TRANSLATED = "markEmptySegmentsAsTranslated";
	
	@Override
	protected void copyItemData(CommittedSegmentStateOptionsItem sourceItem, 
			CommittedSegmentStateOptionsItem targetItem) {
		targetItem.setMarkCommitedSegmentsAsTranslated(sourceItem.isMarkCommitedSegmentsAsTranslated());
		targetItem.setMarkEmptySegmentsAsTranslated(sourceItem.isMarkEmptySegmentsAsTranslated());
	}

	@Override
	protected CommittedSegmentStateOptionsItem createFactoryItem(
			MlProjectOptionsType mlProjectOptionsType) {
		return new CommittedSegmentStateOptionsItem();
	}

	protected Logger getLog() {
		return LOG;
	}

	protected String getStoragerRootElementName() {
		return COMMITTED_SEGMENT_STATE;
	}

	@Override
	protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
			CommittedSegmentStateOptionsItem targetItem) {
		// The root lookup sits outside the try block, so a ConfigurationStoreException from it is
		// not rewrapped.
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		try {
			ElementReference element = store.getElement(rootElement, COMMITTED_SEGMENT_STATE);
			String propertyEnable = store.getProperty(element, MARK_COMMITED_SEGMENTS_AS_TRANSLATED);
			// Boolean.parseBoolean gives true only for "true" in any case; other non-empty text,
			// such as "yes" or "1", sets the flag to false.
			if( StringUtils.isNotEmpty(propertyEnable) ) {
				targetItem.setMarkCommitedSegmentsAsTranslated(Boolean.parseBoolean(propertyEnable));
			}
			// The same variable is reused for the second flag, with the same empty-check rule.
			propertyEnable = store.getProperty(element, MARK_EMPTY_SEGMENTS_AS_TRANSLATED);
			if( StringUtils.isNotEmpty(propertyEnable) ) {
				targetItem.setMarkEmptySegmentsAsTranslated(Boolean.parseBoolean(propertyEnable));
			}
		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}

	@Override
	protected void storeProjectConfigurationItem(CommittedSegmentStateOptionsItem item,
			ConfigurationStoreService store, String rootPathInStore)
			throws ProjectConfigurationItemStoragerException {
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		try {
			// Both properties are added to the element returned by recreateStoragerRootElement,
			// written as "true" or "false".
			ElementReference element = recreateStoragerRootElement(store, rootElement);
			store.addProperty(element, MARK_COMMITED_SEGMENTS_AS_TRANSLATED, 
					Boolean.toString(item.isMarkCommitedSegmentsAsTranslated()));
			store.addProperty(element, MARK_EMPTY_SEGMENTS_AS_TRANSLATED, 
					Boolean.toString(item.isMarkEmptySegmentsAsTranslated()));
		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}		
	}
}
