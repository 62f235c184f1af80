/*
 * Supplies the native support service that is current at the time of the call.
 */
package org.brarimex.editor.preview.desktop;

import org.brarimex.editor.os.services.NativeSupportService;

public interface NativeSupportServiceProvider {

    NativeSupportService provideNativeSupportService();
}
