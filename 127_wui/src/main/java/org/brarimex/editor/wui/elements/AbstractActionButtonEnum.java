/*
 * Gives each button kind an action name and a button name.
 */
package org.brarimex.editor.wui.elements;

public interface AbstractActionButtonEnum
{

    public String getActionName();

    public String getButtonName();
}
