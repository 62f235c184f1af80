/*
 * Stores, for one id, lists of custom attributes grouped by CustomAttributeType and flattens them
 * into a list of name/value/type maps under "contextData". setCustomAttributes rebuilds the list
 * for one type from a name-to-value map. The state is invalidated only when the new list differs
 * from the stored one. createState walks the types in enum declaration order, so entries are
 * grouped by type.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.commons.services.impl.SimpleCacheableElement;
import org.brarimex.editor.wui.elements.CustomAttribute;
import org.brarimex.editor.wui.elements.CustomAttributeType;
import org.brarimex.editor.wui.elements.SingleCustomAttributeTable;

public class SingleCustomAttributeTableImpl extends SimpleCacheableElement implements SingleCustomAttributeTable {
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String VALUE = "value";

	/**
	 * EnumMap keyed by type; a type that was never set has no entry.
	 */
	private Map<CustomAttributeType, List<CustomAttribute>> _customAttributes;
	private String _id;

	public SingleCustomAttributeTableImpl(String id) {
		setId(id);
		_customAttributes = new EnumMap<>(CustomAttributeType.class);
	}

	@Override
	public List<CustomAttribute> getCustomAttributes(CustomAttributeType customAttributeType) {
		// A missing type yields a fresh empty list that is not stored, so adding to the result
		// does not change the table.
		List<CustomAttribute> customAttributes = _customAttributes.get(customAttributeType);
		return customAttributes == null ? new ArrayList<CustomAttribute>() : customAttributes;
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
	public void setCustomAttributes(CustomAttributeType customAttributeType, Map<String, String> userAttributes) {
		boolean invalidate = false;
		// The list follows the iteration order of userAttributes; List.equals compares elements in
		// order, so the same pairs in another order count as a change.
		List<CustomAttribute> customAttributesList = new ArrayList<>(userAttributes.size());

		for (Map.Entry<String, String> entry : userAttributes.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();

			customAttributesList.add(new CustomAttribute(name, value, customAttributeType));
		}

		// Passing an empty map for a type with nothing stored compares two empty lists as equal,
		// so nothing is stored and the state stays valid.
		if (!getCustomAttributes(customAttributeType).equals(customAttributesList)) {
			_customAttributes.put(customAttributeType, customAttributesList);
			invalidate = true;
		}

		if (invalidate) {
			invalidateState();
		}
	}

	private void setId(String id) {
		_id = id;
	}

	@Override
	protected WuiStateImpl createState() {
		Map<String, Object> stateMap = new HashMap<>();

		List<Map<String, String>> attributeList = new ArrayList<>();

		// Output order is type declaration order first, then each type's list order.
		for (CustomAttributeType customAttributeType : CustomAttributeType.values()) {
			List<CustomAttribute> currentList = getCustomAttributes(customAttributeType);

			if (currentList != null) {
				for (CustomAttribute customAttribute : currentList) {
					Map<String, String> map = new HashMap<>();
					map.put(NAME, customAttribute.getName());
					map.put(VALUE, customAttribute.getValue());
					// The type is written as its getValue string, not the enum constant.
					map.put(TYPE, customAttribute.getCustomAttributeType().getValue());

					attributeList.add(map);
				}
			}
		}

		stateMap.put("contextData", attributeList);

		return new WuiStateImpl(getElementName(), stateMap);
	}

	/**
	 * Returns false and keeps every stored attribute; nothing is reset after reading.
	 */
	@Override
	protected boolean postProcessReading() {
		return false;
	}
}
