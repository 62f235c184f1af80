/*
 * Holds the project's placeable settings for the configuration service: several booleans, a font
 * size kept as text, and the mode and representation enums. Every setter compares the new value
 * with the current one and raises the shared modified flag only on a real change, so setting a
 * value it already has leaves isModified() untouched. No setter ever lowers the flag; only
 * clearModified or setModified(false) does.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.Objects;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class PlaceablesProjectConfigurationItem implements ApplicationConfigurationItem {

    private boolean _alwaysDeleteBadTags;

    private boolean _applyWholeSegmentFormating;

    private boolean _capitalizeFirstLetter;

    private boolean _deletePlaceableViaBackspace;

    /**
     * Starts false. Any setter that actually changes a value sets it true.
     */
    private boolean _modified;

    /**
     * Kept as a String and compared as text, so "12" and "12.0" count as different values in
     * setPlaceableFontSize.
     */
    private String _placeableFontSize;

    /**
     * Both enum fields start null until set, and the setters accept null as a value.
     */
    private PlaceablesPlaceableModeEnum _placeableMode;

    private PlaceablesPlaceableRepresentationEnum _placeableRepresentation;

    private boolean _textMode;

    public void clearModified() {
        setModified(false);
    }

    public String getPlaceableFontSize() {
        return _placeableFontSize;
    }

    public PlaceablesPlaceableModeEnum getPlaceableMode() {
        return _placeableMode;
    }

    public PlaceablesPlaceableRepresentationEnum getPlaceableRepresentation() {
        return _placeableRepresentation;
    }

    public boolean isAlwaysDeleteBadTags() {
        return _alwaysDeleteBadTags;
    }

    public boolean isApplyWholeSegmentFormating() {
        return _applyWholeSegmentFormating;
    }

    public boolean isCapitalizeFirstLetter() {
        return _capitalizeFirstLetter;
    }

    public boolean isDeletePlaceableViaBackspace() {
        return _deletePlaceableViaBackspace;
    }

    public boolean isModified() {
        return _modified;
    }

    public boolean isTextMode() {
        return _textMode;
    }

    public void setAlwaysDeleteBadTags(final boolean deleteBadTags) {
        if (_alwaysDeleteBadTags != deleteBadTags) {
            _alwaysDeleteBadTags = deleteBadTags;
            setModified(true);
        }
    }

    public void setApplyWholeSegmentFormating(final boolean applyWholeSegmentFormating) {
        if (_applyWholeSegmentFormating != applyWholeSegmentFormating) {
            _applyWholeSegmentFormating = applyWholeSegmentFormating;
            setModified(true);
        }
    }

    public void setCapitalizeFirstLetter(final boolean capitalizeFirstLetter) {
        if (_capitalizeFirstLetter != capitalizeFirstLetter) {
            _capitalizeFirstLetter = capitalizeFirstLetter;
            setModified(true);
        }
    }

    public void setDeletePlaceableViaBackspace(final boolean deletePlaceableViaBackspace) {
        if (_deletePlaceableViaBackspace != deletePlaceableViaBackspace) {
            _deletePlaceableViaBackspace = deletePlaceableViaBackspace;
            setModified(true);
        }
    }

    /**
     * Public, so callers can force the flag either way without touching any setting.
     */
    public void setModified(final boolean modified) {
        _modified = modified;
    }

    public void setPlaceableFontSize(final String placeableFontSize) {
        // Objects.equals handles null on either side: going from null to "12" marks the item
        // modified, while null to null does not.
        if (!Objects.equals(_placeableFontSize, placeableFontSize)) {
            _placeableFontSize = placeableFontSize;
            setModified(true);
        }
    }

    public void setPlaceableMode(final PlaceablesPlaceableModeEnum placeableMode) {
        if (!Objects.equals(_placeableMode, placeableMode)) {
            _placeableMode = placeableMode;
            setModified(true);
        }
    }

    public void setPlaceableRepresentation(final PlaceablesPlaceableRepresentationEnum placeableRepresentation) {
        if (!Objects.equals(_placeableRepresentation, placeableRepresentation)) {
            _placeableRepresentation = placeableRepresentation;
            setModified(true);
        }
    }

    public void setTextMode(final boolean textMode) {
        if (_textMode != textMode) {
            _textMode = textMode;
            setModified(true);
        }
    }

}
