/*
 * Holds project-wide shared settings: boolean feature flags, creation and last-save timestamps, a
 * project options object, a next-gen config id, and a registry of feature strategies keyed by
 * class. Each setX method other than setModified compares the new value with the current one and
 * sets the modified flag only on a real change, so repeated identical writes leave the item
 * unmodified. isModified and clearModified expose and reset that flag through
 * MlProjectConfigurationItem. Registering a strategy never touches the flag.
 */
package org.brarimex.editor.project.services.configuration;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.TimestampUtils;
import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.brarimex.editor.project.services.mloptions.MlProjectOptions;
import org.brarimex.editor.project.services.strategy.ProjectFeatureStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MlSharedDataConfigurationItem implements MlProjectConfigurationItem {

    private static final Logger LOG = LoggerFactory.getLogger(MlSharedDataConfigurationItem.class);

    private boolean _disableLockSegmentButton;

    private boolean _disableTranslatedFileButtons;

    private boolean _enableQueryManagement;

    /**
     * Keyed by the class a strategy was registered under, which can be a supertype of its runtime
     * class; lookups need that exact key.
     */
    private final Map<Class<? extends ProjectFeatureStrategy>, ProjectFeatureStrategy> _featureStrategies;

    private boolean _filterSegmentHistoryData;

    private boolean _hideFilePreview;

    private boolean _hideMachineTranslation;

    private boolean _hideMtScore;

    private boolean _hideNotesTable;

    private long _lastSaveDate;

    private long _mlCreationDate;

    private MlProjectOptions _mlProjectOptions;

    private boolean _modified;

    private int _nextGenTranscheckConfigId;

    public MlSharedDataConfigurationItem(MlProjectOptions mlProjectOptions) {
        // Dates and config id start at -1. These fields are assigned directly rather than through
        // the setters, so only the final setModified(false) decides the initial flag, and a new
        // item starts unmodified.
        _lastSaveDate = -1L;
        _mlCreationDate = -1L;
        _featureStrategies = new HashMap<>();

        _mlProjectOptions = mlProjectOptions;

        _nextGenTranscheckConfigId = -1;

        setModified(false);
    }

    /**
     * Stores featureStrategy under clazz only when its runtime class is clazz or a subtype. For
     * example, an implementation of interface S registered under S.class is stored, while
     * registering it under an unrelated strategy class logs an error and stores nothing. A second
     * call with the same clazz replaces the earlier entry. A null featureStrategy throws
     * NullPointerException from getClass.
     */
    public void addFeatureStrategy(Class<? extends ProjectFeatureStrategy> clazz,
                                   ProjectFeatureStrategy featureStrategy) {

        boolean appropriateObj = clazz.isAssignableFrom(featureStrategy.getClass());

        if (appropriateObj) {
            getFeatureStrategies().put(clazz, featureStrategy);
        } else {
            LOG.error("featureStrategy isn't instance of the specified class {}", clazz.getName());
        }
    }

    @Override
    public void clearModified() {
        setModified(false);
    }

    /**
     * Returns the live map, not a copy; entries put into it directly skip the type check in
     * addFeatureStrategy.
     */
    public Map<Class<? extends ProjectFeatureStrategy>, ProjectFeatureStrategy> getFeatureStrategies() {
        return _featureStrategies;
    }

    /**
     * Looks up by exact key, so a strategy registered under an interface is not found by its
     * concrete class, and null comes back when nothing matches. The cast to T is erased at
     * runtime, so a mismatched entry only fails with ClassCastException where the caller uses the
     * result as T.
     */
    @SuppressWarnings("unchecked")
    public <T extends ProjectFeatureStrategy> T getFeatureStrategy(Class<T> featureStrategyClass) {
        T featureStrategy = null;

        Object featureStrategyObj = getFeatureStrategies().get(featureStrategyClass);

        if (featureStrategyObj != null) {
            featureStrategy = (T) featureStrategyObj;
        }

        return featureStrategy;
    }

    public long getLastSavedDate() {
        return _lastSaveDate;
    }

    public long getMlCreationDate() {
        return _mlCreationDate;
    }

    public MlProjectOptions getMlProjectOptions() {
        return _mlProjectOptions;
    }

    public int getNextGenTranscheckConfigId() {
        return _nextGenTranscheckConfigId;
    }

    public boolean isDisableLockSegmentButton() {
        return _disableLockSegmentButton;
    }

    public boolean isDisableTranslatedFileButtons() {
        return _disableTranslatedFileButtons;
    }

    public boolean isEnableQueryManagement() {
        return _enableQueryManagement;
    }

    public boolean isFilterSegmentHistoryData() {
        return _filterSegmentHistoryData;
    }

    public boolean isHideFilePreview() {
        return _hideFilePreview;
    }

    public boolean isHideMachineTranslation() {
        return _hideMachineTranslation;
    }

    public boolean isHideMtScore() {
        return _hideMtScore;
    }

    public boolean isHideNotesTable() {
        return _hideNotesTable;
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    /**
     * As with every flag setter here, the field is written and the item marked modified only when
     * the value differs; setting the current value leaves the flag as it was.
     */
    public void setDisableLockSegmentButton(boolean disableLockSegmentButton) {
        if (disableLockSegmentButton != _disableLockSegmentButton) {
            _disableLockSegmentButton = disableLockSegmentButton;
            setModified(true);
        }
    }

    public void setDisableTranslatedFileButtons(boolean disableTranslatedFileButtons) {
        if (disableTranslatedFileButtons != _disableTranslatedFileButtons) {
            _disableTranslatedFileButtons = disableTranslatedFileButtons;
            setModified(true);
        }
    }

    public void setEnableQueryManagement(boolean enableQmManagement) {
        if (_enableQueryManagement != enableQmManagement) {
            _enableQueryManagement = enableQmManagement;
            setModified(true);
        }
    }

    public void setFilterSegmentHistoryData(boolean filterSegmentHistoryData) {
        if (filterSegmentHistoryData != _filterSegmentHistoryData) {
            _filterSegmentHistoryData = filterSegmentHistoryData;
            setModified(true);
        }
    }

    public void setHideFilePreview(boolean hideFilePreview) {
        // Compares through the getter, which reads the same field, so the behaviour matches the
        // other setters.
        if (hideFilePreview != isHideFilePreview()) {
            _hideFilePreview = hideFilePreview;
            setModified(true);
        }
    }

    public void setHideMachineTranslation(boolean hideMachineTranslation) {
        if (_hideMachineTranslation != hideMachineTranslation) {
            _hideMachineTranslation = hideMachineTranslation;
            setModified(true);
        }
    }

    public void setHideMtScore(boolean hideMtScore) {
        if (_hideMtScore != hideMtScore) {
            _hideMtScore = hideMtScore;
            setModified(true);
        }
    }

    public void setHideNotesTable(boolean hideNotesTable) {
        if (hideNotesTable != _hideNotesTable) {
            _hideNotesTable = hideNotesTable;
            setModified(true);
        }
    }

    /**
     * Change detection goes through TimestampUtils.equals instead of ==, so the date is replaced
     * and the item marked modified only when that helper reports the two values as different.
     */
    public void setLastSavedDate(long lastSaveDate) {
        if (!TimestampUtils.equals(lastSaveDate, _lastSaveDate)) {
            _lastSaveDate = lastSaveDate;
            setModified(true);
        }
    }

    public void setMlCreationDate(long mlCreationDate) {
        if (mlCreationDate != _mlCreationDate) {
            _mlCreationDate = mlCreationDate;
            setModified(true);
        }
    }

    /**
     * null is ignored and the current options are kept. The check is by reference, so a distinct
     * object with equal content still replaces the current one and marks the item modified.
     */
    public void setMlProjectOptions(MlProjectOptions mlProjectOptions) {
        if (mlProjectOptions != null && _mlProjectOptions != mlProjectOptions) {
            _mlProjectOptions = mlProjectOptions;
            setModified(true);
        }
    }

    public void setNextGenTranscheckConfigId(int nextGenTranscheckConfigId) {
        if (nextGenTranscheckConfigId != _nextGenTranscheckConfigId) {
            _nextGenTranscheckConfigId = nextGenTranscheckConfigId;
            setModified(true);
        }
    }

    /**
     * Public, so callers can force the flag either way without any value change; clearModified is
     * the same as setModified(false).
     */
    public void setModified(boolean modified) {
        _modified = modified;
    }
}
