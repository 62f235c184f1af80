/*
 * Mutable holder of settings that the TM concordance and lookup transformations read: a segment, a
 * score flag, lists for hiding and ordering custom attributes, and a map from engine name to
 * engine id. Any field that is never set stays null, and the score flag stays false.
 */
package org.brarimex.editor.transform.services;

import java.util.Map;

import org.brarimex.foundation3.xliff.model.XliffSegment;

public class TmTableTransformConfiguration
{
    private XliffSegment _activeXliffSegment;

    private boolean _allowScore;
    
    /**
     * The setter stores the caller's array reference, not a copy, so later changes to that array
     * show through the getter.
     */
    private String[] _customAttributesForHiding;

    private String[] _customAttributesOrder;

    private Map<String, Integer> _engineIdPerEngineName;

    public XliffSegment getActiveXliffSegment() {
        return _activeXliffSegment;
    }

    public String[] getCustomAttributesForHiding() {
        return _customAttributesForHiding;
    }

    public String[] getCustomAttributesOrder() {
        return _customAttributesOrder;
    }

    public Map<String, Integer> getEngineIdPerEngineName() {
        return _engineIdPerEngineName;
    }

    public boolean isAllowScore() {
        return _allowScore;
    }

    public void setActiveXliffSegment(XliffSegment activeXliffSegment) {
        _activeXliffSegment = activeXliffSegment;
    }

    public void setAllowScore(boolean allowScore) {
        _allowScore = allowScore;
    }

    public void setCustomAttributesForHiding(String[] customAttributesForHiding) {
        _customAttributesForHiding = customAttributesForHiding;
    }

    /**
     * The parameter name differs from the field name, but the setter stores the array as given.
     */
    public void setCustomAttributesOrder(String[] customAttributesOrderList) {
        _customAttributesOrder = customAttributesOrderList;
    }

    public void setEngineIdPerEngineName(Map<String, Integer> engineIdPerEngineName) {
        _engineIdPerEngineName = engineIdPerEngineName;
    }
}
