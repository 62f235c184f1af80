/*
 * Converts the five QtNoMatchType constants to and from the camel-case strings used in stored
 * configuration, mapping each one to exactly one string. Both methods reject null with an
 * EnumParserException and throw one for any value outside the five, so parse(parse(type)) returns
 * the same constant for each of them.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.quicktools.services.items.QtNoMatchType;

public class QtNoMatchTypeEnumParser implements EnumParser<QtNoMatchType> {

  protected static final String CLEAR_EXISTING_TARGET =
      "clearExistingTarget";
  protected static final String COPY_ALL_TAGS = "copyAllTags";
  protected static final String COPY_SOURCE = "copySource";
  protected static final String MAINTAIN_EXISTING_TARGET =
      "maintainExistingTarget";
  protected static final String NULL_STRING_VALUE =
      "stringValue for QtNoMatchType option is null.";
  protected static final String NULL_TYPE_VALUE =
      "type for QtNoMatchType option is null.";
  protected static final String PRIMARY_MT = "primaryMT";
  protected static final String UNPARSABLE_ENUM_TYPE =
      "QtNoMatchType %s option isn't available.";
  protected static final String UNPARSABLE_STRING =
      "stringValue for QtNoMatchType %s option isn't available.";

  /**
   * In this switch the case labels name enum constants, while the values assigned are the String
   * fields with the same names; for example, PRIMARY_MT yields "primaryMT". The default branch is
   * reached only by an enum constant not listed here.
   */
  @Override
  public String parse(QtNoMatchType type) throws EnumParserException {
    if (type == null) {
      throw new EnumParserException(NULL_TYPE_VALUE);
    }

    String typeValue;
    switch (type) {
      case COPY_SOURCE:
        typeValue = COPY_SOURCE;
        break;
      case COPY_ALL_TAGS:
        typeValue = COPY_ALL_TAGS;
        break;
      case PRIMARY_MT:
        typeValue = PRIMARY_MT;
        break;
      case MAINTAIN_EXISTING_TARGET:
        typeValue = MAINTAIN_EXISTING_TARGET;
        break;
      case CLEAR_EXISTING_TARGET:
        typeValue = CLEAR_EXISTING_TARGET;
        break;
      default:
        throw new EnumParserException(
            String.format(UNPARSABLE_ENUM_TYPE, type));
    }

    return typeValue;
  }

  /**
   * Matching is exact and case-sensitive because a switch on a String uses equals: "copySource"
   * gives COPY_SOURCE, while "CopySource" or "copy_source" throws.
   */
  @Override
  public QtNoMatchType parse(String typeValue) throws EnumParserException {
    if (typeValue == null) {
      throw new EnumParserException(NULL_STRING_VALUE);
    }

    QtNoMatchType type;
    switch (typeValue) {
      case COPY_SOURCE:
        type = QtNoMatchType.COPY_SOURCE;
        break;
      case COPY_ALL_TAGS:
        type = QtNoMatchType.COPY_ALL_TAGS;
        break;
      case PRIMARY_MT:
        type = QtNoMatchType.PRIMARY_MT;
        break;
      case MAINTAIN_EXISTING_TARGET:
        type = QtNoMatchType.MAINTAIN_EXISTING_TARGET;
        break;
      case CLEAR_EXISTING_TARGET:
        type = QtNoMatchType.CLEAR_EXISTING_TARGET;
        break;
      default:
        throw new EnumParserException(String.format(UNPARSABLE_STRING,
            typeValue));

    }

    return type;
  }
}
