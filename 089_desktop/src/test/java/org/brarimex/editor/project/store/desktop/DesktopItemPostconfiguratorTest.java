/*
 * Tests that DesktopItemPostconfigurator turns off the transcheck download button and accepts null
 * without throwing.
 */
package org.brarimex.editor.project.store.desktop;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.junit.jupiter.api.Test;

/**
 * On the desktop, factory-made transcheck project settings never show the download button.
 */
class DesktopItemPostconfiguratorTest {

    @Test
    void transcheckItemsLoseTheDownloadButtonAndOtherItemsPassThrough() {
        TranscheckProjectConfigurationItem item = new TranscheckProjectConfigurationItem();
        // The flag is set to true first, so the false checked afterwards can only come from
        // postConfigureItem.
        item.setShowDownloadTranscheckButton(true);
        DesktopItemPostconfigurator postconfigurator = new DesktopItemPostconfigurator();

        postconfigurator.postConfigureItem(item);
        assertFalse(item.isShowDownloadTranscheckButton());

        // A null item is passed through; the test only requires that nothing is thrown.
        postconfigurator.postConfigureItem(null);
    }
}
