/*
 * Saves and restores the pseudo-translation options, which are four boolean flags and an optional
 * source and target Locale. They are kept as properties of one child element under the root
 * resolved from the store path. Storing always writes the flags as "true" or "false", and writes a
 * locale only when it is set, using its toString form. Loading reads the flags with the item's
 * current values as fallbacks, and replaces a locale only when the stored text passes
 * Locale.checkLocale. A missing child element is logged as a warning and leaves the item
 * untouched, and store errors on either side are rethrown as
 * ProjectConfigurationItemStoragerException.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtPseudoTranslateConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtPseudoTranslateConfigurationItemStorager extends AbstractStorager<QtPseudoTranslateConfigurationItem> {

	/**
	 * Property names inside the child element; store and load must use the same key for a value to
	 * survive a round trip.
	 */
	private static final String ADD_PSEUDO_SUFFIX = "addPseudoSuffix";

	private static final String CHOOSE_OTHER_LOCATION = "chooseOtherLocation";

	private static final String CREATE_PSEUDO_TRANSLATED_FILE = "createPseudotranslatedFile";

	private static final String FORCE_PSEUDO_TRANSLATE = "forcePseudoTranslate";

	private static final Logger LOG = LoggerFactory.getLogger(QtPseudoTranslateConfigurationItemStorager.class);

	private static final String SOURCE_LOCALE = "sourceLocale";

	private static final String TARGET_LOCALE = "targetLocale";

	protected static final String ROOT_ELEMENT = "qtPseudoTranslateConfiguration";

	/**
	 * All six values are copied, including the two locale references, so the target ends with the
	 * same flags and locales as the source.
	 */
	@Override
	protected void copyItemData(QtPseudoTranslateConfigurationItem sourceItem,
			QtPseudoTranslateConfigurationItem targetItem) {

		targetItem.setCreatePseudotranslatedFile(sourceItem.isCreatePseudotranslatedFile());
		targetItem.setAddPseudoSuffix(sourceItem.isAddPseudoSuffix());
		targetItem.setChooseOtherLocation(sourceItem.isChooseOtherLocation());
		targetItem.setForcePseudoTranslate(sourceItem.isForcePseudoTranslate());
		targetItem.setTargetLocale(sourceItem.getTargetLocale());
		targetItem.setSourceLocale(sourceItem.getSourceLocale());
	}

	@Override
	protected QtPseudoTranslateConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
		return new QtPseudoTranslateConfigurationItem();
	}

	protected Logger getLog() {
		return LOG;
	}

	protected String getStoragerRootElementName() {
		return ROOT_ELEMENT;
	}

	@Override
	protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
			QtPseudoTranslateConfigurationItem item) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		ElementReference qtPseudoElement = store.getElement(rootElement, getStoragerRootElementName());

		boolean booleanProperty;
		String property;

		if (qtPseudoElement != null) {
			try {
				// The flags are read in the same order they are stored, each with the item's
				// current value as the fallback when the property is absent.
				booleanProperty = store.getBooleanProperty(qtPseudoElement, CREATE_PSEUDO_TRANSLATED_FILE,
						item.isCreatePseudotranslatedFile());
				item.setCreatePseudotranslatedFile(booleanProperty);

				booleanProperty = store.getBooleanProperty(qtPseudoElement, ADD_PSEUDO_SUFFIX,
						item.isAddPseudoSuffix());
				item.setAddPseudoSuffix(booleanProperty);

				booleanProperty = store.getBooleanProperty(qtPseudoElement, CHOOSE_OTHER_LOCATION,
						item.isChooseOtherLocation());
				item.setChooseOtherLocation(booleanProperty);

				booleanProperty = store.getBooleanProperty(qtPseudoElement, FORCE_PSEUDO_TRANSLATE,
						item.isForcePseudoTranslate());
				item.setForcePseudoTranslate(booleanProperty);

				// Locale reads have no fallback argument. A property that is absent or rejected by
				// Locale.checkLocale leaves the item's locale as it was, so a save made with a
				// null locale reloads as whatever the item held before.
				property = store.getProperty(qtPseudoElement, SOURCE_LOCALE);
				if (Locale.checkLocale(property)) {
					item.setSourceLocale(Locale.makeLocale(property));
				}

				property = store.getProperty(qtPseudoElement, TARGET_LOCALE);
				if (Locale.checkLocale(property)) {
					item.setTargetLocale(Locale.makeLocale(property));
				}
			} catch (ConfigurationStoreException e) {
				// Thrown without a throws clause on the method, which Java allows only for an
				// unchecked exception type.
				throw new ProjectConfigurationItemStoragerException(e);
			}
		} else {
			// Reached when nothing was stored for this item; loading still returns normally and
			// the item keeps all its current values.
			if (LOG.isWarnEnabled()) {
				LOG.warn("No qtPseudoTranslation configuration element found in store");
			}
		}
	}

	@Override
	protected void storeProjectConfigurationItem(QtPseudoTranslateConfigurationItem item,
			ConfigurationStoreService store, String rootPathInStore) {

		ElementReference rootElement = getRootElement(store, rootPathInStore);
		try {
			// The four flags are written unconditionally, so every saved element has them even
			// when both locales are unset.
			ElementReference qtPseudoElement = recreateStoragerRootElement(store, rootElement);
			store.addProperty(qtPseudoElement, CREATE_PSEUDO_TRANSLATED_FILE,
					String.valueOf(item.isCreatePseudotranslatedFile()));
			store.addProperty(qtPseudoElement, ADD_PSEUDO_SUFFIX, String.valueOf(item.isAddPseudoSuffix()));
			store.addProperty(qtPseudoElement, CHOOSE_OTHER_LOCATION, String.valueOf(item.isChooseOtherLocation()));
			store.addProperty(qtPseudoElement, FORCE_PSEUDO_TRANSLATE, String.valueOf(item.isForcePseudoTranslate()));

			Locale sourceLocale = item.getSourceLocale();

			// A null locale is skipped rather than written, so the element has no property for it
			// and the next load leaves that locale as it is.
			if (sourceLocale != null) {
				store.addProperty(qtPseudoElement, SOURCE_LOCALE, sourceLocale.toString());
			}

			Locale targetLocale = item.getTargetLocale();

			if (targetLocale != null) {
				store.addProperty(qtPseudoElement, TARGET_LOCALE, targetLocale.toString());
			}

		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}
}
