/*
 * Mutable settings used to open a dialog: id, title, minimum size, resizability, a blocking-mode
 * flag, a free-form string and an optional key/value map. The copy constructor and updateTitle
 * create new instances, while updateAlternativeAdditionalData fills the map in place and creates
 * it on first use. A copy shares its source's map reference, so map updates made through one are
 * seen by the other.
 */
package org.brarimex.editor.browserwindow.services;

import java.util.HashMap;
import java.util.Map;

public class InitDialogData {

    private String _additionalData;

    /**
     * Stays null until updateAlternativeAdditionalData runs or a copy takes the map from another
     * instance.
     */
    private Map<String, Object> _alternativeAdditionalData;

    private String _dialogId;

    private int _minHeight;

    private int _minWidth;

    private boolean _resizable;

    private String _title;

    private boolean _ignoreBlockingMode;

    public InitDialogData() {
        super();
        setAlternativeAdditionalData(null);
    }

    /**
     * A null argument yields the defaults: null strings and map, zero sizes and false flags.
     */
    public InitDialogData(InitDialogData initDialogData) {
        this();

        if (initDialogData != null) {
            setAdditionalData(initDialogData.getAdditionalData());
            // Assigns the source's map reference instead of a new map, so both instances then hold
            // the same map.
            setAlternativeAdditionalData(initDialogData.getAlternativeAdditionalData());
            setDialogId(initDialogData.getDialogId());
            setMinHeight(initDialogData.getMinHeight());
            setMinWidth(initDialogData.getMinWidth());
            setResizable(initDialogData.isResizable());
            setTitle(initDialogData.getTitle());
            setIgnoreBlockingMode(initDialogData.isIgnoreBlockingMode());
        }
    }

    public String getAdditionalData() {
        return _additionalData;
    }

    public Map<String, Object> getAlternativeAdditionalData() {
        return _alternativeAdditionalData;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public int getMinHeight() {
        return _minHeight;
    }

    public int getMinWidth() {
        return _minWidth;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isIgnoreBlockingMode() {
        return _ignoreBlockingMode;
    }

    public boolean isResizable() {
        return _resizable;
    }

    public void setAdditionalData(String additionalData) {
        _additionalData = additionalData;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setIgnoreBlockingMode(boolean ignoreBlockingMode) {
        _ignoreBlockingMode = ignoreBlockingMode;
    }

    public void setMinHeight(int minHeight) {
        _minHeight = minHeight;
    }

    public void setMinWidth(int minWidth) {
        _minWidth = minWidth;
    }

    public void setResizable(boolean resizable) {
        _resizable = resizable;
    }

    public void setTitle(String title) {
        _title = title;
    }

    /**
     * Overwrites any earlier values for the three keys. Null arguments are stored as null values,
     * which HashMap permits.
     */
    public void updateAlternativeAdditionalData(String mlProjectId, String docId, String targetLocale) {
        Map<String, Object> alternativeAdditionalData = getAlternativeAdditionalData();

        if (alternativeAdditionalData == null) {
            alternativeAdditionalData = new HashMap<>();
            setAlternativeAdditionalData(alternativeAdditionalData);
        }

        alternativeAdditionalData.put("mlProjectId", mlProjectId);
        alternativeAdditionalData.put("docId", docId);
        alternativeAdditionalData.put("targetLocale", targetLocale);
    }

    /**
     * Leaves this instance unchanged and returns a full copy with only the title replaced.
     */
    public InitDialogData updateTitle(String title) {
        InitDialogData initDialogData = new InitDialogData(this);
        initDialogData.setTitle(title);
        return initDialogData;
    }

    /**
     * Private, so callers can add entries only through updateAlternativeAdditionalData.
     */
    private void setAlternativeAdditionalData(Map<String, Object> alternativeAditionalData) {
        _alternativeAdditionalData = alternativeAditionalData;
    }
}
