/*
 * Outcome that a listener returns for one configuration event: the source class, the event, any
 * errors, and sets of disconnected ids keyed by string. The constructors set all fields, and only
 * the disconnected-id map has a setter. The no-argument and single-error constructors leave that
 * map null.
 */
package org.brarimex.editor.project.services;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.brarimex.editor.commons.error.ErrorMessageHolder;

public class ProjectConfigurationListenerResult {

   private Map<String, Set<String>> _disconnectedIds;

   private ErrorMessageHolder[] _errors;

   private ProjectConfigurationEvent _event;

   private Class<?> _sourceClazz;

   public ProjectConfigurationListenerResult() {

   }

   public ProjectConfigurationListenerResult(Class<?> sourceClazz,
                                             ProjectConfigurationEvent event,
                                             ErrorMessageHolder error) {
      _sourceClazz = sourceClazz;
      _event = event;
      // A null error leaves _errors null rather than an empty array; hasErrors treats both cases
      // as having no errors.
      if (error != null) {
         _errors = new ErrorMessageHolder[] { error };
      }
   }

   public ProjectConfigurationListenerResult(Class<?> sourceClazz,
                                             ProjectConfigurationEvent event,
                                             ErrorMessageHolder[] errors,
                                             Map<String, Set<String>> disconnectedIds) {
      _sourceClazz = sourceClazz;
      _event = event;
      _errors = errors;
      // A null or empty map is replaced with a new HashMap, so getDisconnectedIds never returns
      // null after this constructor.
      _disconnectedIds = MapUtils.isEmpty(disconnectedIds) ? new HashMap<>() : disconnectedIds;
   }

   public Map<String, Set<String>> getDisconnectedIds() {
      return _disconnectedIds;
   }

   public ErrorMessageHolder[] getErrors() {
      return _errors;
   }

   public ProjectConfigurationEvent getEvent() {
      return _event;
   }

   public Class<?> getSourceClazz() {
      return _sourceClazz;
   }

   public boolean hasErrors() {
      // True for any non-null array with at least one slot; an array that holds only nulls still
      // counts as having errors.
      return getErrors() != null && getErrors().length > 0;
   }

   public void setDisconnectedIds(Map<String, Set<String>> disconnectedIds) {
      _disconnectedIds = disconnectedIds;
   }

}
