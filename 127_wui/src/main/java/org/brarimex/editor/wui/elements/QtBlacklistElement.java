/*
 * Declares a web-UI blacklist card's state as a WuiElement: blacklists added and updated as
 * BlacklistConnectionDescriptor lists, removed ones as string ids, and a clear-all flag.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.wui.services.WuiElement;

public interface QtBlacklistElement extends WuiElement {

    List<BlacklistConnectionDescriptor> getAddedBlacklists();

    List<String> getRemovedBlacklists();

    public List<BlacklistConnectionDescriptor> getUpdatedBlacklists();

    boolean isClearAllNeeded();

    void setAddedBlacklists(List<BlacklistConnectionDescriptor> addedBlacklists);

    /**
     * Takes the clear-all value explicitly, unlike the no-argument clear-all setters of the file
     * cards.
     */
    void setClearAllNeeded(boolean clearAllNeeded);

    void setRemovedBlacklists(List<String> removedBlacklists);

    void setUpdatedBlacklists(
        List<BlacklistConnectionDescriptor> updatedBlacklists);

}
