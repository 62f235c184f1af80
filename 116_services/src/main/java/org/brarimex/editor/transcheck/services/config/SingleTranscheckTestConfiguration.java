/*
 * Holds one transcheck test: its id, display name, properties and enabled flag. Only the flag can
 * change after construction. clone builds a new instance around a cloned property set, so toggling
 * or adding properties on the copy leaves the original unchanged.
 */
package org.brarimex.editor.transcheck.services.config;

public class SingleTranscheckTestConfiguration {

    private final String _displayName;

    /**
     * Not final, unlike the other fields, because setEnabled changes it after construction.
     */
    private boolean _enabled;

    private final TranscheckProperties _properties;

    private final String _testId;

    public SingleTranscheckTestConfiguration(String testId, String displayName, TranscheckProperties properties,
            boolean enabled) {
        super();
        _testId = testId;
        _displayName = displayName;
        _properties = properties;
        _enabled = enabled;
    }

    /**
     * Copies through the constructor rather than super.clone(), and the class does not implement
     * Cloneable.
     */
    @Override
    public SingleTranscheckTestConfiguration clone() {
        return new SingleTranscheckTestConfiguration(getTestId(), getDisplayName(), getProperties().clone(),
                isEnabled());
    }

    public String getDisplayName() {
        return _displayName;
    }

    public TranscheckProperties getProperties() {
        return _properties;
    }

    public String getTestId() {
        return _testId;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }
}
