/*
 * Mutable holder pairing a blacklist identifier with a read-only flag; the id starts null and the
 * flag false until set.
 */
package org.brarimex.editor.project.desktop.creation.ui.model;

public class PcBlacklistDataParameter {

    /**
     * Backs getBlacklistId and setBlacklistId even though its name differs from theirs.
     */
    private String damBlacklistId;
    private boolean readOnly;

    public String getBlacklistId() {
        return damBlacklistId;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setBlacklistId(String blacklistId) {
        damBlacklistId = blacklistId;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

}
