/*
 * Holds the options for a segment changes report and tracks whether any option changed since the
 * last clearModified call. A setter writes its field and raises the modified flag only when the
 * new value differs from the current one, so redundant calls leave the flag alone. No setter ever
 * lowers the flag. Only clearModified resets it, and setting an option back to its earlier value
 * still leaves the flag raised.
 */
package org.brarimex.editor.project.services.item;

import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.project.services.ConfigurationItemDescriptor;

public class SegmentChangesDescriptor implements ConfigurationItemDescriptor {

  private SegmentChangesDescriptorDifferenceHighlightOption _diffHighlightOpiton;
  private boolean _enableDiffHighlight;
  private boolean _includeAllPhasesBefore;
  private boolean _includeStateOnlyChanges;
  private boolean _modified;
  private boolean _openReport;
  private boolean _showAllSegments;
  /**
   * Comments and ratings start enabled; the booleans without an initializer start false.
   */
  private boolean _showComments = true;
  private boolean _showEditDistance;
  private boolean _showLatestRevision;
  private boolean _showNotes;
  private boolean _showRatings = true;
  private boolean _showSegmentState;

  /**
   * Diff highlighting and segment state start enabled. The highlight option is WORD_BASED only
   * when the DIFF_HIGHLIGHT2 development switch is on and null otherwise, so readers of
   * getDiffHighlightOpiton must allow for null.
   */
  public SegmentChangesDescriptor() {
    super();

    _enableDiffHighlight = true;
    _diffHighlightOpiton = (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2)
        ? SegmentChangesDescriptorDifferenceHighlightOption.WORD_BASED : null;
    _showSegmentState = true;
  }

  /**
   * Resets only the change flag; the option values themselves stay as they are.
   */
  @Override
  public void clearModified() {
    setModified(false);
  }

  public SegmentChangesDescriptorDifferenceHighlightOption getDiffHighlightOpiton() {
    return _diffHighlightOpiton;
  }

  public boolean isEnableDiffHighlight() {
    return _enableDiffHighlight;
  }

  public boolean isIncludeAllPhasesBefore() {
    return _includeAllPhasesBefore;
  }

  public boolean isIncludeStateOnlyChanges() {
    return _includeStateOnlyChanges;
  }

  @Override
  public boolean isModified() {
    return _modified;
  }

  public boolean isOpenReport() {
    return _openReport;
  }

  public boolean isShowAllSegments() {
    return _showAllSegments;
  }

  public boolean isShowComments() {
    return _showComments;
  }

  public boolean isShowEditDistance() {
    return _showEditDistance;
  }

  public boolean isShowLatestRevision() {
    return _showLatestRevision;
  }

  public boolean isShowNotes() {
    return _showNotes;
  }

  public boolean isShowRatings() {
    return _showRatings;
  }

  public boolean isShowSegmentState() {
    return _showSegmentState;
  }

  /**
   * Compares by identity, which is exact for enum constants. Null is accepted, and it counts as a
   * change when the current option is not null.
   */
  public void setDiffHighlightOpiton(SegmentChangesDescriptorDifferenceHighlightOption diffHighlightOpiton) {
    if (diffHighlightOpiton != getDiffHighlightOpiton()) {
      _diffHighlightOpiton = diffHighlightOpiton;
      setModified(true);
    }
  }

  public void setEnableDiffHighlight(boolean enableDiffHighlight) {
    if (enableDiffHighlight != isEnableDiffHighlight()) {
      _enableDiffHighlight = enableDiffHighlight;
      setModified(true);
    }
  }

  public void setIncludeAllPhasesBefore(boolean includeAllPhasesBefore) {
    if (includeAllPhasesBefore != isIncludeAllPhasesBefore()) {
      _includeAllPhasesBefore = includeAllPhasesBefore;
      setModified(true);
    }
  }

  public void setIncludeStateOnlyChanges(boolean includeStateOnlyChanges) {
    // Reads the field directly where the other setters use the getter; the result is the same.
    if (includeStateOnlyChanges != _includeStateOnlyChanges) {
      _includeStateOnlyChanges = includeStateOnlyChanges;
      setModified(true);
    }
  }

  public void setOpenReport(boolean openReport) {
    if (openReport != isOpenReport()) {
      _openReport = openReport;
      setModified(true);
    }
  }

  public void setShowAllSegments(boolean showAllSegments) {
    if (showAllSegments != isShowAllSegments()) {
      _showAllSegments = showAllSegments;
      setModified(true);
    }
  }

  public void setShowComments(boolean showComments) {
    if (showComments != isShowComments()) {
      _showComments = showComments;
      setModified(true);
    }
  }

  public void setShowEditDistance(boolean showEditDistance) {
    if (showEditDistance != isShowEditDistance()) {
      _showEditDistance = showEditDistance;
      setModified(true);
    }
  }

  public void setShowLatestRevision(boolean showLatestRevision) {
    if (showLatestRevision != isShowLatestRevision()) {
      _showLatestRevision = showLatestRevision;
      setModified(true);
    }
  }

  public void setShowNotes(boolean showNotes) {
    if (showNotes != isShowNotes()) {
      _showNotes = showNotes;
      setModified(true);
    }
  }

  public void setShowRatings(boolean showRatings) {
    if (showRatings != isShowRatings()) {
      _showRatings = showRatings;
      setModified(true);
    }
  }

  public void setShowSegmentState(boolean showSegmentState) {
    if (showSegmentState != isShowSegmentState()) {
      _showSegmentState = showSegmentState;
      setModified(true);
    }
  }

  /**
   * Private, so only the setters (which pass true) and clearModified (which passes false) move the
   * flag.
   */
  private void setModified(boolean modified) {
    _modified = modified;
  }
}
