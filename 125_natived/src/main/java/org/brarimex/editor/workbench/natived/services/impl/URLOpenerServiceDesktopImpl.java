/*
 * Opens URLs by passing them to whichever native support service is currently attached. The add
 * and remove hooks swap that single reference, and the synchronized getter and setter keep reads
 * and writes from different threads consistent. The context object passed to openUrl plays no
 * part.
 */
package org.brarimex.editor.workbench.natived.services.impl;

import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.workbench.services.URLOpenerService;

public class URLOpenerServiceDesktopImpl implements URLOpenerService {

        private NativeSupportService _nativeSupportService;

        private synchronized NativeSupportService getNativeSupportService() {
                return _nativeSupportService;
        }

        private synchronized void setNativeSupportService(NativeSupportService nativeSupportService) {
                _nativeSupportService = nativeSupportService;
        }

        protected void addNativeSupportService(NativeSupportService nativeSupportService) {
                setNativeSupportService(nativeSupportService);
        }

        protected void removeNativeSupportService(NativeSupportService nativeSupportService) {
                // Clears the reference only if the service being removed is the one held, so
                // removing an older service does not detach a newer one.
                if (nativeSupportService.equals(getNativeSupportService())) {
                        setNativeSupportService(null);
                }
        }

        @Override
        public void openUrl(String url, Object wuiContextObject) {
                // A service must be attached first, since a null reference here would throw.
                getNativeSupportService().openURL(url);
        }

}
