/*
 * Adds an injectable NativeFileDialogService to the dialog action, bound and unbound through the
 * add/remove hooks. getFileDialogService returns null until a service is added, and again after
 * that same instance is removed.
 */
package org.brarimex.editor.nativedialogs.commons;

import org.brarimex.editor.nativedialog.services.NativeFileDialogService;

public abstract class AbstractNativeFileDialogAction extends AbstractNativeDialogAction {

    private NativeFileDialogService _fileDialogService = null;

    private void setFileDialogService(NativeFileDialogService fileDialogService) {
        _fileDialogService = fileDialogService;
    }

    protected void addNativeFileDialogService(NativeFileDialogService service) {
        setFileDialogService(service);
    }

    protected NativeFileDialogService getFileDialogService() {
        return _fileDialogService;
    }

    protected void removeNativeFileDialogService(NativeFileDialogService service) {
        // The equality check keeps a newer binding when an older service is removed.
        if (service.equals(getFileDialogService())) {
            setFileDialogService(null);
        }
    }
}
