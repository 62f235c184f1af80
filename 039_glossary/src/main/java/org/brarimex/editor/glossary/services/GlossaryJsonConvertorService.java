/*
 * Declares conversions of glossary connection descriptors into view objects: a single descriptor,
 * a list, or a map of named descriptor lists, with an optional editable flag. It also declares a
 * map-shaped tree view of a descriptor collection.
 */
package org.brarimex.editor.glossary.services;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;

public interface GlossaryJsonConvertorService {
  public Object createViewObject(GlossaryConnectionDescriptor projectGlossary);

  public Object createViewObject(GlossaryConnectionDescriptor glossary, boolean editable);

  public Object createViewObject(List<GlossaryConnectionDescriptor> glossaries);

  public Object createViewObject(
      Map<String, List<GlossaryConnectionDescriptor>> descriptorsMap,
      boolean editable);

  public Map<String, Object> createViewTreeObject(
      Collection<GlossaryConnectionDescriptor> descriptors);
}
