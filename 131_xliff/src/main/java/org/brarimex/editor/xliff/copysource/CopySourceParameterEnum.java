/*
 * Seven copy-source choices that CopySourceParameterOptionUtils turns into service options.
 */
package org.brarimex.editor.xliff.copysource;

public enum CopySourceParameterEnum {
    COPY_ALL, COPY_ALL_COMB, COPY_ALL_COMB_DUPL, COPY_PLACEABLES, COPY_SOURCE, COPY_SOURCE_COMB, COPY_SOURCE_COMB_DUPL;
}
