/*
 * Pairs a mutable font name and size with a modified flag. The setters raise the flag only when a
 * value actually changes, and clearModified lowers it again. Equality and hashing use only name
 * and size, so the flag never affects comparison or map lookup.
 */
package org.brarimex.editor.preferences.services.font;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;

public class FontDescriptor implements ConfigurationItemDescriptor {

    private String _font;

    private boolean _modified;

    private int _size;

    /**
     * Copies name and size but not the flag, so the copy starts unmodified; a null argument throws
     * NullPointerException.
     */
    public FontDescriptor(FontDescriptor fontDescriptor) {
        this(fontDescriptor.getFont(), fontDescriptor.getSize());
    }

    public FontDescriptor(String font, int size) {
        _font = font;
        _size = size;
    }

    public void clearModified() {
        setModifed(false);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a GuiFontTableDescriptor never equals a plain
        // FontDescriptor with the same font and size.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FontDescriptor other = (FontDescriptor) obj;
        if (_font == null) {
            if (other._font != null) {
                return false;
            }
        } else if (!_font.equals(other._font)) {
            return false;
        }
        if (_size != other._size) {
            return false;
        }
        return true;
    }

    public String getFont() {
        return _font;
    }

    public int getSize() {
        return _size;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_font == null) ? 0 : _font.hashCode());
        result = prime * result + _size;
        return result;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setFont(String font) {
        // A null name is ignored; setting "Arial" on a descriptor that already holds "Arial"
        // changes nothing and leaves the flag as it was.
        if ((font != null) && !font.equals(_font)) {
            _font = font;
            setModifed(true);
        }
    }

    public void setSize(int size) {
        // A size of 0 or a negative size is accepted; only inequality with the current size
        // matters.
        if (size != _size) {
            _size = size;
            setModifed(true);
        }
    }

    private void setModifed(boolean modified) {
        _modified = modified;
    }

}
