/*
 * Carries the validated parameter from execute to the runnable and the subclass hooks.
 */
package org.brarimex.editor.nativedialogs.commons;

public class NativeDialogData {

    AbstractNativeDialogActionParam _param;

    public AbstractNativeDialogActionParam getParam() {
        return _param;
    }

    public void setParam(AbstractNativeDialogActionParam param) {
        _param = param;
    }

}
