/*
 * Wraps an operation's result value with a list of error holders, an error flag, a general error
 * message and a set of disconnected glossary ids.
 */
package org.brarimex.editor.glossary.services;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GlossaryServiceResult<T> {

  private Set<String> _disconnectedGlossIds;

  private boolean _errorOccurred;

  private final List<GlossaryServiceErrorHolder> _errors;

  private String _generalErrorMessage;

  private final T _result;

  public GlossaryServiceResult(T result) {
    this(false, result, null);
  }

  public GlossaryServiceResult(T result, List<GlossaryServiceErrorHolder> errors) {
    // The flag follows the list: a null or empty list gives false. For example, passing an empty
    // list leaves isErrorOccurred false until addErrors adds entries.
    this(errors != null && !errors.isEmpty(), result, errors);
  }

  private GlossaryServiceResult(
      boolean errorOccurred,
      T result,
      List<GlossaryServiceErrorHolder> errors) {
    this._result = result;
    // A given list is kept, not copied, so addErrors appends into the caller's list; null becomes
    // a new empty list.
    this._errors = errors == null ? new ArrayList<GlossaryServiceErrorHolder>() : errors;
    setErrorOccurred(errorOccurred);
    setGeneralErrorMessage("");
    setDisconnectedGlossIds(new HashSet<String>());
  }

  public void addErrors(List<GlossaryServiceErrorHolder> errors) {
    // Null or empty input changes nothing. Otherwise the errors are appended and the flag is set,
    // and nothing clears it again.
    if (errors != null && !errors.isEmpty()) {
      getErrors().addAll(errors);
      setErrorOccurred(true);
    }
  }

  public Set<String> getDisconnectedGlossIds() {
    return _disconnectedGlossIds;
  }

  public List<GlossaryServiceErrorHolder> getErrors() {
    return _errors;
  }

  public String getGeneralErrorMessage() {
    return _generalErrorMessage;
  }

  public T getResult() {
    return _result;
  }

  public boolean isErrorOccurred() {
    return _errorOccurred;
  }

  public void setDisconnectedGlossIds(Set<String> disconnectedGlossIds) {
    _disconnectedGlossIds = disconnectedGlossIds;
  }

  public void setGeneralErrorMessage(String generalErrorMessage) {
    _generalErrorMessage = generalErrorMessage;
  }

  private void setErrorOccurred(boolean errorOccurred) {
    _errorOccurred = errorOccurred;
  }
}
