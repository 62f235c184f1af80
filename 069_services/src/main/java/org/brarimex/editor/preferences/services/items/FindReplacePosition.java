/*
 * Holds an x and y position together with a modified flag that either setter raises when a
 * coordinate actually changes. Equality and the hash code depend only on the two coordinates,
 * never on the flag.
 */
package org.brarimex.editor.preferences.services.items;

import org.brarimex.editor.project.services.ConfigurationItemDescriptor;

public class FindReplacePosition implements ConfigurationItemDescriptor {
    private int _x;
    private int _y;

    private boolean _modified;

    /**
     * With no arguments both coordinates start at -1; the two-argument constructor stores them as
     * given and leaves the flag false.
     */
    public FindReplacePosition() {
        super();
        _x = -1;
        _y = -1;
    }

    public FindReplacePosition(int x, int y) {
        super();
        _x = x;
        _y = y;
    }

    public void clearModified() {
        setModified(false);
    }

    /**
     * Two positions are equal when they have the same exact class and the same x and y. The
     * modified flag plays no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FindReplacePosition frp = (FindReplacePosition) obj;
        return frp.getX() == getX() && frp.getY() == getY();
    }

    public int getX() {
        return _x;
    }

    public int getY() {
        return _y;
    }

    /**
     * Mixes only x and y, so equal positions give equal hashes. For example, x=2 and y=3 give
     * 31*1+2462=2493, then 31*2493+3693=80976.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + _x * 1231;
        result = prime * result + _y * 1231;
        return result;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setModified(boolean modified) {
        _modified = modified;
    }

    public void setX(int x) {
        if (getX() != x) {
            _x = x;
            setModified(true);
        }
    }

    public void setY(int y) {
        if (getY() != y) {
            _y = y;
            setModified(true);
        }
    }
}
