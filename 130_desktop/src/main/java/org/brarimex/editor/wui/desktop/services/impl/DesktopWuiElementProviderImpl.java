/*
 * Desktop WuiElement provider whose whole behaviour comes from
 * AbstractServiceReferencesHolderService, typed to hold WuiElement references.
 */
package org.brarimex.editor.wui.desktop.services.impl;

import org.brarimex.editor.osgi.AbstractServiceReferencesHolderService;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementProvider;

public class DesktopWuiElementProviderImpl extends AbstractServiceReferencesHolderService<WuiElement> implements WuiElementProvider {

}
