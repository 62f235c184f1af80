/*
 * Carries the advanced unlock action's input, adding nothing to its parent type.
 */
package org.brarimex.editor.quicktools.action;

public class QtAdvancedUnlockSegmentsActionParameter extends
    AbstractAdvancedActionParameter {
}
