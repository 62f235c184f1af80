/*
 * Describes a split button, made of a main button plus an ordered list of menu item descriptions,
 * one of which is active. Items are added or replaced through addMenuItem. While the state is
 * built, the active item is moved off a hidden or disabled entry before its action name is sent.
 * The split counts as changed when its own flag or any item's flag is set. Items are stated only
 * on refresh or when one changed, and stating them clears their flags.
 */
package org.brarimex.editor.wui.elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionButtonSplitDescription extends AbstractActionButtonDescription
{

    /**
     * ACTIVE and ADDITIONAL_MENU_ITEMS hide the superclass constants, which hold the same values.
     */
    public static final String ACTIVE = "active";

    public static final String ADDITIONAL_MENU_ITEMS = "additionalMenuItems";

    public static final String ITEMS = "items";

    private AbstractActionButtonEnum _activeMenuItemsButtonEnum;

    private List<AbstractActionButtonDescription> _menuItems;

    public ActionButtonSplitDescription(AbstractActionButtonEnum actionButtonEnum)
    {
        super(actionButtonEnum);
    }

    public void addMenuItem(AbstractActionButtonDescription menuItem)
    {
        // The list is created on the first add, and that first item becomes active.
        if (getMenuItems() == null)
        {
            setMenuItems(new ArrayList<AbstractActionButtonDescription>());

            setActiveMenuItemsButtonEnum(menuItem.getActionButtonEnum());
        }

        int indexOfExistingButton = -1;

        for (AbstractActionButtonDescription description : getMenuItems())
        {
            // Matched by enum equality, so an item whose enum is already listed replaces the old
            // one in its position; constants of different enum types are never equal.
            if (description.getActionButtonEnum().equals(menuItem.getActionButtonEnum()))
            {
                indexOfExistingButton = getMenuItems().indexOf(description);

                break;
            }
        }

        if (indexOfExistingButton == -1)
        {
            getMenuItems().add(menuItem);
        }
        else
        {
            getMenuItems().set(indexOfExistingButton, menuItem);
        }
    }

    public AbstractActionButtonEnum getActiveMenuItemsButtonEnum()
    {
        return _activeMenuItemsButtonEnum;
    }

    public List<AbstractActionButtonDescription> getMenuItems()
    {
        return _menuItems;
    }

    @Override
    public boolean isChanged()
    {
        if (super.isChanged())
        {
            return true;
        }
        else
        {
            // Reached only when the split's own flag is clear; any changed item makes the whole
            // split count as changed.
            for (AbstractActionButtonDescription description : getMenuItems())
            {
                if (description.isChanged())
                {
                    return true;
                }
            }
        }

        return false;
    }

    public void setActiveMenuButton(AbstractActionButtonDescription activeButton)
    {
        // Ignored unless contains finds this description in the item list.
        if (getMenuItems().contains(activeButton))
        {
            setActiveMenuItemsButtonEnum(activeButton.getActionButtonEnum());
        }
    }

    private Map<String, Object> getStatedMenuItemsDescription(boolean isRefreshNeeded)
    {
        Map<String, Object> statedMenuItemsDescriptionMap = new HashMap<String, Object>();
        List<AbstractActionButtonDescription> additionalMenuItems = getMenuItems();

        if (additionalMenuItems != null && !additionalMenuItems.isEmpty())
        {
            boolean isSomeButtonChanged = false;

            // On refresh every item is stated anyway, so the scan for a changed item is skipped.
            if (!isRefreshNeeded)
            {
                for (AbstractActionButtonDescription buttonDescription : additionalMenuItems)
                {
                    if (buttonDescription.isChanged())
                    {
                        isSomeButtonChanged = true;

                        break;
                    }
                }
            }

            // Keeps items in menu order; with no refresh and no changed item it stays empty,
            // though ACTIVE is still sent.
            Map<String, Object> itemsMap = new LinkedHashMap<String, Object>();

            if (isSomeButtonChanged || isRefreshNeeded)
            {
                for (AbstractActionButtonDescription buttonDescription : additionalMenuItems)
                {
                    // Each child call clears that child's changed flag.
                    itemsMap.put(buttonDescription.getActionButtonEnum()
                            .getActionName(),
                            buttonDescription.getStatedButtonDescription(isRefreshNeeded));
                }
            }

            // Moves the active choice off a hidden or disabled item before ACTIVE is read.
            updateActiveMenuItemsButton(additionalMenuItems);

            statedMenuItemsDescriptionMap.put(ACTIVE, getActiveMenuItemsButtonEnum().getActionName());

            statedMenuItemsDescriptionMap.put(ITEMS, itemsMap);
        }

        // With no items the map is empty and carries neither ACTIVE nor ITEMS.
        return statedMenuItemsDescriptionMap;
    }

    private void setActiveMenuItemsButtonEnum(AbstractActionButtonEnum activeMenuItemsButtonEnum)
    {
        // Identity comparison works for enum constants. A real switch marks the split changed, but
        // when this runs while stating, the base method clears that flag afterwards.
        if (getActiveMenuItemsButtonEnum() != activeMenuItemsButtonEnum)
        {
            _activeMenuItemsButtonEnum = activeMenuItemsButtonEnum;

            setChanged(true);
        }
    }

    private void setMenuItems(List<AbstractActionButtonDescription> additionalMenuItems)
    {
        _menuItems = additionalMenuItems;
    }

    private void updateActiveMenuItemsButton(List<AbstractActionButtonDescription> additionalMenuItems)
    {
        // Example: items COPY_ALL_TAGS_DOCUMENT (hidden) and COPY_ALL_TAGS_SEGMENT (visible,
        // enabled), with DOCUMENT active. The first loop sets this flag, the second picks SEGMENT,
        // and ACTIVE becomes catcopyallplaceablessplitaction_segment. If no item is visible and
        // enabled, the active enum stays as it was.
        boolean findNewActiveButton = false;

        for (AbstractActionButtonDescription buttonDescription : additionalMenuItems)
        {

            if (buttonDescription.getActionButtonEnum()
                    .equals(getActiveMenuItemsButtonEnum()))
            {

                // Only ActionButtonDescription items have hidden and enabled states, so other
                // kinds never start a search and are never chosen.
                if (buttonDescription instanceof ActionButtonDescription)
                {
                    ActionButtonDescription actionButtonDescription = (ActionButtonDescription) buttonDescription;
                    if (actionButtonDescription.isHidden()
                            || !actionButtonDescription.isEnabled())
                    {
                        findNewActiveButton = true;
                        break;
                    }
                }
            }
        }

        if (findNewActiveButton)
        {
            for (AbstractActionButtonDescription buttonDescription : additionalMenuItems)
            {
                if (buttonDescription instanceof ActionButtonDescription)
                {
                    ActionButtonDescription actionButtonDescription = (ActionButtonDescription) buttonDescription;
                    
                    if (!actionButtonDescription.isHidden() && actionButtonDescription.isEnabled())
                    {
                        setActiveMenuButton(actionButtonDescription);
                        
                        return;
                    }
                }
            }
        }    
    }

    @Override
    protected Map<String, Object> getStatedButtonData(boolean isRefreshNeeded)
    {
        Map<String, Object> buttonDescriptionData = new HashMap<String, Object>();

        buttonDescriptionData.put(ADDITIONAL_MENU_ITEMS,
                getStatedMenuItemsDescription(isRefreshNeeded));

        return buttonDescriptionData;
    }
}
