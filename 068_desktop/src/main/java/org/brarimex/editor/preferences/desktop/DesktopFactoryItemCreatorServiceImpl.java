/*
 * Supplies the desktop default for each preferences configuration item type. createItem picks a
 * private factory method by exact class. Each factory method builds a fresh item, sets its
 * defaults and then calls clearModified, so the item does not start out marked as changed. The
 * general-preferences defaults depend on the current license client group, which is read from
 * MlrFactory and also passed to LicenseBasedXliffStoringResolver to choose the XLIFF storing type.
 */
package org.brarimex.editor.preferences.desktop;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.preferences.services.FactoryItemCreatorService;
import org.brarimex.editor.preferences.services.items.DifferenceHighlightOption;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preferences.services.items.PlaceablesPlaceableModeEnum;
import org.brarimex.editor.preferences.services.items.PlaceablesPlaceableRepresentationEnum;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.ProjectLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.QuickOpenTxlfChoice;
import org.brarimex.editor.preferences.services.items.QuotationConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItemTypeEnum;
import org.brarimex.editor.preferences.services.items.XliffStoringType;
import org.brarimex.editor.preferences.store.commons.LicenseBasedXliffStoringResolver;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless apart from the logger, so each createItem call returns a new item that the caller
 * owns.
 */
public class DesktopFactoryItemCreatorServiceImpl implements FactoryItemCreatorService {

    private static final Logger LOG = LoggerFactory.getLogger(DesktopFactoryItemCreatorServiceImpl.class);

    /**
     * Returns a new default item for the requested class, or null after logging an error when no
     * branch matches.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ConfigurationItem> T createItem(Class<T> configItemClass) {
        // Stays null unless one of the equality checks below matches, which is how the method
        // detects an unsupported class.
        ConfigurationItem item = null;

        // Uses equals, not isAssignableFrom, so a subclass of a supported item type falls through
        // to the error path.
        if (configItemClass.equals(EditorLayoutConfigurationItem.class)) {
            item = createEditorLayoutConfigurationItem();
        } else if (configItemClass.equals(PlaceablesProjectConfigurationItem.class)) {
            item = createPlaceablesProjectConfigurationItem();
        } else if (configItemClass.equals(WarningsConfigurationItem.class)) {
            item = createWarningsConfigurationItem();
        } else if (configItemClass.equals(ProjectLayoutConfigurationItem.class)) {
            item = createProjectLayoutConfigurationItem();
        } else if (configItemClass.equals(QuotationConfigurationItem.class)) {
            item = createQuotationConfigurationItem();
        } else if (configItemClass.equals(GeneralPreferencesConfigurationItem.class)) {
            item = createGeneralPreferencesConfigurationItem();
        }

        // An unknown class is only logged and null is returned, so callers must handle a null
        // result.
        if (item == null) {
            LOG.error("Bad parameter {}", configItemClass);
        }
        // Each branch stores an instance of exactly the class it compared against, so this cast
        // matches T; for an unknown class it casts null.
        return (T) item;
    }

    /**
     * The skip flags default to false, and automatic leverage is on for the next segment but off
     * for the first.
     */
    private EditorLayoutConfigurationItem createEditorLayoutConfigurationItem() {
        EditorLayoutConfigurationItem editorLayoutConfigurationItem = new EditorLayoutConfigurationItem();

        editorLayoutConfigurationItem.setHideIdCol(false);
        editorLayoutConfigurationItem.setHideScoreCol(false);
        editorLayoutConfigurationItem.setHideTableHeader(false);
        // The score column position is held as a plain string rather than an enum.
        editorLayoutConfigurationItem.setScoreColumnPosition("afterTarget");
        editorLayoutConfigurationItem.setDifferenceHighlightOption(DifferenceHighlightOption.WORDS_BASED);
        editorLayoutConfigurationItem.setAutomaticallyLeverageFirstSegment(false);
        editorLayoutConfigurationItem.setAutomaticallyLeverageNextSegment(true);
        editorLayoutConfigurationItem.setSkipContextMatchSegment(false);
        editorLayoutConfigurationItem.setSkipExactMatchSegment(false);
        editorLayoutConfigurationItem.setSkipLockedSegment(false);
        editorLayoutConfigurationItem.setAutomaticallyOpenLastEditedSegment(true);
        editorLayoutConfigurationItem.setSmallEditorHideToolbar(false);
        editorLayoutConfigurationItem.setCursorOnTheEnd(false);

        // Called after every setter so that setting the defaults does not leave the item flagged
        // as modified.
        editorLayoutConfigurationItem.clearModified();
        return editorLayoutConfigurationItem;
    }

    /**
     * Username, XLIFF storing type and license client are read from the running system when the
     * method is called, so the result can differ between machines and licenses.
     */
    private GeneralPreferencesConfigurationItem createGeneralPreferencesConfigurationItem() {
        GeneralPreferencesConfigurationItem item = new GeneralPreferencesConfigurationItem();

        item.setUsername(SystemUtils.getSystemUser());
        // Reads the client group through provideDefaultXliffStoring, and the next line reads it
        // again from MlrFactory.
        item.setXliffStoring(provideDefaultXliffStoring());
        item.setUsedLicenseClient(MlrFactory.getInstance().getMlr().getClientGroup());
        item.setRememberedQuickOpenTxlfChoice(QuickOpenTxlfChoice.QUICK);
        item.setShowQuickOpenTxlfChoices(true);

        // Resets the modified state only after all environment-derived values have been set.
        item.clearModified();
        return item;
    }

    /**
     * Placeables default to formatting mode with full-name representation and the small font size
     * key, with text mode off.
     */
    private PlaceablesProjectConfigurationItem createPlaceablesProjectConfigurationItem() {
        PlaceablesProjectConfigurationItem placeablesProjectConfigurationItem = new PlaceablesProjectConfigurationItem();

        placeablesProjectConfigurationItem.setPlaceableMode(
                PlaceablesPlaceableModeEnum.PLACEABLE_FORMATTING);
        placeablesProjectConfigurationItem.setTextMode(false);
        placeablesProjectConfigurationItem.setPlaceableRepresentation(
                PlaceablesPlaceableRepresentationEnum.PLACEABLE_FULL_NAME);
        // The font size is a string key rather than a numeric size.
        placeablesProjectConfigurationItem.setPlaceableFontSize("placeableSmall");
        placeablesProjectConfigurationItem.setDeletePlaceableViaBackspace(true);
        placeablesProjectConfigurationItem.setApplyWholeSegmentFormating(true);
        placeablesProjectConfigurationItem.setCapitalizeFirstLetter(true);
        placeablesProjectConfigurationItem.setAlwaysDeleteBadTags(true);

        placeablesProjectConfigurationItem.clearModified();
        return placeablesProjectConfigurationItem;
    }

    /**
     * No setters are called, so every default comes from the ProjectLayoutConfigurationItem
     * constructor.
     */
    private ProjectLayoutConfigurationItem createProjectLayoutConfigurationItem() {
        ProjectLayoutConfigurationItem item = new ProjectLayoutConfigurationItem();

        item.clearModified();
        return item;
    }

    /**
     * Only the enable flag is set; the other quotation settings keep their constructor values.
     */
    private QuotationConfigurationItem createQuotationConfigurationItem() {
        QuotationConfigurationItem quotationConfigurationItem = new QuotationConfigurationItem();

        quotationConfigurationItem.setEnable(true);

        quotationConfigurationItem.clearModified();
        return quotationConfigurationItem;
    }

    /**
     * Every warning type listed here defaults to TRUE, so each warning is shown until the user
     * turns it off; a warning type not added here is missing from the map.
     */
    private WarningsConfigurationItem createWarningsConfigurationItem() {
        Map<WarningsConfigurationItemTypeEnum, Boolean> warnings = new HashMap<>();

        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_WELCOME, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_NO_TM, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_TRANSCHECK, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_TRANSCHECK_ALL, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_TARGET_NOT_EMPTY, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_COPY_ALL_SOURCE, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_EOF, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_REMOVE_TAGS_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_REMOVE_ALL_TAGS_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_CLEAR_TARGET_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_CLEAR_ALL_TARGETS_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_REMOVE_TERM_WARN_IN_EDITOR, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_DUPLICATE_SHORTCUT_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_TARGET_WITH_TAGS_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_TERMINOLOGY_HIGHLIGHT_ALL_UPDATE, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_REMOVE_TM_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_REMOVE_GLOSSARY_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_REMOVE_BLACKLIST_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_UNLOCK_SEGMENT_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_LICENCE_EXPIRATION, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_CONFIGURE_MS_WORD_TABLE, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_MISSING_SPELLCHECK_DICTIONARY_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_PC_REUSE_PROJECT_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_SEGMENT_STATE_CHANGE_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_MARK_FINISHED_PHASE_EMPTY_SEGMENT_WARN, Boolean.TRUE);
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_LOCK_ALL_SEGMENTS_WARN, Boolean.TRUE);
        // This entry wraps onto two lines but sets TRUE like all the others.
        warnings.put(WarningsConfigurationItemTypeEnum.SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST_WARN,
                Boolean.TRUE);

        // The map is filled before the constructor runs, because the item is built from it rather
        // than through setters.
        WarningsConfigurationItem warningsConfigurationItem = new WarningsConfigurationItem(warnings);

        warningsConfigurationItem.clearModified();
        return warningsConfigurationItem;
    }

    /**
     * The default XLIFF storing type depends on the license: the current client group is passed to
     * LicenseBasedXliffStoringResolver.
     */
    private XliffStoringType provideDefaultXliffStoring() {
        String clientGroup = MlrFactory.getInstance().getMlr().getClientGroup();
        return LicenseBasedXliffStoringResolver.getDefaultXliffStoringType(clientGroup);
    }
}
