/*
 * Builds the UI's view of one locale pair's TMs, one HashMap per TmDialogData, kept in list order.
 * Each map has exactly seven keys: the id, validity and read-only flag, the descriptor's name and
 * location, its primary flag as priority text, and a type tag. The type tag is chosen by which of
 * four descriptor classes the descriptor is an instance of. Any other descriptor class throws,
 * which aborts the whole list.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.desktop.creation.model.TmDialogData;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmPriorityProvider;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;

/**
 * Turns the TMs of one locale pair of the project creation dialog into maps for the UI, one per TM
 * in input order, with a fixed key set and a type tag per descriptor kind.
 */
public class PcTmWuiDataHandler {

    /**
     * Key names of every map prepareTmData builds. All seven are put for each TM, even when a
     * value is null.
     */
    public static final String NAME = "name";
    public static final String PATH = "path";
    public static final String PRIORITY = "priority";
    public static final String READ_ONLY = "readOnly";
    public static final String TM_ID = "tmId";
    public static final String TYPE = "type";
    public static final String VALID = "valid";

    /**
     * The result has the same size and order as tms. An empty list gives an empty list, and a null
     * list throws NullPointerException at tms.size().
     */
    public List<Object> prepareTmsData(List<TmDialogData> tms) {
        List<Object> tmsData = new ArrayList<>(tms.size());
        for (TmDialogData tm : tms) {
            tmsData.add(prepareTmData(tm));
        }
        return tmsData;
    }

    private Map<String, Object> prepareTmData(TmDialogData tm) {
        Map<String, Object> tmData = new HashMap<>();
        TmConnectionDescriptor tmDesc = tm.getDescriptor();

        tmData.put(TM_ID, tm.getId());
        tmData.put(NAME, tmDesc.getSymbolicName());
        tmData.put(PATH, tmDesc.getDescriptiveLocation());
        tmData.put(READ_ONLY, tmDesc.isReadOnly());
        // Priority is derived only from isPrimary, turned into its text form by
        // TmPriorityProvider.
        tmData.put(PRIORITY, TmPriorityProvider.convertToStringValue(tmDesc.isPrimary()));
        // An IllegalArgumentException from here propagates out of prepareTmsData, so no partial
        // list is returned.
        tmData.put(TYPE, prepareTmType(tmDesc));
        tmData.put(VALID, tm.isValid());

        return tmData;
    }

    /**
     * Maps a descriptor class to its type tag; any other descriptor type throws.
     */
    private String prepareTmType(TmConnectionDescriptor tmDesc) {
        // The checks run in this order and the first instanceof that matches decides the tag.
        if (tmDesc instanceof LocalTmConnectionDescriptor) {
            return "local";
        } else if (tmDesc instanceof GlTmConnectionDescriptor) {
            return "gltm";
        } else if (tmDesc instanceof HttpTmConnectionDescriptor) {
            return "http";
        } else if (tmDesc instanceof WfaTmConnectionDescriptor) {
            return "wfa";
        }
        throw new IllegalArgumentException(String.format("Unknown tmType for TmConnectionDescriptor: %s",
                tmDesc.getClass().getName()));
    }
}
