/*
 * Persists a shortcut-keys configuration item into a configuration store and reads it back,
 * starting from factory defaults loaded from bundled JSON resources. createFactoryItem picks a
 * ShortcutsOsType from the application type and, for web clients, from the client platform held in
 * the temporary context, then fills the item's scheme map from the matching factory file. Loading
 * lays stored descriptors over that map, so the item must already hold its factory schemes and OS
 * type before loadProjectConfigurationItem runs. Storing rewrites the whole shortcutKeys element
 * and carries the other web platform's schemes over through a temporary item, so saving one
 * platform does not drop the other's.
 */
package org.brarimex.editor.preferences.store;

import activator.Activator;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.layout.services.ApplicationType;
import org.brarimex.editor.layout.services.ApplicationTypeService;
import org.brarimex.editor.layout.services.ClientPlatformType;
import org.brarimex.editor.osgi.ResourceUtils;
import org.brarimex.editor.preferences.services.items.ShortcutKeysConfigurationItem;
import org.brarimex.editor.preferences.services.items.ShortcutKeysDescriptor;
import org.brarimex.editor.preferences.services.items.ShortcutsKeySchemeEnum;
import org.brarimex.editor.preferences.services.items.ShortcutsOsType;
import org.brarimex.editor.preferences.store.commons.ShortcutJsonReader;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortcutKeysConfigurationItemStorager
        extends
        AbstractStorager<ShortcutKeysConfigurationItem> {

    /**
     * Maps each ShortcutsKeySchemeEnum constant to the lowercase string used both as a key of the
     * item's scheme map and as a scheme's element name in the store, and back again; null or any
     * unmatched input raises EnumParserException instead of returning null.
     */
    protected static final class ShortcutsKeySchemeEnumParser
            implements
            EnumParser<ShortcutsKeySchemeEnum> {

        protected static final String CLASIC = "classic";
        protected static final String NULL_STRING_VALUE = "typeValue for ShortcutsKeySchemeEnum option is null.";
        protected static final String NULL_TYPE_VALUE = "type for PlaceablesPlaceableRepresentationEnum option is null.";
        protected static final String SDLX = "sdlx";
        protected static final String TRADOS = "trados";
        protected static final String UNPARSABLE_ENUM_TYPE = "ShortcutsKeySchemeEnum %s option isn't available.";
        protected static final String UNPARSABLE_STRING = "typeValue %s for ShortcutsKeySchemeEnum option isn't available.";
        protected static final String WORDFAST = "wordfast";

        @Override
        public String parse(ShortcutsKeySchemeEnum type)
                throws EnumParserException {
            if (type == null) {
                throw new EnumParserException(NULL_TYPE_VALUE);
            }

            String typeValue;
            switch (type) {
            case WORDFAST:
                typeValue = WORDFAST;
                break;
            case TRADOS:
                typeValue = TRADOS;
                break;
            case SDLX:
                typeValue = SDLX;
                break;
            case CLASIC:
                typeValue = CLASIC;
                break;
            // Reached only by a constant other than the four handled above.
            default:
                throw new EnumParserException(String
                        .format(UNPARSABLE_ENUM_TYPE, type));
            }

            return typeValue;
        }

        @Override
        public ShortcutsKeySchemeEnum parse(String typeValue)
                throws EnumParserException {
            if (typeValue == null) {
                throw new EnumParserException(NULL_STRING_VALUE);
            }

            ShortcutsKeySchemeEnum type;
            // Matching is exact and case-sensitive, so "Trados" or " trados" fall through to the
            // default branch and throw.
            switch (typeValue) {
            case WORDFAST:
                type = ShortcutsKeySchemeEnum.WORDFAST;
                break;
            case TRADOS:
                type = ShortcutsKeySchemeEnum.TRADOS;
                break;
            case SDLX:
                type = ShortcutsKeySchemeEnum.SDLX;
                break;
            case CLASIC:
                type = ShortcutsKeySchemeEnum.CLASIC;
                break;
            default:
                throw new EnumParserException(String
                        .format(UNPARSABLE_STRING, typeValue));
            }

            return type;
        }

    }

    private static final Logger LOG = LoggerFactory
            .getLogger(ShortcutKeysConfigurationItemStorager.class);
    /**
     * Wrapper element names: web OSX schemes go under osxShortcutSchemes, web Windows and Unix
     * share winuxShortcutSchemes, and desktop schemes sit directly under the shortcutKeys element.
     */
    private static final String OSX_SHORTCUT_SCHEMES = "osxShortcutSchemes";

    private static final String PLACE = "place";
    private static final String SELECTED = "selected";

    private static final String SHORTCUT_DESCRIPTION = "shortcutDescription";
    private static final String SHORTCUT_KEYS = "shortcutKeys";
    private static final String WINUX_SHORTCUT_SCHEMES = "winuxShortcutSchemes";
    private static final String INC_UNBOUND_COMMANDS = "incUnboundCommands";
    /**
     * Factory JSON files, looked up in the activator bundle under
     * RESOURCES_PREFERENCES_FACTORY_LOCATION; only WEB_OSX uses the osx file.
     */
    protected static final String FACTORY_UI_PREFS_FILE = "factory_preferences_shortcuts.json";
    protected static final String OSX_FACTORY_UI_PREFS_FILE = "osx_factory_preferences_shortcuts.json";
    protected static final String RESOURCES_PREFERENCES_FACTORY_LOCATION = "resources/preferences/factory/";
    /**
     * Set and cleared only through the synchronized accessors, from addApplicationTypeService and
     * removeApplicationTypeService; createFactoryItem uses it without a null check, so a factory
     * item can only be built while a service is bound.
     */
    private ApplicationTypeService _applicationTypeService;

    /**
     * Holds no state, so one instance serves every load and store.
     */
    private final ShortcutsKeySchemeEnumParser _shortcutsKeySchemeEnumParser = new ShortcutsKeySchemeEnumParser();

    private synchronized ApplicationTypeService getApplicationTypeService() {
        return _applicationTypeService;
    }

    private ShortcutsKeySchemeEnumParser getShortcutsKeySchemeEnumParser() {
        return _shortcutsKeySchemeEnumParser;
    }

    /**
     * Replaces the item's whole scheme map with one freshly built from the factory file for the
     * given OS type and records that type; outer keys are scheme strings such as "trados" and
     * inner keys are shortcut names, the shape that loadShortcutSchemes lays stored entries over.
     */
    private void initializeShortcuts(ShortcutKeysConfigurationItem item,
            ShortcutsOsType shortcutsOsType) {
        String uiPreferences = getUIFilePreferences(shortcutsOsType);
        Map<String, Map<String, ShortcutKeysDescriptor>> shortcutsMap = ShortcutJsonReader
                .prepareShortcutKeysMap(uiPreferences);

        item.setShortcuts(shortcutsMap);
        item.setShortcutsOsType(shortcutsOsType);
    }

    /**
     * Reads stored descriptors into the item's existing map, scheme by scheme; the item's OS type
     * decides where the schemes element is looked up.
     */
    private void loadShortcutSchemes(ConfigurationStoreService store,
            ElementReference shortcutsElement,
            ShortcutKeysConfigurationItem shortcutKeysConfItem) {
        ElementReference shortcutsSchemesElement = prepareShortcutsSchemesElement(
                store, shortcutsElement, shortcutKeysConfItem);

        Map<String, Map<String, ShortcutKeysDescriptor>> shortcutSchemes = shortcutKeysConfItem
                .getShortcuts();
        // Iterating the enum rather than the map means map keys that are not scheme names are
        // never read back, and schemes missing from the map are skipped without touching the
        // store.
        for (ShortcutsKeySchemeEnum platform : ShortcutsKeySchemeEnum.values()) {
            String platformString = stringifyShortcutsEnum(platform);

            Map<String, ShortcutKeysDescriptor> shortcuts = shortcutSchemes
                    .get(platformString);
            if (shortcuts != null) {
                ElementReference platformElement = store.getElement(
                        shortcutsSchemesElement, platformString);

                // Store arrays are addressed from index 1, so with a count of 3 the loop reads
                // shortcutDescription elements 1, 2 and 3.
                int count = store
                        .countElements(platformElement, SHORTCUT_DESCRIPTION);
                for (int index = 1; index <= count; index++) {
                    ElementReference shortcutDescription = store.getElement(
                            platformElement, StorePathUtil
                                    .arrayElement(SHORTCUT_DESCRIPTION, index));

                    String name = store.getProperty(shortcutDescription, "name");
                    String shortcut = store
                            .getProperty(shortcutDescription, "shortcut");
                    // Optional properties stay null when absent; storeShortcutSchemes omits them
                    // when empty, so an empty string that is saved comes back as null.
                    String menuItemName = null;
                    if (store.containsElement(shortcutDescription,
                            "menuItemName")) {
                        menuItemName = store
                                .getProperty(shortcutDescription,
                                        "menuItemName");
                    }
                    String additionalObj = null;
                    if (store.containsElement(shortcutDescription,
                            "additionalObj")) {
                        additionalObj = store
                                .getProperty(shortcutDescription,
                                        "additionalObj");
                    }
                    ElementReference availableElement = store
                            .getElement(shortcutDescription, "availableIn");
                    List<String> availablePlaces = store
                            .getList(availableElement, PLACE);
                    // An empty place list is only logged; the descriptor is still built and can
                    // replace the factory one.
                    if (availablePlaces.isEmpty()) {
                        LOG
                                .error(
                                        "empty field list availableIn on platform {} with shortcut {}",
                                        platformString, name);
                    }

                    ShortcutKeysDescriptor shortcutKeysDescriptor = new ShortcutKeysDescriptor(
                            name, shortcut, additionalObj, menuItemName,
                            availablePlaces);

                    // only shortcuts known from the factory defaults are overridden
                    if (shortcuts.containsKey(shortcutKeysDescriptor.getName())) {
                        shortcuts.put(shortcutKeysDescriptor.getName(),
                                shortcutKeysDescriptor);
                    }
                }
            }
        }

    }

    /**
     * Finds where scheme elements live under the shortcutKeys element for the item's OS type: OSX
     * always reads the osxShortcutSchemes child, while Windows and Unix use winuxShortcutSchemes
     * when present and otherwise the shortcutKeys element itself, which is the layout desktop
     * writes, so data saved without the wrapper is still read.
     */
    private ElementReference prepareShortcutsSchemesElement(
            ConfigurationStoreService store,
            ElementReference shortcutsElement,
            ShortcutKeysConfigurationItem shortcutKeysConfItem) {
        ElementReference shortcutsSchemesElement;
        // A null OS type fails here with NullPointerException, as Java does for a switch on a null
        // enum.
        switch (shortcutKeysConfItem.getShortcutsOsType()) {
        case WEB_OSX:
            shortcutsSchemesElement = store
                    .getElement(shortcutsElement, OSX_SHORTCUT_SCHEMES);
            break;
        case WEB_WIN:
            if (store
                    .containsElement(shortcutsElement, WINUX_SHORTCUT_SCHEMES)) {
                shortcutsSchemesElement = store
                        .getElement(shortcutsElement, WINUX_SHORTCUT_SCHEMES);
            } else {
                shortcutsSchemesElement = shortcutsElement;
            }
            break;
        case WEB_UNIX:
            if (store
                    .containsElement(shortcutsElement, WINUX_SHORTCUT_SCHEMES)) {
                shortcutsSchemesElement = store
                        .getElement(shortcutsElement, WINUX_SHORTCUT_SCHEMES);
            } else {
                shortcutsSchemesElement = shortcutsElement;
            }
            break;
        case DESKTOP:
            shortcutsSchemesElement = shortcutsElement;
            break;
        default:
            throw new ProjectConfigurationItemStoragerException(
                    "bad ShortcutsOsType parameter");

        }
        return shortcutsSchemesElement;
    }

    /**
     * Synchronized together with the getter, so a service bound or unbound on another thread is
     * visible to createFactoryItem.
     */
    private synchronized void setApplicationTypeService(
            ApplicationTypeService applicationTypeService) {
        _applicationTypeService = applicationTypeService;

    }

    /**
     * Writes the inverse of loadShortcutSchemes: for a WEB_UNIX item holding a "trados" scheme
     * with two shortcuts, it adds shortcutKeys/winuxShortcutSchemes/trados with two
     * shortcutDescription children, each holding name, shortcut, an optional additionalObj and
     * menuItemName, and an availableIn element with one place per entry.
     */
    private void storeShortcutSchemes(ConfigurationStoreService store,
            ShortcutKeysConfigurationItem shortcutKeysItem,
            ElementReference shortcutsElement) {
        ElementReference shortcutsSchemesElement;
        switch (shortcutKeysItem.getShortcutsOsType()) {
        case WEB_OSX:
            // A null value creates a container element that the following properties are added
            // under.
            shortcutsSchemesElement = store.addProperty(shortcutsElement,
                    OSX_SHORTCUT_SCHEMES, null);
            break;
        case WEB_WIN:
            shortcutsSchemesElement = store.addProperty(shortcutsElement,
                    WINUX_SHORTCUT_SCHEMES, null);
            break;
        case WEB_UNIX:
            shortcutsSchemesElement = store.addProperty(shortcutsElement,
                    WINUX_SHORTCUT_SCHEMES, null);
            break;
        case DESKTOP:
            shortcutsSchemesElement = shortcutsElement;
            break;
        default:
            throw new ProjectConfigurationItemStoragerException(
                    "bad ShortcutsOsType parameter");

        }
        Map<String, Map<String, ShortcutKeysDescriptor>> shortcutsMap = shortcutKeysItem
                .getShortcuts();
        for (Map.Entry<String, Map<String, ShortcutKeysDescriptor>> shortcutEntry : shortcutsMap
                .entrySet()) {
            // Every key in the map is written, whereas loading reads back only keys named by
            // ShortcutsKeySchemeEnum.
            ElementReference platformElement = store.addProperty(
                    shortcutsSchemesElement, shortcutEntry.getKey(), null);

            Map<String, ShortcutKeysDescriptor> shortcuts = shortcutEntry
                    .getValue();
            for (ShortcutKeysDescriptor shortcut : shortcuts.values()) {
                ElementReference descriptionElement = store.addProperty(
                        platformElement, SHORTCUT_DESCRIPTION, null);

                store.addProperty(descriptionElement, "name", shortcut.getName());
                store.addProperty(descriptionElement, "shortcut", shortcut
                        .getShortcut());
                if (StringUtils.isNotEmpty(shortcut.getAdditionalObj())) {
                    store.addProperty(descriptionElement, "additionalObj",
                            shortcut.getAdditionalObj());
                }
                if (StringUtils.isNotEmpty(shortcut.getMenuItemName())) {
                    store.addProperty(descriptionElement, "menuItemName",
                            shortcut.getMenuItemName());
                }
                List<String> availableIn = shortcut.getAvailableIn();
                // availableIn is always written, even when its list is empty, so the load side
                // finds the element it asks for.
                ElementReference availableElement = store.addProperty(
                        descriptionElement, "availableIn", null);

                for (String availablePlace : availableIn) {
                    store.addProperty(availableElement, PLACE, availablePlace);
                }

            }
        }
    }

    /**
     * Returns null after logging if the parser rejects the constant, rather than passing the
     * exception on.
     */
    private String stringifyShortcutsEnum(ShortcutsKeySchemeEnum platform) {
        String platformString = null;
        try {
            platformString = getShortcutsKeySchemeEnumParser().parse(platform);
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        return platformString;
    }

    protected void addApplicationTypeService(
            ApplicationTypeService applicationTypeService) {
        setApplicationTypeService(applicationTypeService);
    }

    /**
     * Copies the four item fields from source to target; the scheme map is handed straight to the
     * target's setter.
     */
    @Override
    protected void copyItemData(ShortcutKeysConfigurationItem sourceItem,
            ShortcutKeysConfigurationItem targetItem) {
        targetItem.setIncUnboundCommands(sourceItem.isIncUnboundCommands());
        targetItem.setSelected(sourceItem.getSelected());
        targetItem.setShortcuts(sourceItem.getShortcuts());
        targetItem.setShortcutsOsType(sourceItem.getShortcutsOsType());
    }

    @Override
    protected ShortcutKeysConfigurationItem createFactoryItem(
            MlProjectOptionsType mlProjectOptionsType) {
        ShortcutKeysConfigurationItem item = new ShortcutKeysConfigurationItem();

        ApplicationType applicationType = getApplicationTypeService()
                .getApplicationType();

        ShortcutsOsType shortcutsOsType;
        // For web applications a ClientPlatformType must be present in the temporary context: a
        // null value fails at the switch with NullPointerException, and any unmatched value throws
        // the storager exception. Every non-web application type maps to DESKTOP.
        if (applicationType == ApplicationType.WEB) {
            ClientPlatformType clientPlatformType = (ClientPlatformType) ContextHolder.getContext()
                    .getTemporaryContext()
                    .getItem(ClientPlatformType.class);

            switch (clientPlatformType) {
            case WIN:
                shortcutsOsType = ShortcutsOsType.WEB_WIN;
                break;
            case MAC:
                shortcutsOsType = ShortcutsOsType.WEB_OSX;
                break;
            case UNIX:
                shortcutsOsType = ShortcutsOsType.WEB_UNIX;
                break;
            default:
                throw new ProjectConfigurationItemStoragerException(
                        "bad parameter clientPlatform");

            }
        } else {
            shortcutsOsType = ShortcutsOsType.DESKTOP;
        }

        initializeShortcuts(item, shortcutsOsType);
        // The factory item counts as unmodified once its defaults are set.
        item.setModified(false);
        return item;
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return SHORTCUT_KEYS;
    }

    /**
     * Reads the whole factory file as UTF-8 text; Windows, Unix and desktop share one file, and
     * OSX has its own.
     */
    protected String getUIFilePreferences(ShortcutsOsType shortcutsOsType) {
        String factoryUiPrefsFile;
        switch (shortcutsOsType) {
        case WEB_OSX:
            factoryUiPrefsFile = OSX_FACTORY_UI_PREFS_FILE;
            break;
        case WEB_WIN:
        case WEB_UNIX:
        case DESKTOP:
            factoryUiPrefsFile = FACTORY_UI_PREFS_FILE;
            break;
        default:
            throw new IllegalArgumentException("bad shortcutsOsType parameter");

        }

        // The resource is looked up in the activator's bundle; an exception thrown by this lookup
        // is outside the try below and reaches the caller.
        InputStream inputStream = ResourceUtils.getInstance()
                .getInputStream(Activator.getBundle(),
                        RESOURCES_PREFERENCES_FACTORY_LOCATION,
                        factoryUiPrefsFile);

        // If reading or closing throws, the error is logged; a failed read leaves null, which
        // initializeShortcuts passes on to ShortcutJsonReader, while a failure that happens only
        // at close still returns the text already read.
        String UIPreferences = null;
        try {
            UIPreferences = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            inputStream.close();
        } catch (Exception e) {
            LOG.error("Couldn't load shortcuts from " + factoryUiPrefsFile, e);
        }
        return UIPreferences;
    }

    @Override
    protected void loadProjectConfigurationItem(
            ConfigurationStoreService store,
            String rootPathInStore,
            ShortcutKeysConfigurationItem targetItem) {

        // targetItem must already hold its factory schemes and OS type, since loadShortcutSchemes
        // only replaces entries already in the map.
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        ElementReference shortcutsElement = store.getElement(rootElement,
                getStoragerRootElementName());
        try {
            // The item's current flag is passed along with the key, and whatever the store returns
            // replaces it.
            boolean booleanProperty = store
                    .getBooleanProperty(shortcutsElement, INC_UNBOUND_COMMANDS,
                            targetItem.isIncUnboundCommands());
            targetItem.setIncUnboundCommands(booleanProperty);

            String stringProperty = store
                    .getProperty(shortcutsElement, SELECTED);
            // An unknown or missing selected scheme is logged and the item is flagged modified
            // while keeping its previous selection; the scheme descriptors are still loaded
            // afterwards.
            try {
                targetItem.setSelected(getShortcutsKeySchemeEnumParser()
                        .parse(stringProperty));
            } catch (EnumParserException e) {
                LOG.error(e.getMessage(), e);
                targetItem.setModified(true);
            }

            loadShortcutSchemes(store, shortcutsElement, targetItem);
        } catch (ConfigurationStoreException e) {
            // Store failures are wrapped in ProjectConfigurationItemStoragerException, which this
            // method throws without declaring it.
            throw new ProjectConfigurationItemStoragerException(e);
        }

    }

    /**
     * Clears the service only when the one being removed equals the bound one, so removing an
     * older service leaves a newer binding in place.
     */
    protected void removeApplicationTypeService(
            ApplicationTypeService applicationTypeService) {
        if (applicationTypeService.equals(getApplicationTypeService())) {
            setApplicationTypeService(null);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(
            ShortcutKeysConfigurationItem item,
            ConfigurationStoreService store,
            String rootPathInStore)
            throws ProjectConfigurationItemStoragerException {
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        try {
            // schemes of the other web platform are read first so they survive recreating the root element
            ShortcutKeysConfigurationItem itemWithAdditionalShortcuts = null;

            // An OSX save always carries the Windows/Unix schemes over: they are read from
            // winuxShortcutSchemes, or from the shortcutKeys element itself when that wrapper is
            // absent, into a temporary item seeded with the WEB_WIN factory defaults, so even with
            // nothing stored those defaults get written under winuxShortcutSchemes.
            if (item.getShortcutsOsType() == ShortcutsOsType.WEB_OSX) {
                ElementReference shortcutsElement = store.getElement(
                        rootElement, SHORTCUT_KEYS);
                boolean webWinuxSchemesExist = store.containsElement(
                        shortcutsElement, WINUX_SHORTCUT_SCHEMES);
                if (webWinuxSchemesExist) {
                    shortcutsElement = store.getElement(shortcutsElement,
                            WINUX_SHORTCUT_SCHEMES);
                }

                itemWithAdditionalShortcuts = new ShortcutKeysConfigurationItem();
                initializeShortcuts(itemWithAdditionalShortcuts,
                        ShortcutsOsType.WEB_WIN);
                // The element passed here is already resolved; with WEB_WIN, loadShortcutSchemes
                // looks for a winuxShortcutSchemes child inside it and, finding none, reads it
                // directly.
                loadShortcutSchemes(store, shortcutsElement,
                        itemWithAdditionalShortcuts);

            } else if (item.getShortcutsOsType() == ShortcutsOsType.WEB_WIN
                    || item.getShortcutsOsType() == ShortcutsOsType.WEB_UNIX) {
                ElementReference shortcutsElement = store.getElement(
                        rootElement, SHORTCUT_KEYS);
                boolean webOsxSchemesExist = store.containsElement(
                        shortcutsElement, OSX_SHORTCUT_SCHEMES);
                // A Windows or Unix save carries OSX schemes over only when osxShortcutSchemes
                // already exists; the shortcutKeys element is passed as it is because the WEB_OSX
                // type makes loadShortcutSchemes step into that child itself.
                if (webOsxSchemesExist) {
                    itemWithAdditionalShortcuts = new ShortcutKeysConfigurationItem();
                    initializeShortcuts(itemWithAdditionalShortcuts,
                            ShortcutsOsType.WEB_OSX);
                    loadShortcutSchemes(store, shortcutsElement,
                            itemWithAdditionalShortcuts);
                }
            }

            // From here on everything goes into the freshly created element; only the temporary
            // item's schemes are written, never its selection or flag.
            ElementReference shortcutsElement = recreateStoragerRootElement(
                    store, rootElement);

            // getSelected must not be null here, or getName throws NullPointerException.
            store.addProperty(shortcutsElement, SELECTED, item.getSelected()
                    .getName());
            store.addProperty(shortcutsElement, INC_UNBOUND_COMMANDS, Boolean
                    .toString(item.isIncUnboundCommands()));
            // The saved item's schemes are written first and the carried-over platform's schemes
            // second, each under its own wrapper; a desktop item never has carried-over schemes.
            storeShortcutSchemes(store, item, shortcutsElement);
            if (itemWithAdditionalShortcuts != null) {
                storeShortcutSchemes(store, itemWithAdditionalShortcuts,
                        shortcutsElement);
            }

        } catch (ConfigurationStoreException e) {
            // Store failures are logged before being wrapped and rethrown.
            LOG.error(e.getMessage(), e);
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

}
