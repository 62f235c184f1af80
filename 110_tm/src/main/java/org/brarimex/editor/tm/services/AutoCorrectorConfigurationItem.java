/*
 * Keeps the user's auto-correction choices as ten boolean flags and pushes them into a
 * PenalizerConfiguration on demand. Each public setter stores a value only when it differs from
 * the current one and then sets the modified flag, which stays true until clearModified resets it.
 * configureAutocorrectionOptions is the single output path: it copies the master flag across and,
 * when that flag is on, turns four replace flags into properties, builds an
 * AutoCorrectorConfiguration from them through a helper, then adds the four tag options and the
 * tag-replacement flag.
 */
package org.brarimex.editor.tm.services;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.configuration.penalizer.AutoCorrectorConfigurationHelper;
import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.brarimex.tm3.api.configuration.penalizer.AutoCorrectorConfiguration;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoCorrectorConfigurationItem implements
    MlProjectConfigurationItem {

  private static final Logger LOG = LoggerFactory
      .getLogger(AutoCorrectorConfigurationItem.class);

  /**
   * Defaults: the master switch and the five replace flags start true, while the four
   * tag-correction flags below start false.
   */
  private boolean _enabled = true;
  /**
   * Set by any setter that changes a value; cleared only by clearModified.
   */
  private boolean _modified;
  private boolean _replaceEmailAddress = true;
  private boolean _replaceNumber = true;
  private boolean _replacePunctuation = true;
  private boolean _replaceTag = true;
  private boolean _replaceUrl = true;
  private boolean _correctTags = false;
  private boolean _correctWhenSameNumberOfTags = false;
  private boolean _correctWhenDifferentNumberOfTags = false;
  private boolean _removeTagsFromTmTarget = false;

  @Override
  public void clearModified() {
    setModified(false);
  }

  public void configureAutocorrectionOptions(PenalizerConfiguration penalizerConfiguration) {
    // A null target is logged and ignored, so nothing is written.
    if (penalizerConfiguration == null) {
      LOG.error("null penalizerConfiguration parameter");
      return;
    }
    boolean replaceablesEnabled = isEnabled();
    // The master flag is copied even when false; in that case this method writes nothing else and
    // leaves the penalizer's auto-corrector settings untouched.
    penalizerConfiguration.setEnableAutoCorrection(replaceablesEnabled);
    if (replaceablesEnabled) {
      // Only the URL, e-mail, number and punctuation flags become properties, and these four are
      // the helper's only input.
      Configuration config = new BaseConfiguration();
      config.addProperty("penalizer.autocorrection.regexp.url.enabled",
          isReplaceUrl());
      config.addProperty("penalizer.autocorrection.regexp.email.enabled",
          isReplaceEmailAddress());
      config.addProperty("penalizer.autocorrection.regexp.complexnumber.enabled",
          isReplaceNumber());
      config.addProperty("penalizer.autocorrection.specialchars",
          isReplacePunctuation());
      try {
        AutoCorrectorConfigurationHelper autoCorrectorHelper = new AutoCorrectorConfigurationHelper();
        AutoCorrectorConfiguration autoCorrectionConfig = autoCorrectorHelper.createSystemAutoCorrectorConfiguration(config);
        // The four tag flags are applied to the object after the helper builds it, not passed as
        // properties.
        autoCorrectionConfig.setCorrectTags(isCorrectTags());
        autoCorrectionConfig.setCorrectWhenSameNumberOfTags(isCorrectWhenSameNumberOfTags());
        autoCorrectionConfig.setCorrectWhenDifferentNumberOfTags(isCorrectWhenDifferentNumberOfTags());
        autoCorrectionConfig.setRemoveTagsFromTmTarget(isRemoveTagsFromTmTarget());

        penalizerConfiguration.setAutoCorrectorConfig(autoCorrectionConfig);
        // replaceTag goes to the penalizer itself as tag correction, not into the auto-corrector
        // object, and is set only if building succeeded.
        penalizerConfiguration.setEnableTagCorrection(isReplaceTag());
      } catch (Exception e) {
        LOG.error(e.getMessage(), e);
      }
    }
  }

  public boolean isCorrectTags() {
    return _correctTags;
  }

  public boolean isCorrectWhenDifferentNumberOfTags() {
    return _correctWhenDifferentNumberOfTags;
  }

  public boolean isCorrectWhenSameNumberOfTags() {
    return _correctWhenSameNumberOfTags;
  }

  public boolean isEnabled() {
    return _enabled;
  }

  public boolean isModified() {
    return _modified;
  }

  public boolean isRemoveTagsFromTmTarget() {
    return _removeTagsFromTmTarget;
  }

  public boolean isReplaceEmailAddress() {
    return _replaceEmailAddress;
  }

  public boolean isReplaceNumber() {
    return _replaceNumber;
  }

  public boolean isReplacePunctuation() {
    return _replacePunctuation;
  }

  public boolean isReplaceTag() {
    return _replaceTag;
  }

  public boolean isReplaceUrl() {
    return _replaceUrl;
  }

  /**
   * Like every setter below, assigning the current value is a no-op that leaves the modified flag
   * as it was; for example, setCorrectTags(false) on a fresh item does not mark it modified.
   */
  public void setCorrectTags(boolean correctTags) {
    if (correctTags != _correctTags) {
      _correctTags = correctTags;
      setModified(true);
    }
  }

  public void setCorrectWhenDifferentNumberOfTags(boolean correctWhenDifferentNumberOfTags) {
    if (correctWhenDifferentNumberOfTags != _correctWhenDifferentNumberOfTags) {
      _correctWhenDifferentNumberOfTags = correctWhenDifferentNumberOfTags;
      setModified(true);
    }
  }

  public void setCorrectWhenSameNumberOfTags(boolean correctWhenSameNumberOfTags) {
    if (correctWhenSameNumberOfTags != _correctWhenSameNumberOfTags) {
      _correctWhenSameNumberOfTags = correctWhenSameNumberOfTags;
      setModified(true);
    }
  }

  public void setEnabled(boolean enabled) {
    if (_enabled != enabled) {
      _enabled = enabled;
      setModified(true);
    }
  }

  public void setRemoveTagsFromTmTarget(boolean removeTagsFromTmTarget) {
    if (removeTagsFromTmTarget != _removeTagsFromTmTarget) {
      _removeTagsFromTmTarget = removeTagsFromTmTarget;
      setModified(true);
    }
  }

  public void setReplaceEmailAddress(boolean replaceEmailAddress) {
    if (replaceEmailAddress != _replaceEmailAddress) {
      _replaceEmailAddress = replaceEmailAddress;
      setModified(true);
    }
  }

  public void setReplaceNumber(boolean replaceNumber) {
    if (replaceNumber != _replaceNumber) {
      _replaceNumber = replaceNumber;
      setModified(true);
    }
  }

  public void setReplacePunctuation(boolean replacePunctuation) {
    if (replacePunctuation != _replacePunctuation) {
      _replacePunctuation = replacePunctuation;
      setModified(true);
    }
  }

  public void setReplaceTag(boolean replaceTag) {
    if (replaceTag != _replaceTag) {
      _replaceTag = replaceTag;
      setModified(true);
    }
  }

  public void setReplaceUrl(boolean replaceUrl) {
    if (replaceUrl != _replaceUrl) {
      _replaceUrl = replaceUrl;
      setModified(true);
    }
  }

  /**
   * Private, so callers can only clear the flag through clearModified; it becomes true only
   * through a value change.
   */
  private void setModified(boolean modified) {
    _modified = modified;
  }
}
