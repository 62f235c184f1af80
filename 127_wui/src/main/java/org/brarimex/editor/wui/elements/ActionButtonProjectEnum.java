/*
 * Lists the project buttons with their action and button names; it has no parse and keeps the
 * default toString, which gives the constant name.
 */
package org.brarimex.editor.wui.elements;

public enum ActionButtonProjectEnum implements AbstractActionButtonEnum
{
    BILINGUAL_EXPORT("catActionCommonSharedBilingualExport", "bilingualExport"),

    IMPORT_PROJECT("catimportprojectaction", "importProject"),

    SAVE_PROJECT("catActionProjectSave", "saveProject"),

    SEGMENT_CHANGES_REPORT("catActionProjectSegmentChangesReport", "segmentChangesReport"),

    /**
     * Uses the same strings as ActionButtonEditorEnum.SHOW_INSTRUCTIONS, but the two constants are
     * not equal, so a split menu treats them as different items.
     */
    SHOW_INSTRUCTIONS("catshowinstructionsaction", "showInstructions"),

    TRANSCHECK_REPORT("cattranscheckprojectaction", "transcheckReport");

    private final String _actionName;

    private final String _buttonName;

    private ActionButtonProjectEnum(String actionName, String buttonName)
    {
        _actionName = actionName;
        _buttonName = buttonName;
    }

    @Override
    public String getActionName()
    {
        return _actionName;
    }

    @Override
    public String getButtonName()
    {
        return _buttonName;
    }
}
