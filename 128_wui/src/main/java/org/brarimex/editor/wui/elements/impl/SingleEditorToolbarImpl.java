/*
 * Tracks the action buttons of one editor toolbar. A map keyed by button enum serves lookups of
 * root buttons and menu items alike. A separate ordered list holds only the root buttons, and only
 * that list is written into the state. Buttons are added with addActionButton or
 * addMenuActionButton, then changed in place by setEditorToolbarButton and the segment open and
 * close notifications. createState lists root buttons that report a change, or all of them while a
 * refresh is pending. postProcessReading clears the refresh flag afterwards.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.commons.services.impl.SimpleCacheableElement;
import org.brarimex.editor.wui.elements.AbstractActionButtonDescription;
import org.brarimex.editor.wui.elements.AbstractActionButtonEnum;
import org.brarimex.editor.wui.elements.ActionButtonEditorDescription;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonSplitDescription;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;

public class SingleEditorToolbarImpl extends SimpleCacheableElement implements SingleEditorToolbar {

	protected static final String ACTIONS = "actions";

	/**
	 * Holds root buttons and menu items together; a later put with the same enum replaces the
	 * earlier entry.
	 */
	private Map<ActionButtonEditorEnum, AbstractActionButtonDescription> _actionButtonsMap;

	private String _id;

	/**
	 * Set by setRefreshNeeded and cleared only in postProcessReading; while true, getStatedActions
	 * includes every root button.
	 */
	private boolean _refreshNeeded;

	/**
	 * Output order of the state; menu items attached to a parent button are not in this list.
	 */
	private List<AbstractActionButtonDescription> _rootActionButtonsList;

	public SingleEditorToolbarImpl(String id) {
		setActionButtonsMap(new HashMap<ActionButtonEditorEnum, AbstractActionButtonDescription>());
		setRootActionButtonsList(new ArrayList<AbstractActionButtonDescription>());
		setId(id);
	}

	@Override
	public void addActionButton(ActionButtonEditorDescription actionButtonDescription) {
		// A null description or a description without an enum is ignored.
		if (actionButtonDescription != null) {
			ActionButtonEditorEnum actionButtonEnum = actionButtonDescription.getActionButtonEnum();
			if (actionButtonEnum != null) {
				AbstractActionButtonDescription existingButton = getActionButtonsMap().get(actionButtonEnum);

				// Re-adding an enum removes the old button and appends the new one, so it moves to
				// the end: with [A, B], re-adding A gives [B, A].
				if (existingButton != null) {
					getRootActionButtonsList().remove(existingButton);
				}

				getRootActionButtonsList().add(actionButtonDescription);
				getActionButtonsMap().put(actionButtonEnum, actionButtonDescription);
			}
		}
	}

	@Override
	public void addMenuActionButton(AbstractActionButtonDescription actionButtonDescription,
			ActionButtonEditorEnum parentButtonEnum) {
		if (actionButtonDescription != null) {
			// The description's enum must be an ActionButtonEditorEnum or the cast throws
			// ClassCastException. With no parent the button is appended without removing any
			// existing one, unlike addActionButton, so the same enum can appear twice in the root
			// list.
			ActionButtonEditorEnum actionButtonEditorEnum = (ActionButtonEditorEnum) actionButtonDescription
					.getActionButtonEnum();

			if (parentButtonEnum == null) {
				getRootActionButtonsList().add(actionButtonDescription);
				getActionButtonsMap().put(actionButtonEditorEnum, actionButtonDescription);
			} else {
				// If the parent enum is unknown the item is dropped and not registered; if it maps
				// to a non-split button the cast in getSplitActionButton throws.
				ActionButtonSplitDescription parentButton = getSplitActionButton(parentButtonEnum);

				if (parentButton != null) {
					parentButton.addMenuItem(actionButtonDescription);
					getActionButtonsMap().put(actionButtonEditorEnum, actionButtonDescription);
				}
			}
		}
	}

	@Override
	public ActionButtonEditorDescription getActionButton(ActionButtonEditorEnum actionButtonEditorEnum) {
		// Returns a new description carrying the stored flags, so changing the result leaves the
		// toolbar untouched; use setEditorToolbarButton to change a button. Unknown or null enums
		// give null.
		if ((actionButtonEditorEnum != null) && getActionButtonsMap().containsKey(actionButtonEditorEnum)) {
			ActionButtonEditorDescription actionButtonDescription = (ActionButtonEditorDescription) getActionButtonsMap()
					.get(actionButtonEditorEnum);

			ActionButtonStates.Enabled enabled = actionButtonDescription.isEnabled() ? ActionButtonStates.ENABLED_TRUE
					: ActionButtonStates.ENABLED_FALSE;
			ActionButtonStates.EnableWhenActiveSegment enableWhenActiveSegment = actionButtonDescription
					.isEnabledWhenActiveSegment() ? ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE
							: ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE;

			boolean changed = actionButtonDescription.isChanged();
			boolean hidden = actionButtonDescription.isHidden();
			boolean pressed = actionButtonDescription.isPressed();
			boolean permanentlyBlocked = actionButtonDescription.isPermanentlyBlocked();

			ActionButtonEditorDescription newActionButtonDescription = new ActionButtonEditorDescription(
					actionButtonEditorEnum, enabled, enableWhenActiveSegment);

			newActionButtonDescription.setHidden(hidden);
			newActionButtonDescription.setPressed(pressed);
			newActionButtonDescription.setPermanentlyBlocked(permanentlyBlocked);
			newActionButtonDescription.setChanged(changed);

			return newActionButtonDescription;
		}

		return null;
	}

	@Override
	public String getElementName() {
		return null;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public ActionButtonSplitDescription getSplitActionButton(ActionButtonEditorEnum actionButtonEditorEnum) {
		// Returns null for an unknown enum and throws ClassCastException if the stored button is
		// not a split description.
		if (actionButtonEditorEnum != null) {
			AbstractActionButtonDescription actionButtonDescription = getActionButtonsMap()
					.get(actionButtonEditorEnum);

			return (ActionButtonSplitDescription) actionButtonDescription;
		}

		return null;
	}

	@Override
	public boolean isRefreshNeeded() {
		return _refreshNeeded;
	}

	@Override
	public void segmentClosedNotification() {
		// Closing a segment disables every visible button marked enable-when-active-segment.
		boolean enableFlag = false;
		processButtonsEnabledWhenActiveSegment(enableFlag);
	}

	@Override
	public void segmentOpenedNotification() {
		// Opening a segment enables every visible button marked enable-when-active-segment.
		boolean enableFlag = true;
		processButtonsEnabledWhenActiveSegment(enableFlag);
	}

	@Override
	public void setEditorToolbarButton(AbstractActionButtonEnum actionButtonEnum,
			ActionButtonStates.ButtonDescriptor... buttonDescriptors) {
		// The lookup runs before the null checks; a null key in the HashMap simply gives null.
		// Descriptors are applied in order, so a later descriptor of the same kind wins.
		ActionButtonEditorDescription actionButtonDescription = (ActionButtonEditorDescription) getActionButtonsMap()
				.get(actionButtonEnum);

		if ((actionButtonEnum != null) && (actionButtonDescription != null) && (buttonDescriptors != null)) {

			for (ActionButtonStates.ButtonDescriptor buttonDescriptor : buttonDescriptors) {
				if (buttonDescriptor instanceof ActionButtonStates.Enabled) {
					ActionButtonStates.Enabled enabled = (ActionButtonStates.Enabled) buttonDescriptor;

					// Each setter is called only when the value actually differs from the current
					// one.
					if (actionButtonDescription.isEnabled() != enabled.getValue()) {
						actionButtonDescription.setEnabled(enabled.getValue());
					}
				}

				if (buttonDescriptor instanceof ActionButtonStates.Hidden) {
					ActionButtonStates.Hidden hidden = (ActionButtonStates.Hidden) buttonDescriptor;

					if (actionButtonDescription.isHidden() != hidden.getValue()) {
						actionButtonDescription.setHidden(hidden.getValue());
					}
				}

				if (buttonDescriptor instanceof ActionButtonStates.Pressed) {
					ActionButtonStates.Pressed pressed = (ActionButtonStates.Pressed) buttonDescriptor;

					if (actionButtonDescription.isPressed() != pressed.getValue()) {
						actionButtonDescription.setPressed(pressed.getValue());
					}
				}

				if (buttonDescriptor instanceof ActionButtonStates.EnableWhenActiveSegment) {
					ActionButtonStates.EnableWhenActiveSegment enableWhenActiveSegment = (ActionButtonStates.EnableWhenActiveSegment) buttonDescriptor;

					if (actionButtonDescription.isEnabledWhenActiveSegment() != enableWhenActiveSegment.getValue()) {
						actionButtonDescription.setEnabledWhenActiveSegment(enableWhenActiveSegment.getValue());
					}
				}

				if (buttonDescriptor instanceof ActionButtonStates.PermanentlyBlocked) {
					ActionButtonStates.PermanentlyBlocked permanentlyBlocked = (ActionButtonStates.PermanentlyBlocked) buttonDescriptor;

					// The setter runs only while the button is not yet blocked, so once blocked a
					// PermanentlyBlocked descriptor with false leaves it blocked.
					if (!actionButtonDescription.isPermanentlyBlocked()) {
						actionButtonDescription.setPermanentlyBlocked(permanentlyBlocked.getValue());
					}
				}
			}
		}
	}

	@Override
	public void setRefreshNeeded() {
		_refreshNeeded = true;
	}

	private Map<ActionButtonEditorEnum, AbstractActionButtonDescription> getActionButtonsMap() {
		return _actionButtonsMap;
	}

	private List<AbstractActionButtonDescription> getRootActionButtonsList() {
		return _rootActionButtonsList;
	}

	private List<Object> getStatedActions() {
		List<Object> actionList = new ArrayList<>();

		List<AbstractActionButtonDescription> actionButtonsList = getRootActionButtonsList();
		for (AbstractActionButtonDescription buttonDescription : actionButtonsList) {
			// With no refresh pending, only root buttons that report isChanged are listed; during
			// a refresh all root buttons are, and the flag is passed on to
			// getStatedButtonDescription.
			if (buttonDescription.isChanged() || isRefreshNeeded()) {
				actionList.add(buttonDescription.getStatedButtonDescription(isRefreshNeeded()));
			}
		}

		return actionList;
	}

	private void processButtonsEnabledWhenActiveSegment(boolean enableFlag) {
		// Walks every registered editor button, menu items included; hidden buttons and buttons
		// not marked enable-when-active-segment keep their enabled state.
		for (AbstractActionButtonDescription abstractActionButton : getActionButtonsMap().values()) {
			if (abstractActionButton instanceof ActionButtonEditorDescription) {

				ActionButtonEditorDescription actionButton = (ActionButtonEditorDescription) abstractActionButton;

				if (!actionButton.isHidden() && actionButton.isEnabledWhenActiveSegment()) {
					if (actionButton.isEnabled() != enableFlag) {
						actionButton.setEnabled(enableFlag);
					}
				}
			}
		}
	}

	private void setActionButtonsMap(Map<ActionButtonEditorEnum, AbstractActionButtonDescription> actionButtonsMap) {
		_actionButtonsMap = actionButtonsMap;
	}

	private void setId(String id) {
		_id = id;
	}

	private void setRootActionButtonsList(List<AbstractActionButtonDescription> rootActionButtonsList) {
		_rootActionButtonsList = rootActionButtonsList;
	}

	@Override
	protected WuiStateImpl createState() {
		Map<String, Object> stateMap = new HashMap<>();

		stateMap.put(ACTIONS, getStatedActions());

		return new WuiStateImpl(getElementName(), stateMap);
	}

	@Override
	protected boolean postProcessReading() {
		// Ends a refresh once the state has been built, so the next state again lists only changed
		// buttons; always returns true.
		if (isRefreshNeeded()) {
			_refreshNeeded = false;
		}

		return true;
	}
}
