/*
 * Notification kinds, each with a fixed string value from getTypeValue; for example, EDITOR_ALERT
 * gives "editorAlert".
 */
package org.brarimex.editor.wui.elements;

public enum NotificationType {
    EDITOR_ALERT("editorAlert"), HOMEVIEW_TOOLTIP("homeviewTooltip"), SUCCESS_NOTIFICATION("successNotification");

    private String _typeValue;

    NotificationType(String typeValue) {
	setTypeValue(typeValue);
    }

    public String getTypeValue() {
	return _typeValue;
    }

    private void setTypeValue(String typeValue) {
	_typeValue = typeValue;
    }
}
