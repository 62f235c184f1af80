/*
 * Flattens one blacklist entry of the dialog model into a map keyed by the public constants. The
 * id and validity come from the entry; the name, location, read-only flag and a type tag come from
 * its connection descriptor. The type tag is chosen by the descriptor's concrete class, so any
 * class other than the HTTP or local descriptor makes the whole conversion fail with
 * IllegalArgumentException.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.project.desktop.creation.model.BlacklistDialogData;

public class PcBlacklistWuiDataHandler {

    /**
     * Keys of the map built by prepareBlacklistsData; whatever reads the map must use these exact
     * strings.
     */
    public static final String BLACKLIST_ID = "blacklistId";
    public static final String NAME = "name";
    public static final String PATH = "path";
    public static final String READ_ONLY = "readOnly";
    public static final String TYPE = "type";
    public static final String VALID = "valid";

    /**
     * Builds a new map on every call. The entry and its descriptor must be non-null because both
     * are dereferenced. Example: a valid HTTP entry yields TYPE "http" and VALID true next to its
     * symbolic name under NAME.
     */
    public Map<String, Object> prepareBlacklistsData(BlacklistDialogData blacklist) {
        Map<String, Object> blacklistData = new HashMap<>();
        String blacklistId = blacklist.getId();
        BlacklistConnectionDescriptor blacklistDesc = blacklist.getDescriptor();
        Boolean isValid = blacklist.isValid();

        blacklistData.put(BLACKLIST_ID, blacklistId);
        blacklistData.put(NAME, blacklistDesc.getSymbolicName());
        blacklistData.put(PATH, blacklistDesc.getDescriptiveLocation());
        blacklistData.put(READ_ONLY, blacklistDesc.isReadOnly());
        blacklistData.put(TYPE, prepareBlacklistType(blacklistDesc));
        blacklistData.put(VALID, isValid);

        return blacklistData;
    }

    /**
     * The HTTP check runs first, so a descriptor that is an instance of both classes is tagged
     * "http". The exception message names the runtime class that matched neither.
     */
    private String prepareBlacklistType(BlacklistConnectionDescriptor blacklistConnectionDescriptor) {
        String blacklistType;

        if (blacklistConnectionDescriptor instanceof HttpBlacklistConnectionDescriptor) {
            blacklistType = "http";
        } else if (blacklistConnectionDescriptor instanceof LocalBlacklistConnectionDescriptor) {
            blacklistType = "local";
        } else {
            throw new IllegalArgumentException(
                    String.format("Unknown blacklistType for BlacklistConnectionDescriptor: %s",
                            blacklistConnectionDescriptor.getClass().getName()));
        }
        return blacklistType;
    }
}
