/*
 * Keeps the perspectives registered by class and tracks one active perspective, an availability
 * flag per perspective used for switching, and one perspective marked to close. A perspective can
 * be looked up by class, by class plus id, or by id string alone. The methods that add, look up,
 * activate or mark a perspective for closing can throw WuiException, and setActivePerspective also
 * reports a boolean result.
 */
package org.brarimex.editor.wui.elements.perspective;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiException;

public interface WuiPerspectiveCollector extends WuiElement {

    public void addPerspective(Class<? extends WuiPerspective> perspectiveClass, WuiPerspective perspective) throws WuiException;

    public WuiPerspective getActivePerspective();

    public <T extends WuiPerspective> T getPerspective(Class<T> perspectiveClass) throws WuiException;

    public <T extends WuiPerspective> T getPerspective(Class<T> perspectiveClass, String id) throws WuiException;

    public WuiPerspective getPerspective(String perspectiveId) throws WuiException;

    public List<WuiPerspective> getPerspectives();

    public Map<WuiPerspective, Boolean> getPerspectivesAvailabilityMap();

    public <T extends WuiPerspective> boolean isPerspectiveAvailable(Class<T> perspectiveClass);

    public boolean setActivePerspective(WuiPerspective activePerspective) throws WuiException;

    public void setPerspectiveAvailabilityForSwitch(WuiPerspective perspective, boolean isAvailable);

    public WuiPerspective getPerspectiveToClose();

    public void setPerspectiveToClose(WuiPerspective perspective) throws WuiException;

}
