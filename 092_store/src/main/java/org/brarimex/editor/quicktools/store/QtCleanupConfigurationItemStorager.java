/*
 * Saves and restores the cleanup options of a quick-tools item as flat properties of one root
 * element in a configuration store, and copies those options between items. Loading passes the
 * item's current value as the fallback for each boolean key. Enum and text options are replaced
 * only when the stored text is accepted or non-empty, so absent keys leave the item unchanged. One
 * shared parser converts the storing-type option in both directions, and a failed conversion on
 * load marks the item modified. Store errors become ProjectConfigurationItemStoragerException.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.analyzer.services.TmCleanupOptionEnum;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtCleanupConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtCleanupConfigurationItemStorager extends AbstractStorager<QtCleanupConfigurationItem> {

	/**
	 * Property keys under the root element. Load and store must use the same set, or saved values
	 * are not read back.
	 */
	private static final String ADD_ATTRIBUTE = "addAttribute";
	private static final String ADD_FILE_NAME_AS_ATTRIBUTE = "addFileNameAsAttribute";
	private static final String ATTRIBUTES = "attributes";
	private static final Logger LOG = LoggerFactory.getLogger(QtCleanupConfigurationItemStorager.class);
	private static final String REPORT_TYPE = "reportType";
	private static final String ROOT_ELEMENT = "qtCleanupConfiguration";
	private static final String UPDATE_OPTION = "updateOption";
	private static final String WRITE_EXACT_MATCHES = "writeExactMatches";
	private static final String WRITE_CONTEXT_MATCHES = "writeContextMatches";
	private static final String WRITE_FUZZY_MATCHES = "writeFuzzyMatches";
	private static final String WRITE_UNEDITED_AUTOPROPAGATED_FUZZY = "writeUneditedAutopropagatedFuzzy";
	private static final String WRITE_UNEDITED_MT = "writeUneditedMt";
	private static final String TXLF_STORING_OPTION = "txlfStoringOption";
	private static final String PURGE_PRIVATE_TUS = "purgePrivateTUs";

	/**
	 * One parser instance turns the storing option from text into a value on load, and from a
	 * value back into text on store.
	 */
	private final QtStoringTypeEnumParser _storingTypeEnumParser = new QtStoringTypeEnumParser();

	private QtStoringTypeEnumParser getStoringTypeEnumParser() {
		return _storingTypeEnumParser;
	}

	/**
	 * Copies the options one setter at a time. A new option on the item needs a line here as well
	 * as in load and store, or it is silently dropped from copies.
	 */
	@Override
	protected void copyItemData(QtCleanupConfigurationItem sourceItem, QtCleanupConfigurationItem targetItem) {
		targetItem.setAddAttribute(sourceItem.isAddAttribute());
		targetItem.setAttributes(sourceItem.getAttributes());
		targetItem.setAddFileNameAsAttribute(sourceItem.isAddFileNameAsAttribute());
		targetItem.setWriteFuzzyMatches(sourceItem.isWriteFuzzyMatches());
		targetItem.setWriteExactMatches(sourceItem.isWriteExactMatches());
		targetItem.setWriteContextMatches(sourceItem.isWriteContextMatches());
		targetItem.setWriteUneditedAutopropagatedFuzzy(sourceItem.isWriteUneditedAutopropagatedFuzzy());
		targetItem.setWriteUneditedMt(sourceItem.isWriteUneditedMt());
		targetItem.setReportType(sourceItem.getReportType());
		targetItem.setPurgePrivateTUs(sourceItem.isPurgePrivateTUs());
		targetItem.setTxlfStoringOption(sourceItem.getTxlfStoringOption());
		targetItem.setUpdateOption(sourceItem.getUpdateOption());
		targetItem.setReportType(sourceItem.getReportType());
	}

	@Override
	protected QtCleanupConfigurationItem createFactoryItem(
			MlProjectOptionsType mlProjectOptionsType) {
		return new QtCleanupConfigurationItem();
	}

	protected Logger getLog() {
		return LOG;
	}

	protected String getStoragerRootElementName() {
		return ROOT_ELEMENT;
	}

	@Override
	protected void loadProjectConfigurationItem(
			ConfigurationStoreService store,
			String rootPathInStore,
			QtCleanupConfigurationItem item) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		ElementReference qtCleanupElement = store.getElement(rootElement,
		        getStoragerRootElementName());

		if (qtCleanupElement != null) {
			try {

				// Each boolean read passes the item's current value as the fallback, so a key
				// absent from the store leaves that option as it was.
				boolean booleanProperty = store.getBooleanProperty(
				        qtCleanupElement, ADD_ATTRIBUTE,
				        item.isAddAttribute());
				item.setAddAttribute(booleanProperty);

				booleanProperty = store.getBooleanProperty(qtCleanupElement,
				        ADD_FILE_NAME_AS_ATTRIBUTE,
				        item.isAddFileNameAsAttribute());
				item.setAddFileNameAsAttribute(booleanProperty);

				booleanProperty = store.getBooleanProperty(qtCleanupElement,
				        WRITE_FUZZY_MATCHES,
				        item.isWriteFuzzyMatches());
				item.setWriteFuzzyMatches(booleanProperty);

				booleanProperty = store.getBooleanProperty(qtCleanupElement,
				        WRITE_EXACT_MATCHES,
				        item.isWriteExactMatches());
				item.setWriteExactMatches(booleanProperty);

				booleanProperty = store.getBooleanProperty(qtCleanupElement,
				        WRITE_CONTEXT_MATCHES,
				        item.isWriteContextMatches());
				item.setWriteContextMatches(booleanProperty);

				booleanProperty = store.getBooleanProperty(qtCleanupElement,
				        WRITE_UNEDITED_AUTOPROPAGATED_FUZZY,
				        item.isWriteUneditedAutopropagatedFuzzy());
				item.setWriteUneditedAutopropagatedFuzzy(booleanProperty);

				booleanProperty = store.getBooleanProperty(qtCleanupElement,
				        WRITE_UNEDITED_MT,
				        item.isWriteUneditedMt());
				item.setWriteUneditedMt(booleanProperty);

				booleanProperty = store.getBooleanProperty(qtCleanupElement,
				        PURGE_PRIVATE_TUS,
				        item.isPurgePrivateTUs());
				item.setPurgePrivateTUs(booleanProperty);

				String property = store.getProperty(qtCleanupElement,
				        UPDATE_OPTION);
				// Only text that TmCleanupOptionEnum.isValid accepts replaces the option; a
				// missing or unrecognised value keeps the current one.
				if (TmCleanupOptionEnum.isValid(property)) {
                    item.setUpdateOption(TmCleanupOptionEnum.parse(property));
                }

				// not critical
				property = store.getProperty(qtCleanupElement,
				        TXLF_STORING_OPTION);
				// A parse failure keeps the current storing option and marks the item modified.
				// This is the only place in load that sets the modified flag.
				try {
					item.setTxlfStoringOption(
					        getStoringTypeEnumParser().parse(property));
				} catch (EnumParserException e) {
					LOG.warn(
					        "QtStoringType option isn't available. Using default.");
					item.setModified(true);
				}

				property = store.getProperty(qtCleanupElement, ATTRIBUTES);
				// An empty or missing attributes string keeps the current attributes.
				if (StringUtils.isNotEmpty(property)) {
					item.setAttributes(property);
				}

				property = store.getProperty(qtCleanupElement, REPORT_TYPE);
				if (ReportFileType.isValid(property)) {
				    item.setReportType(ReportFileType.parse(property));
                }

			} catch (ConfigurationStoreException e) {
				throw new ProjectConfigurationItemStoragerException(e);
			}
		} else if (LOG.isWarnEnabled()) {
			LOG.warn("No qtCleanup configuration element found in store");
		}
	}

	/**
	 * Writes every option as text. Booleans become "true" or "false" through String.valueOf, and
	 * load reads them back with getBooleanProperty.
	 */
	@Override
	protected void storeProjectConfigurationItem(
			QtCleanupConfigurationItem item,
			ConfigurationStoreService store,
			String rootPathInStore) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		try {
			ElementReference qtCleanupElement = recreateStoragerRootElement(
			        store, rootElement);
			store.addProperty(qtCleanupElement, ADD_ATTRIBUTE,
			        String.valueOf(item.isAddAttribute()));

			store.addProperty(qtCleanupElement, ATTRIBUTES, item.getAttributes());
			store.addProperty(qtCleanupElement, ADD_FILE_NAME_AS_ATTRIBUTE,
			        String.valueOf(item.isAddFileNameAsAttribute()));

			store.addProperty(qtCleanupElement, WRITE_FUZZY_MATCHES,
			        String.valueOf(item.isWriteFuzzyMatches()));
			store.addProperty(qtCleanupElement, WRITE_EXACT_MATCHES,
			        String.valueOf(item.isWriteExactMatches()));
			store.addProperty(qtCleanupElement, WRITE_CONTEXT_MATCHES,
			        String.valueOf(item.isWriteContextMatches()));
			store.addProperty(qtCleanupElement,
			        WRITE_UNEDITED_AUTOPROPAGATED_FUZZY,
			        String.valueOf(item.isWriteUneditedAutopropagatedFuzzy()));
			store.addProperty(qtCleanupElement, WRITE_UNEDITED_MT,
			        String.valueOf(item.isWriteUneditedMt()));
			store.addProperty(qtCleanupElement, PURGE_PRIVATE_TUS,
			        String.valueOf(item.isPurgePrivateTUs()));

			// A storing option that cannot be converted to text is logged and its key is left out,
			// while the remaining options are still written.
			try {
				store.addProperty(qtCleanupElement, TXLF_STORING_OPTION,
				        getStoringTypeEnumParser()
				                .parse(item.getTxlfStoringOption()));
			} catch (EnumParserException e) {
				LOG.error("Can't parse QtStoringType to String.", e);
			}

			// The update option and report type are stored as their getValue() and getName() text.
			// Load passes that text to TmCleanupOptionEnum.parse and ReportFileType.parse.
			store.addProperty(qtCleanupElement, UPDATE_OPTION,
			        item.getUpdateOption().getValue());
			store.addProperty(qtCleanupElement, REPORT_TYPE, item.getReportType().getName());

		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}
}
