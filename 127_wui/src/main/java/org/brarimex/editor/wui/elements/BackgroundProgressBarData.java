/*
 * Describes the state of one background progress bar: whether it is shown, its text, percentage,
 * infinite mode and whether cancel is disabled. All five fields take part in equals and hashCode,
 * so two instances with the same settings compare equal and hash alike; because the object is
 * mutable, changing a field after using it as a hash key changes its hash.
 */
package org.brarimex.editor.wui.elements;

public class BackgroundProgressBarData {

    private boolean _cancelDisabled;

    private String _displayText;

    private boolean _infinite;

    /**
     * No range check anywhere here, so values below 0 or above 100 are stored as given.
     */
    private int _percentage;

    private boolean _showBackgroundProgressBar;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a base instance.
        if (getClass() != obj.getClass())
            return false;
        BackgroundProgressBarData other = (BackgroundProgressBarData) obj;
        if (_cancelDisabled != other._cancelDisabled)
            return false;
        // Two null texts count as equal; null against non-null does not.
        if (_displayText == null) {
            if (other._displayText != null)
                return false;
        } else if (!_displayText.equals(other._displayText))
            return false;
        if (_infinite != other._infinite)
            return false;
        if (_percentage != other._percentage)
            return false;
        if (_showBackgroundProgressBar != other._showBackgroundProgressBar)
            return false;
        return true;
    }

    public String getDisplayText() {
        return _displayText;
    }

    public int getPercentage() {
        return _percentage;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Booleans map to 1231 or 1237 as Boolean.hashCode does; e.g. with _cancelDisabled false
        // the first step gives 31*1+1237 = 1268. Int overflow simply wraps.
        result = prime * result + (_cancelDisabled ? 1231 : 1237);
        result =
            prime * result + ((_displayText == null) ? 0 : _displayText.hashCode());
        result = prime * result + (_infinite ? 1231 : 1237);
        result = prime * result + _percentage;
        result = prime * result + (_showBackgroundProgressBar ? 1231 : 1237);
        return result;
    }

    public boolean isCancelDisabled() {
        return _cancelDisabled;
    }

    public boolean isInfinite() {
        return _infinite;
    }

    public boolean isShowBackgroundProgressBar() {
        return _showBackgroundProgressBar;
    }

    public void setCancelDisabled(boolean cancelDisabled) {
        this._cancelDisabled = cancelDisabled;
    }

    public void setDisplayText(String displayText) {
        this._displayText = displayText;
    }

    public void setInfinite(boolean infinite) {
        this._infinite = infinite;
    }

    public void setPercentage(int percentage) {
        this._percentage = percentage;
    }

    public void setShowBackgroundProgressBar(
        boolean showBackgroundProgressBar) {
        this._showBackgroundProgressBar = showBackgroundProgressBar;
    }
}
