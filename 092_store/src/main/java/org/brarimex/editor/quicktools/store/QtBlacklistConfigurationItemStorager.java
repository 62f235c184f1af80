/*
 * Saves and restores the list of blacklist connection descriptors of a quick-tools item in a
 * configuration store, and deep-copies that list between items. Storing writes a 'blacklists'
 * container under the storager's root element, with one 'blacklist' element per descriptor; a type
 * key in each element records whether the descriptor is local or HTTP. Loading walks those
 * numbered 'blacklist' elements, rebuilds each descriptor according to its type key and adds it to
 * the target item. In both directions a failure on a single descriptor is logged and skipped.
 * Store errors around the whole list become ProjectConfigurationItemStoragerException.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtBlacklistConfigurationItemStorager
        extends AbstractStorager<QtBlacklistConfigurationItem> {

	/**
	 * Element and property names used in the store. Loading reads back exactly the keys that
	 * storing writes, so renaming one makes data saved under the old name unreadable.
	 */
	private static final String BLACKLIST = "blacklist";
	private static final String BLACKLIST_CREATION_DATE = "blacklistCreationDate";
	private static final String BLACKLIST_OBFUSCATED_URL = "blacklistObfuscatedUrl";
	private static final String BLACKLIST_SYMBOLIC_NAME = "blacklistSymbolicName";
	private static final String BLACKLIST_TARGET_LOCALE = "blacklistTargetLocale";
	private static final String BLACKLIST_TYPE = "blacklistType";
	private static final String BLACKLIST_URL = "blacklistUrl";
	private static final String BLACKLIST_VALID = "blacklistValid";
	private static final String BLACKLISTS = "blacklists";

	/**
	 * Log format for a descriptor that could not be stored: its symbolic name first, then the
	 * caught exception.
	 */
	private static final String FAILED_TO_STORE_BLACKLIST = "Failed to store blacklist: %s. Reason : %s";
	/**
	 * Values of the blacklistType property. loadDescriptor switches on these and
	 * prepareBlacklistType writes them, so both places must use the same strings.
	 */
	private static final String HTTP = "HTTP";

	private static final String LOCAL = "LOCAL";
	private static final Logger LOG = LoggerFactory
	        .getLogger(QtBlacklistConfigurationItemStorager.class);
	private static final String NO_QT_BLACKLISTS_ELEMENT_FOUND = "No qtBlacklists element found in the store.";
	private static final String ROOT_ELEMENT = "qtBlacklists";

	/**
	 * Sets the creation date only when the stored text is non-empty and a descriptor was actually
	 * built. Otherwise the descriptor is left as constructed.
	 */
	private void loadCreationDate(ConfigurationStoreService store,
	        ElementReference element,
	        BlacklistConnectionDescriptor desc) throws ConfigurationStoreException {

		String date = store.getProperty(element, BLACKLIST_CREATION_DATE);
		if (StringUtils.isNotEmpty(date) && desc != null) {
			desc.setCreationDate(DateUtils.convertUTCDateToTimestamp(date));
		}
	}

	/**
	 * Rebuilds one descriptor from a 'blacklist' element, or returns null when the type key is
	 * empty or unknown. Loaded descriptors always start writable and selected, because
	 * storeBlacklistDescriptor never writes those two flags.
	 */
	private BlacklistConnectionDescriptor loadDescriptor(
	        ConfigurationStoreService store, ElementReference blacklist) {
		BlacklistConnectionDescriptor result = null;
		String url = store.getProperty(blacklist, BLACKLIST_URL);
		String symbolicName = store.getProperty(blacklist,
		        BLACKLIST_SYMBOLIC_NAME);
		// Text that Locale.makeLocale rejects yields a null locale through parseLocale instead of
		// failing this element.
		Locale targetLocale = parseLocale(
		        store.getProperty(blacklist, BLACKLIST_TARGET_LOCALE));

		boolean readOnly = false;
		boolean selected = true;
		String descriptorType = store.getProperty(blacklist, BLACKLIST_TYPE);
		if (StringUtils.isNotEmpty(descriptorType)) {
			switch (descriptorType) {
			case LOCAL:
				result = new LocalBlacklistConnectionDescriptor(url,
				        symbolicName, targetLocale, readOnly, selected);
				break;
			case HTTP:
				// Only HTTP entries carry this extra boolean flag. A missing key gives false,
				// because Boolean.parseBoolean returns false for null.
				boolean useObfuscatedUrl = Boolean.parseBoolean(store
				        .getProperty(blacklist, BLACKLIST_OBFUSCATED_URL));
				result = new HttpBlacklistConnectionDescriptor(url,
				        symbolicName, targetLocale, readOnly, selected,
				        useObfuscatedUrl);
				break;
			// An unknown type leaves result null, so the later steps are skipped and null is
			// returned for this element.
			default:
				LOG.error("Unknown BlacklistConnectionDescriptor type {}",
				        descriptorType);
				descriptorType = null;
			}
			loadCreationDate(store, blacklist, result);
			// Validity is read as text: only "true", in any letter case, gives true, so a missing
			// key reads as invalid.
			boolean value = Boolean
			        .parseBoolean(store.getProperty(blacklist, BLACKLIST_VALID));
			if (result != null) {
				result.setValid(value);
			}
		} else {
			LOG.error("blacklistType is null. Skipping descriptor");
		}
		return result;
	}

	/**
	 * Logs the LocaleException and returns null when the text cannot be turned into a locale.
	 */
	private Locale parseLocale(String stringLocale) {
		Locale locale = null;
		try {
			locale = Locale.makeLocale(stringLocale);
		} catch (LocaleException e) {
			LOG.error(e.getMessage(), e);
		}
		return locale;
	}

	/**
	 * Maps a descriptor's concrete class to the stored type value. Any other class throws
	 * IllegalArgumentException, which the per-descriptor catch in storeProjectConfigurationItem
	 * logs.
	 */
	private String prepareBlacklistType(BlacklistConnectionDescriptor blacklistConnectionDescriptor) {
		final String blacklistType;
		if (blacklistConnectionDescriptor instanceof LocalBlacklistConnectionDescriptor) {
			blacklistType = LOCAL;
		} else if (blacklistConnectionDescriptor instanceof HttpBlacklistConnectionDescriptor) {
			blacklistType = HTTP;
		} else {
			throw new IllegalArgumentException(String.format(
		            "Unknown blacklistType for BlacklistConnectionDescriptor: %s",
		            blacklistConnectionDescriptor.getClass().getName()));
		}
		
		return blacklistType;
	}

	/**
	 * Writes one descriptor under its own 'blacklist' element. readOnly, selected and the error
	 * message are not written, so they do not survive a store-and-load round trip.
	 */
	private void storeBlacklistDescriptor(ConfigurationStoreService store,
	        BlacklistConnectionDescriptor connectionDescriptor,
	        ElementReference singleBlacklist) throws ConfigurationStoreException {
		String blacklistType = prepareBlacklistType(connectionDescriptor);
		store.addProperty(singleBlacklist, BLACKLIST_TYPE, blacklistType);
		store.addProperty(singleBlacklist, BLACKLIST_URL,
		        connectionDescriptor.getUrl());
		if (connectionDescriptor instanceof HttpBlacklistConnectionDescriptor) {
			storeObfucatedUrl(store, connectionDescriptor, singleBlacklist);
		}
		store.addProperty(singleBlacklist, BLACKLIST_SYMBOLIC_NAME,
		        connectionDescriptor.getSymbolicName());

		store.addProperty(singleBlacklist, BLACKLIST_VALID,
		        Boolean.toString(connectionDescriptor.isValid()));
		store.addProperty(singleBlacklist, BLACKLIST_TARGET_LOCALE,
		        connectionDescriptor.getTargetLocale().toString());
		storeCreationDate(store, connectionDescriptor, singleBlacklist);
	}

	private void storeCreationDate(ConfigurationStoreService store,
	        BlacklistConnectionDescriptor connectionDescriptor,
	        ElementReference singleBlacklist) {
		long creationDate = connectionDescriptor.getCreationDate();
		// A creation date of -1 is skipped: no date key is written, so a later load finds an empty
		// value and does not set a date.
		if (creationDate != -1) {
			store.addProperty(singleBlacklist, BLACKLIST_CREATION_DATE,
			        DateUtils.convertTimestamptToUTCDate(creationDate));
		}
	}

	private void storeObfucatedUrl(ConfigurationStoreService store,
	        BlacklistConnectionDescriptor connectionDescriptor,
	        ElementReference singleConnectionElement) {
		// The cast holds because storeBlacklistDescriptor calls this only for HTTP descriptors.
		HttpBlacklistConnectionDescriptor httpDesc = (HttpBlacklistConnectionDescriptor) connectionDescriptor;
		store.addProperty(singleConnectionElement, BLACKLIST_OBFUSCATED_URL,
		        Boolean.toString(httpDesc.isUseObfuscatedUrl()));
	}

	/**
	 * Builds a new descriptor of the same concrete class for each source descriptor, so the target
	 * holds no descriptor objects of the source. Unlike loading, the copy keeps readOnly, selected
	 * and the error message.
	 */
	@Override
	protected void copyItemData(QtBlacklistConfigurationItem sourceItem,
	        QtBlacklistConfigurationItem targetItem) {
		for (BlacklistConnectionDescriptor desc : sourceItem
		        .getBlacklistConnectionDescriptors()) {
			String url = desc.getUrl();
			String name = desc.getSymbolicName();
			Locale targetLocale = desc.getTargetLocale();
			boolean readOnly = desc.isReadOnly();
			boolean selected = desc.isSelected();
			BlacklistConnectionDescriptor copy;
            if (desc instanceof LocalBlacklistConnectionDescriptor) {
                copy = new LocalBlacklistConnectionDescriptor(url, name,
                        targetLocale, readOnly, selected);
            } else if (desc instanceof HttpBlacklistConnectionDescriptor oldHttpDesc) {
                copy = new HttpBlacklistConnectionDescriptor(url, name,
                        targetLocale, readOnly, selected,
                        oldHttpDesc.isUseObfuscatedUrl());
            } else {
                // An unknown descriptor class aborts the whole copy, and descriptors already added
                // to the target stay there.
                throw new IllegalArgumentException(String.format(
                        "%s is unknown blacklist type",
                        desc.getClass().getName()));
            }
			copy.setCreationDate(desc.getCreationDate());
			copy.setErrorMessage(desc.getErrorMessage());
			copy.setValid(desc.isValid());
			targetItem.addBlacklistConnectionDescriptor(copy);
		}
	}

	/**
	 * Returns an empty item; the project options type is not used.
	 */
	@Override
	protected QtBlacklistConfigurationItem createFactoryItem(
	        MlProjectOptionsType mlProjectOptionsType) {
		return new QtBlacklistConfigurationItem();
	}

	protected Logger getLog() {
		return LOG;
	}

	protected String getStoragerRootElementName() {
		return ROOT_ELEMENT;
	}

	/**
	 * Appends the loaded descriptors to targetItem. This method does not remove descriptors the
	 * item already holds.
	 */
	@Override
	protected void loadProjectConfigurationItem(
	        ConfigurationStoreService store,
	        String rootPathInStore,
	        QtBlacklistConfigurationItem targetItem) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		ElementReference qtBlacklistElement = store.getElement(rootElement,
		        getStoragerRootElementName());

		if (qtBlacklistElement != null) {
			try {
				ElementReference blacklistElement = store
				        .getElement(qtBlacklistElement, BLACKLISTS);
				// The loop runs from 1 through the count inclusive, so the store's element indices
				// are treated as starting at 1. With a count of 2, indices 1 and 2 are requested.
				int countElements = store.countElements(blacklistElement,
				        BLACKLIST);
				for (int i = 1; i <= countElements; i++) {
					// Catching per element means one bad entry is logged while the remaining
					// entries still load.
					try {
						ElementReference blacklist = store.getElement(
						        blacklistElement,
						        StorePathUtil.arrayElement(BLACKLIST, i));
						BlacklistConnectionDescriptor descriptor = loadDescriptor(
						        store, blacklist);
						targetItem.addBlacklistConnectionDescriptor(descriptor);
					} catch (Exception e) {
						LOG.error(e.getMessage(), e);
					}
				}
			} catch (ConfigurationStoreException e) {
				throw new ProjectConfigurationItemStoragerException(e);
			}
		} else {
			// A missing root element is only logged, and the item keeps whatever descriptors it
			// had.
			LOG.error(NO_QT_BLACKLISTS_ELEMENT_FOUND);
		}
	}

	@Override
	protected void storeProjectConfigurationItem(
	        QtBlacklistConfigurationItem item,
	        ConfigurationStoreService store,
	        String rootPathInStore)
	                throws ProjectConfigurationItemStoragerException {
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		try {
			// Every save writes the whole descriptor list afresh beneath the element returned by
			// recreateStoragerRootElement.
			ElementReference qtBlacklistsElement = recreateStoragerRootElement(
			        store, rootElement);
			// A null value creates the 'blacklists' container, and each per-descriptor element is
			// added beneath it.
			ElementReference blacklists = store.addProperty(
			        qtBlacklistsElement, BLACKLISTS, null);

			for (BlacklistConnectionDescriptor desc : item
			        .getBlacklistConnectionDescriptors()) {
				try {
					ElementReference singleConnectionElement = store
					        .addProperty(blacklists, BLACKLIST, null);
					storeBlacklistDescriptor(store, desc,
					        singleConnectionElement);
				} catch (Exception e) {
					// Logs the symbolic name and the exception, then moves on to the next
					// descriptor.
					LOG.error(String.format(FAILED_TO_STORE_BLACKLIST,
					        desc.getSymbolicName(), e));
				}
			}

		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}
}
