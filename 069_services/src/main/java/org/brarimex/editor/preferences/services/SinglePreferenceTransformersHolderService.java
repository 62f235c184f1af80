package org.brarimex.editor.preferences.services;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.osgi.ServiceData;

public interface SinglePreferenceTransformersHolderService {

	/**
	 * @param transformerKey
	 * @return <tt>null</tt> if {@code transformerKey} is a dummy
	 */
	ServiceData<SinglePreferenceTransformer> getPreferenceTransformerData(String transformerKey);

	/**
	 * A double, so a new transformer can sit between two existing ones, for example 2.5 between 2
	 * and 3.
	 */
	double getPreferenceTransformerOrdinalNumber(ServiceData<SinglePreferenceTransformer> transformerData);

	/**
	 * We should consider it as an unmodifiable map.
	 */
	Map<String, SinglePreferenceTransformer> getTransformers();

	/**
	 * Property keys of the registered transformers, in whatever order the implementation keeps.
	 */
	List<String> getTransformersPropertiesKeys();

}
