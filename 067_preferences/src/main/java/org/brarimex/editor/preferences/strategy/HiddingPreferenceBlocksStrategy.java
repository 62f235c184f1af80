/*
 * Removes the configured block keys from the caller's list in place, so the list passed to
 * hideBlocks must be modifiable.
 */
package org.brarimex.editor.preferences.strategy;

import java.util.ArrayList;
import java.util.List;

public class HiddingPreferenceBlocksStrategy implements PreferenceStrategy {

    private List<String> _blocksForHide;

    protected HiddingPreferenceBlocksStrategy(List<String> blocksForHide) {
        _blocksForHide = new ArrayList<String>(blocksForHide);
    }

    @Override
    public void hideBlocks(List<String> preferenceItemKeys) {
        for (String blockForHide : _blocksForHide) {
            // List.remove drops only the first match, so a key that appears twice keeps its other
            // copy.
            preferenceItemKeys.remove(blockForHide);
        }
    }

}
