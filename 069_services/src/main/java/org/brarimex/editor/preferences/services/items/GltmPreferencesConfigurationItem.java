/*
 * Holds one GLTM setting, the search depth, which starts at 200, plus a modified flag. The flag
 * can be raised only by a changing setGltmSearchDepth and reset only by clearModified, because
 * setModified is private.
 */
package org.brarimex.editor.preferences.services.items;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class GltmPreferencesConfigurationItem implements ApplicationConfigurationItem {

    public static final int DEFAULT_GLTM_SEARCH_DEPTH = 200;

    private int _gltmSearchDepth = DEFAULT_GLTM_SEARCH_DEPTH;

    private boolean _modified;

    public void clearModified() {
        setModified(false);
    }

    public int getGltmSearchDepth() {
        return _gltmSearchDepth;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setGltmSearchDepth(int gltmSearchDepth) {
        // Any int is accepted, including zero or a negative value; only a different value raises
        // the flag.
        if (getGltmSearchDepth() != gltmSearchDepth) {
            _gltmSearchDepth = gltmSearchDepth;
            setModified(true);
        }
    }

    private void setModified(boolean modified) {
        _modified = modified;
    }

}
