/*
 * Keeps the project toolbar's buttons and reports them to the web UI as a state named
 * projectToolbar. Each button's ActionButtonProjectDescription sits in a ProjectToolbarContext,
 * both in a map keyed by its enum and in an ordered root list, so a change made through the map
 * shows in the list. resetProjectToolbarButtons rebuilds the six default buttons, hands the
 * toolbar to an optional ActionButtonCreatorService and invalidates the state.
 * setProjectToolbarButton edits one button and invalidates only on a real change. createState
 * sends just the buttons whose changed flag is set.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.AbstractActionButtonDescription;
import org.brarimex.editor.wui.elements.AbstractActionButtonEnum;
import org.brarimex.editor.wui.elements.ActionButtonProjectDescription;
import org.brarimex.editor.wui.elements.ActionButtonProjectEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.ProjectToolbar;
import org.brarimex.editor.wui.services.ActionButtonCreatorService;
import org.brarimex.editor.wui.services.WuiState;

public class ProjectToolbarImpl extends ComplexCacheableElement implements ProjectToolbar {

    /**
     * State map key under which createState puts the list of changed buttons.
     */
    protected static final String ACTIONS = "actions";

    protected static final String ELEMENT_NAME = "projectToolbar";

    /**
     * Storage for the buttons of one context; both fields stay null until
     * resetProjectToolbarButton runs, so the reset must come before any lookup or state build.
     */
    @SuppressWarnings("unused")
    private class ProjectToolbarContext extends CacheableElementContext {

        /**
         * Holds the same description objects as the root list, indexed by enum for lookup.
         */
        Map<ActionButtonProjectEnum, ActionButtonProjectDescription> _actionButtonsMap;
        /**
         * Buttons in the order the reset adds them; getStatedActions walks this list, so it fixes
         * the order of the actions in the state.
         */
        private List<AbstractActionButtonDescription> _rootActionButtonsList;

        private Map<ActionButtonProjectEnum, ActionButtonProjectDescription> getActionButtonsMap() {
            return _actionButtonsMap;
        }

        private List<AbstractActionButtonDescription> getRootActionButtonsList() {
            return _rootActionButtonsList;
        }

        /**
         * Replaces both collections with new ones rather than clearing them, then adds six
         * buttons: BILINGUAL_EXPORT starts disabled and the other five start enabled. Each
         * description goes into both the list and the map, so later edits through the map reach
         * the list.
         */
        private void resetProjectToolbarButton() {
            setActionButtonMap(new HashMap<ActionButtonProjectEnum, ActionButtonProjectDescription>());
            setRootActionButtonsList(new ArrayList<AbstractActionButtonDescription>());

            final ActionButtonProjectDescription bilingualExportButton = new ActionButtonProjectDescription(
                    ActionButtonProjectEnum.BILINGUAL_EXPORT, ActionButtonStates.ENABLED_FALSE);
            getRootActionButtonsList().add(bilingualExportButton);
            getActionButtonsMap().put(bilingualExportButton.getActionButtonEnum(), bilingualExportButton);

            final ActionButtonProjectDescription segmentChangesReportButton = new ActionButtonProjectDescription(
                    ActionButtonProjectEnum.SEGMENT_CHANGES_REPORT, ActionButtonStates.ENABLED_TRUE);
            getRootActionButtonsList().add(segmentChangesReportButton);
            getActionButtonsMap().put(segmentChangesReportButton.getActionButtonEnum(), segmentChangesReportButton);

            final ActionButtonProjectDescription transcheckReportButton = new ActionButtonProjectDescription(
                    ActionButtonProjectEnum.TRANSCHECK_REPORT, ActionButtonStates.ENABLED_TRUE);
            getRootActionButtonsList().add(transcheckReportButton);
            getActionButtonsMap().put(transcheckReportButton.getActionButtonEnum(), transcheckReportButton);

            final ActionButtonProjectDescription instructionsButtonDescription = new ActionButtonProjectDescription(
                    ActionButtonProjectEnum.SHOW_INSTRUCTIONS, ActionButtonStates.ENABLED_TRUE);
            // Only this button sets its hidden flag here; the others keep whatever the constructor
            // gives them.
            instructionsButtonDescription.setHidden(false);
            getRootActionButtonsList().add(instructionsButtonDescription);
            getActionButtonsMap().put(instructionsButtonDescription.getActionButtonEnum(),
                    instructionsButtonDescription);

            final ActionButtonProjectDescription importPackageButtonDescription = new ActionButtonProjectDescription(
                    ActionButtonProjectEnum.IMPORT_PROJECT, ActionButtonStates.ENABLED_TRUE);
            getRootActionButtonsList().add(importPackageButtonDescription);
            getActionButtonsMap().put(importPackageButtonDescription.getActionButtonEnum(),
                    importPackageButtonDescription);

            final ActionButtonProjectDescription saveProjectButtonDescription = new ActionButtonProjectDescription(
                    ActionButtonProjectEnum.SAVE_PROJECT, ActionButtonStates.ENABLED_TRUE);
            getRootActionButtonsList().add(saveProjectButtonDescription);
            getActionButtonsMap().put(saveProjectButtonDescription.getActionButtonEnum(),
                    saveProjectButtonDescription);
        }

        private void setActionButtonMap(
                final Map<ActionButtonProjectEnum, ActionButtonProjectDescription> actionButtonMap) {
            _actionButtonsMap = actionButtonMap;
        }

        private void setRootActionButtonsList(final List<AbstractActionButtonDescription> rootActionButtonsList) {
            _rootActionButtonsList = rootActionButtonsList;
        }
    }

    private ActionButtonCreatorService _actionButtonCreatorService;

    /**
     * Returns a detached copy: each flag of the stored description is mapped to its state constant
     * and a new description is built from those constants, with the changed flag carried over. A
     * caller that edits the result does not alter the toolbar. A null enum yields null.
     */
    @Override
    public ActionButtonProjectDescription getActionButton(ActionButtonProjectEnum actionButtonProjectEnum) {
        if (actionButtonProjectEnum != null) {
            ActionButtonProjectDescription actionButtonDescription = provideRealContext().getActionButtonsMap()
                    .get(actionButtonProjectEnum);
            ActionButtonStates.Hidden hidden = actionButtonDescription.isHidden() ? ActionButtonStates.HIDDEN_TRUE
                    : ActionButtonStates.HIDDEN_FALSE;
            ActionButtonStates.Enabled enabled = actionButtonDescription.isEnabled() ? ActionButtonStates.ENABLED_TRUE
                    : ActionButtonStates.ENABLED_FALSE;
            ActionButtonStates.PermanentlyBlocked permanentlyBlocked = actionButtonDescription
                    .isPermanentlyBlocked() ? ActionButtonStates.PERMANENTLY_BLOCKED_TRUE
                            : ActionButtonStates.PERMANENTLY_BLOCKED_FALSE;
            ActionButtonStates.Pressed pressed = actionButtonDescription.isPressed() ? ActionButtonStates.PRESSED_TRUE
                    : ActionButtonStates.PRESSED_FALSE;
            // The changed flag is not among the constructor's arguments, so it is copied
            // separately below.
            boolean changed = actionButtonDescription.isChanged();
            ActionButtonProjectDescription newActionButtonDescription = new ActionButtonProjectDescription(
                    actionButtonProjectEnum, hidden, enabled, permanentlyBlocked, pressed);
            newActionButtonDescription.setChanged(changed);
            return newActionButtonDescription;
        }
        return null;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * Returns the list held by the context itself, not a copy, so edits made to it show in the
     * next state.
     */
    public List<AbstractActionButtonDescription> getRootList() {
        return provideRealContext().getRootActionButtonsList();
    }

    /**
     * Order matters: the defaults must exist before prepareProjectButtons is handed this toolbar,
     * and the state is invalidated last so it is rebuilt from the final buttons. Without a creator
     * service the defaults stay as built.
     */
    @Override
    public void resetProjectToolbarButtons() {
        provideRealContext().resetProjectToolbarButton();
        if (getActionButtonCreatorService() != null) {
            getActionButtonCreatorService().prepareProjectButtons(this);
        }
        invalidateState();
    }

    /**
     * Applies each descriptor to the stored button, comparing with the current flag first so that
     * a descriptor equal to the present value does not count as a change. For example, Enabled
     * true on the default BILINGUAL_EXPORT turns it on and invalidates the state; sending the same
     * descriptor again changes nothing and skips invalidation. A null enum, an unknown enum or a
     * null array does nothing.
     */
    @Override
    public void setProjectToolbarButton(AbstractActionButtonEnum actionButtonEnum,
            ActionButtonStates.ButtonDescriptor... buttonDescriptors) {
        Map<ActionButtonProjectEnum, ActionButtonProjectDescription> actionButtonsMap = provideRealContext()
                .getActionButtonsMap();
        ActionButtonProjectDescription actionButtonDescription = actionButtonsMap.get(actionButtonEnum);
        if (actionButtonEnum != null && actionButtonDescription != null && buttonDescriptors != null) {
            boolean buttonChanged = false;
            for (ActionButtonStates.ButtonDescriptor buttonDescriptor : buttonDescriptors) {
                ActionButtonStates.Enabled enabled;
                // The assignment inside the condition runs only after the instanceof check has
                // passed, so the cast cannot fail.
                if (buttonDescriptor instanceof ActionButtonStates.Enabled && actionButtonDescription
                        .isEnabled() != (enabled = (ActionButtonStates.Enabled) buttonDescriptor).getValue()) {
                    actionButtonDescription.setEnabled(enabled.getValue());
                    buttonChanged = true;
                }
                ActionButtonStates.Hidden hidden;
                if (buttonDescriptor instanceof ActionButtonStates.Hidden && actionButtonDescription
                        .isHidden() != (hidden = (ActionButtonStates.Hidden) buttonDescriptor).getValue()) {
                    actionButtonDescription.setHidden(hidden.getValue());
                    buttonChanged = true;
                }
                ActionButtonStates.Pressed pressed;
                if (buttonDescriptor instanceof ActionButtonStates.Pressed && actionButtonDescription
                        .isPressed() != (pressed = (ActionButtonStates.Pressed) buttonDescriptor).getValue()) {
                    actionButtonDescription.setPressed(pressed.getValue());
                    buttonChanged = true;
                }
                // A permanent block, once set, is not changed any more
                ActionButtonStates.PermanentlyBlocked permanentlyBlockedState;
                // Unlike the other flags, no value comparison is made here: on a button not yet
                // blocked, the descriptor's value is written and counted as a change whatever that
                // value is.
                if (buttonDescriptor instanceof ActionButtonStates.PermanentlyBlocked
                        && !actionButtonDescription.isPermanentlyBlocked()) {
                    permanentlyBlockedState = (ActionButtonStates.PermanentlyBlocked) buttonDescriptor;
                    actionButtonDescription.setPermanentlyBlocked(permanentlyBlockedState.getValue());
                    buttonChanged = true;
                }
            }
            // Several descriptors in one call still cause at most one invalidation.
            if (buttonChanged) {
                invalidateState();
            }
        }
    }

    private synchronized ActionButtonCreatorService getActionButtonCreatorService() {
        return _actionButtonCreatorService;
    }

    /**
     * Collects, in root-list order, the stated form of each button whose changed flag is set;
     * unchanged buttons are left out, and a toolbar with no changed button yields an empty list.
     */
    private List<Object> getStatedActions() {
        List<Object> actionList = new ArrayList<>();
        List<AbstractActionButtonDescription> actionButtonsList = provideRealContext().getRootActionButtonsList();
        for (AbstractActionButtonDescription buttonDescription : actionButtonsList) {
            if (buttonDescription.isChanged()) {
                actionList.add(buttonDescription.getStatedButtonDescription(false));
            }
        }
        return actionList;
    }

    private synchronized void setActionButtonCreatorService(ActionButtonCreatorService actionButtonCreatorService) {
        _actionButtonCreatorService = actionButtonCreatorService;
    }

    protected void addActionButtonCreatorService(ActionButtonCreatorService actionButtonCreatorService) {
        setActionButtonCreatorService(actionButtonCreatorService);
    }

    @Override
    protected CacheableElementContext createNewElementContext() {
        return new ProjectToolbarContext();
    }

    @Override
    protected WuiState createState() {
        Map<String, Object> stateMap = new HashMap<>();
        stateMap.put(ACTIONS, getStatedActions());
        return new WuiStateImpl(getElementName(), stateMap);
    }

    /**
     * Returns false and leaves the buttons and their changed flags as they are.
     */
    @Override
    protected boolean postProcessReading() {
        return false;
    }

    protected ProjectToolbarContext provideRealContext() {
        return provideContext(ProjectToolbarContext.class);
    }

    /**
     * Checks the held service for null before calling equals, then clears it only when it matches
     * the service being removed.
     */
    protected void removeActionButtonCreatorService(ActionButtonCreatorService actionButtonCreatorService) {
        if (getActionButtonCreatorService() != null
                && (getActionButtonCreatorService()).equals(actionButtonCreatorService)) {
            setActionButtonCreatorService(null);
        }
    }
}
