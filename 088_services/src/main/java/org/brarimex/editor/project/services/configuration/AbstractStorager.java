/*
 * Base class for storagers that create, copy, load, store and test the availability of one
 * configuration item type at the FACTORY, DEFAULT and USER levels. At construction the item class
 * is resolved by reflection from the subclass's generic type argument. Each public entry point
 * first validates its arguments, then branches on whether that class is an application, ML project
 * or BL project item, and hands off to a private per-kind method that accepts or rejects the
 * level. Subclasses supply the factory item, the actual reads and writes against the store, the
 * copying, the root element names and the logger. Every load path starts from a fresh factory item
 * and falls back to a new factory item if reading fails.
 */
package org.brarimex.editor.project.services.configuration;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ApplicationConfigurationItem;
import org.brarimex.editor.project.services.BlProjectConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStorager;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.slf4j.Logger;

public abstract class AbstractStorager<T extends ConfigurationItem> implements ProjectConfigurationItemStorager<T> {

    private static final String ML_PROJECT_ITEM_DOES_NOT_SUPPORT_LEVEL = "MlProject item does not support level: ";
    private static final String BL_PROJECT_ITEM_DOES_NOT_SUPPORT_LEVEL = "BlProject item does not support level: ";
    private static final String APPLICATION_ITEM_DOES_NOT_SUPPORT_LEVEL = "Application item does not support level: ";
    private static final String NOT_SUPPORTED_ITEM_TYPE = "Not supported item type ";
    private static final String NULL_ITEM = "Null item";
    private static final String NULL_LEVEL = "Null level";
    public static final String NULL_STORE = "Null store";
    private static final String COULD_NOT_LOAD_ITEM = "Could not load item. Using factory item.";
    /**
     * Resolved once per instance from getClass(), so it reflects the concrete runtime subclass:
     * for FooStorager extends AbstractStorager<FooItem> it holds FooItem.
     */
    private final Class<T> _itemClass = calculateItemClassType();

    @Override
    public final T copyItem(T item) throws ProjectConfigurationItemStoragerException {
        checkItem(item);
        T result = createFactoryItem(null);
        copyItemData(item, result);
        return result;
    }

    @Override
    public final void copyItemProperties(T sourceItem, T targetItem)
            throws ProjectConfigurationItemStoragerException {
        // Only the source is null-checked; the target is passed to copyItemData as given.
        checkItem(sourceItem);
        copyItemData(sourceItem, targetItem);
    }

    @Override
    public final Class<T> getItemClass() {
        return _itemClass;
    }

    @Override
    public final boolean isItemAvailable(ConfigurationItemLevel level, ConfigurationStoreService store,
            String rootPathInStore) {
        // Level must be non-null; the store and root path are checked only for non-FACTORY levels,
        // so FACTORY queries may pass a null store.
        checkCommonParameters(level, store, rootPathInStore);
        boolean result = false;
        Class<T> itemClass = getItemClass();
        // The branch order decides the kind when a class implements more than one of these
        // interfaces: application wins over ML project, which wins over BL project.
        if (ApplicationConfigurationItem.class.isAssignableFrom(itemClass)) {
            result = isApplicationItemAvailable(level, store, rootPathInStore);
        } else if (MlProjectConfigurationItem.class.isAssignableFrom(itemClass)) {
            result = isMlProjectItemAvailable(level, store, rootPathInStore);
        } else if (BlProjectConfigurationItem.class.isAssignableFrom(itemClass)) {
            result = isBlProjectItemAvailable(level, store, rootPathInStore);
        } else {
            // Reached when the item class implements none of the three item interfaces.
            throw new ProjectConfigurationItemStoragerException(NOT_SUPPORTED_ITEM_TYPE + itemClass.getName());
        }
        return result;
    }

    @Override
    public final T loadItem(ConfigurationItemLevel level, MlProjectOptionsType mlProjectOptionsType,
            ConfigurationStoreService store, String rootPathInStore) throws ProjectConfigurationItemStoragerException {
        checkCommonParameters(level, store, rootPathInStore);
        T result = null;
        Class<T> itemClass = getItemClass();
        if (ApplicationConfigurationItem.class.isAssignableFrom(itemClass)) {
            // The options type is only forwarded to createFactoryItem; loading from the store does
            // not receive it.
            result = loadApplicationItem(level, mlProjectOptionsType, store, rootPathInStore);
        } else if (MlProjectConfigurationItem.class.isAssignableFrom(itemClass)) {
            result = loadMlProjectItem(level, mlProjectOptionsType, store, rootPathInStore);
        } else if (BlProjectConfigurationItem.class.isAssignableFrom(itemClass)) {
            result = loadBlProjectItem(level, mlProjectOptionsType, store, rootPathInStore);
        } else {
            throw new ProjectConfigurationItemStoragerException(NOT_SUPPORTED_ITEM_TYPE + itemClass.getName());
        }
        return result;
    }

    @Override
    public final void storeItem(T item, ConfigurationItemLevel level, ConfigurationStoreService store,
            String rootPathInStore) throws ProjectConfigurationItemStoragerException {
        // The item is checked before the level and store, so a null item is reported even when
        // other arguments are also invalid.
        checkItem(item);
        checkCommonParameters(level, store, rootPathInStore);
        Class<T> itemClass = getItemClass();
        if (ApplicationConfigurationItem.class.isAssignableFrom(itemClass)) {
            storeApplicationItem(item, level, store, rootPathInStore);
        } else if (MlProjectConfigurationItem.class.isAssignableFrom(itemClass)) {
            storeMlProjectItem(item, level, store, rootPathInStore);
        } else if (BlProjectConfigurationItem.class.isAssignableFrom(itemClass)) {
            storeBlProjectItem(item, level, store, rootPathInStore);
        } else {
            throw new ProjectConfigurationItemStoragerException(NOT_SUPPORTED_ITEM_TYPE + itemClass.getName());
        }
    }

    /**
     * Called by copyItem and copyItemProperties, each time after the source has been null-checked.
     */
    protected abstract void copyItemData(T sourceItem, T targetItem);

    /**
     * Called with null from copyItem and with the caller's options type on load paths; load paths
     * call it a second time to get a fresh item after a failed read.
     */
    protected abstract T createFactoryItem(MlProjectOptionsType optionsType);

    /**
     * Used to report load failures and passed to StoreUtils for availability checks and
     * old-element removal.
     */
    protected abstract Logger getLog();

    /**
     * A null return means there is no legacy element name; ML project availability then skips its
     * fallback lookup, and the null is passed on when the root element is recreated.
     */
    protected String getOldStoragerRootElementName() {
        return null;
    }

    protected ElementReference getRootElement(ConfigurationStoreService store, String rootPathInStore)
            throws ProjectConfigurationItemStoragerException {
        return StoreUtils.getRootElement(store, rootPathInStore);
    }

    /**
     * Element name used by every store-backed availability check and by
     * recreateStoragerRootElement.
     */
    protected abstract String getStoragerRootElementName();

    /**
     * Fills the given item in place; any Exception it throws is caught by the load paths, logged,
     * and the item is replaced with a new factory item.
     */
    protected abstract void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
            T item);

    /**
     * The element under the current name is recreated first, then the element under the old name
     * is removed; the reference returned is the one obtained before that removal.
     */
    protected ElementReference recreateStoragerRootElement(ConfigurationStoreService store, ElementReference rootElement)
            throws ProjectConfigurationItemStoragerException {
        ElementReference recreatedElement =
                StoreUtils.recreateStoragerRootElement(store, rootElement, getStoragerRootElementName());
        StoreUtils.removeStoragerRootElement(store, rootElement, getOldStoragerRootElementName(), getLog());
        return recreatedElement;
    }

    /**
     * Only reached for levels the item kind accepts for storing; exceptions it throws are not
     * caught here and propagate to the storeItem caller.
     */
    protected abstract void storeProjectConfigurationItem(T item, ConfigurationStoreService store,
            String rootPathInStore) throws ProjectConfigurationItemStoragerException;

    private Class<T> calculateItemClassType() {
        ParameterizedType parametrizedType;
        Type superType = getClass().getGenericSuperclass();
        // Succeeds for a direct subclass such as FooStorager extends AbstractStorager<FooItem>,
        // whose generic superclass carries the type argument.
        if (superType instanceof ParameterizedType) {
            parametrizedType = (ParameterizedType) superType;
        } else {
            // Not a direct generic subclass: look one level higher in the hierarchy
            parametrizedType = calculateSuperItemType();
        }
        Class<T> classType;
        if (parametrizedType != null) {
            // The first type argument is taken as the item class, for example FooItem from
            // AbstractStorager<FooItem>.
            classType = (Class<T>) parametrizedType.getActualTypeArguments()[0];
        } else {
            // Null when neither the parent nor the grandparent of the runtime class is
            // parameterized.
            classType = null;
        }
        return classType;
    }

    private ParameterizedType calculateSuperItemType() {
        ParameterizedType classType;
        // Looks exactly one level higher: for Sub extends FooStorager extends
        // AbstractStorager<FooItem>, this is AbstractStorager<FooItem>; deeper hierarchies are not
        // searched.
        Type superType = getClass().getSuperclass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            classType = (ParameterizedType) superType;
        } else {
            classType = null;
        }
        return classType;
    }

    private void checkCommonParameters(ConfigurationItemLevel level, ConfigurationStoreService store,
            String rootPathInStore) {
        checkLevel(level);
        // FACTORY items are built without the store, so the store and root path checks are skipped
        // for that level.
        if (!ConfigurationItemLevel.FACTORY.equals(level)) {
            checkStoreAndRootPath(store, rootPathInStore);
        }
    }

    private void checkItem(T item) {
        if (item == null) {
            throw new ProjectConfigurationItemStoragerException(NULL_ITEM);
        }
    }

    private void checkLevel(ConfigurationItemLevel level) {
        if (level == null) {
            throw new ProjectConfigurationItemStoragerException(NULL_LEVEL);
        }
    }

    private void checkStore(ConfigurationStoreService store) {
        if (store == null) {
            throw new ProjectConfigurationItemStoragerException(NULL_STORE);
        }
    }

    private void checkStoreAndRootPath(ConfigurationStoreService store, String rootPathInStore) {
        checkStore(store);
        // The root path is validated against the store by StoreUtils after the store itself is
        // known to be non-null.
        StoreUtils.checkRootPathExistance(store, rootPathInStore);
    }

    private boolean isApplicationItemAvailable(ConfigurationItemLevel level, ConfigurationStoreService store,
            String rootPathInStore) {
        boolean result;
        // FACTORY always reports true, USER asks the store, and DEFAULT reports false without
        // touching the store; any other level throws.
        switch (level) {
        case FACTORY:
            result = true;
            break;

        case USER:
            result = StoreUtils.isAvailableInStore(store, rootPathInStore, getStoragerRootElementName(), getLog());
            break;

        case DEFAULT:
            result = false;
            break;

        default:
            throw new ProjectConfigurationItemStoragerException(APPLICATION_ITEM_DOES_NOT_SUPPORT_LEVEL + level);
        }
        return result;
    }

    private boolean isBlProjectItemAvailable(ConfigurationItemLevel level, ConfigurationStoreService store,
            String rootPathInStore) {
        boolean result;
        // DEFAULT and USER share the same lookup under the current root element name.
        switch (level) {
        case FACTORY:
            result = true;
            break;

        case DEFAULT:
        case USER:
            result = StoreUtils.isAvailableInStore(store, rootPathInStore, getStoragerRootElementName(), getLog());
            break;

        default:
            throw new ProjectConfigurationItemStoragerException(BL_PROJECT_ITEM_DOES_NOT_SUPPORT_LEVEL + level);
        }
        return result;
    }

    private boolean isMlProjectItemAvailable(ConfigurationItemLevel level, ConfigurationStoreService store,
            String rootPathInStore) {
        boolean result;
        switch (level) {
        case FACTORY:
            result = true;
            break;

        case DEFAULT:
        case USER:
            result = StoreUtils.isAvailableInStore(store, rootPathInStore, getStoragerRootElementName(), getLog());
            // When the current element is missing and a legacy name is defined, the lookup is
            // repeated under the legacy name, so data stored the older way still counts as
            // available.
            if (!result && getOldStoragerRootElementName() != null) {
                result =
                        StoreUtils.isAvailableInStore(store, rootPathInStore, getOldStoragerRootElementName(), getLog());
            }
            break;

        default:
            throw new ProjectConfigurationItemStoragerException(ML_PROJECT_ITEM_DOES_NOT_SUPPORT_LEVEL + level);
        }
        return result;
    }

    private T loadApplicationItem(ConfigurationItemLevel level, MlProjectOptionsType mlProjectOptionsType,
            ConfigurationStoreService store, String rootPathInStore) throws ProjectConfigurationItemStoragerException {
        T result = null;
        // Only FACTORY and USER are accepted; DEFAULT throws here even though
        // isApplicationItemAvailable answers false for it instead of throwing.
        switch (level) {
        case FACTORY:
            result = createFactoryItem(mlProjectOptionsType);
            break;

        case USER:
            // The item is pre-filled with factory values before the store data is loaded into it.
            result = createFactoryItem(mlProjectOptionsType);
            try {
                loadProjectConfigurationItem(store, rootPathInStore, result);
            } catch (Exception e) {
                getLog().error(COULD_NOT_LOAD_ITEM, e);
                // A read that fails partway may already have changed the item, so a new factory
                // item is returned rather than the partly loaded one.
                result = createFactoryItem(mlProjectOptionsType);
            }
            break;

        default:
            throw new ProjectConfigurationItemStoragerException(APPLICATION_ITEM_DOES_NOT_SUPPORT_LEVEL + level);
        }
        return result;
    }

    private T loadBlProjectItem(ConfigurationItemLevel level, MlProjectOptionsType mlProjectOptionsType,
            ConfigurationStoreService store, String rootPathInStore) throws ProjectConfigurationItemStoragerException {
        T result;
        // FACTORY skips the store; DEFAULT and USER load from it, falling back to a new factory
        // item on any exception.
        switch (level) {
        case FACTORY:
            result = createFactoryItem(mlProjectOptionsType);
            break;

        case DEFAULT:
        case USER:
            result = createFactoryItem(mlProjectOptionsType);
            try {
                loadProjectConfigurationItem(store, rootPathInStore, result);
            } catch (Exception e) {
                getLog().error(COULD_NOT_LOAD_ITEM, e);
                result = createFactoryItem(mlProjectOptionsType);
            }
            break;

        default:
            throw new ProjectConfigurationItemStoragerException(BL_PROJECT_ITEM_DOES_NOT_SUPPORT_LEVEL + level);
        }
        return result;
    }

    private T loadMlProjectItem(ConfigurationItemLevel level, MlProjectOptionsType mlProjectOptionsType,
            ConfigurationStoreService store, String rootPathInStore) throws ProjectConfigurationItemStoragerException {
        T result;
        // Same level handling as the BL project path: FACTORY builds a factory item, while DEFAULT
        // and USER load into one and fall back on failure.
        switch (level) {
        case FACTORY:
            result = createFactoryItem(mlProjectOptionsType);
            break;

        case DEFAULT:
        case USER:
            result = createFactoryItem(mlProjectOptionsType);
            try {
                loadProjectConfigurationItem(store, rootPathInStore, result);
            } catch (Exception e) {
                getLog().error(COULD_NOT_LOAD_ITEM, e);
                result = createFactoryItem(mlProjectOptionsType);
            }
            break;

        default:
            throw new ProjectConfigurationItemStoragerException(ML_PROJECT_ITEM_DOES_NOT_SUPPORT_LEVEL + level);
        }
        return result;
    }

    private void storeApplicationItem(T item, ConfigurationItemLevel level, ConfigurationStoreService store,
            String rootPathInStore) throws ProjectConfigurationItemStoragerException {
        // Application items can be stored only at USER level; FACTORY and DEFAULT both throw.
        if (ConfigurationItemLevel.USER.equals(level)) {
            storeProjectConfigurationItem(item, store, rootPathInStore);
        } else {
            throw new ProjectConfigurationItemStoragerException(APPLICATION_ITEM_DOES_NOT_SUPPORT_LEVEL + level);
        }
    }

    private void storeBlProjectItem(T item, ConfigurationItemLevel level, ConfigurationStoreService store,
            String rootPathInStore) throws ProjectConfigurationItemStoragerException {
        // DEFAULT and USER are written the same way; FACTORY throws because factory items are
        // never persisted.
        if (ConfigurationItemLevel.DEFAULT.equals(level) || ConfigurationItemLevel.USER.equals(level)) {
            storeProjectConfigurationItem(item, store, rootPathInStore);
        } else {
            throw new ProjectConfigurationItemStoragerException(BL_PROJECT_ITEM_DOES_NOT_SUPPORT_LEVEL + level);
        }
    }

    private void storeMlProjectItem(T item, ConfigurationItemLevel level, ConfigurationStoreService store,
            String rootPathInStore) throws ProjectConfigurationItemStoragerException {
        // Same accepted levels as BL project items: DEFAULT and USER are written and FACTORY
        // throws.
        if (ConfigurationItemLevel.DEFAULT.equals(level) || ConfigurationItemLevel.USER.equals(level)) {
            storeProjectConfigurationItem(item, store, rootPathInStore);
        } else {
            throw new ProjectConfigurationItemStoragerException(ML_PROJECT_ITEM_DOES_NOT_SUPPORT_LEVEL + level);
        }
    }
}
