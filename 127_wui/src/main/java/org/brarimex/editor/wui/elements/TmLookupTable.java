/*
 * Groups SingleTmLookup instances as one WuiMultiElement and defines the tmSegments string
 * constant.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiMultiElement;

public interface TmLookupTable extends WuiMultiElement<SingleTmLookup> {

    public static final String TM_SEGMENTS = "tmSegments";
}
