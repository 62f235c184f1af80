/*
 * Converts between MicrosoftRegion enum constants and lowercase, hyphenated string codes in both
 * directions through two parse overloads. The two overloads read the same String constants, so for
 * every region listed in both switches, turning a region into its code and back yields the same
 * region. Unknown or null input is reported as an EnumParserException instead of returning null.
 * The class keeps no instance state, so one instance can serve any number of callers.
 */
package org.brarimex.editor.tm.store;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.tm3.mt.model.MicrosoftRegion;

/**
 * Each String constant is named after the enum constant it encodes. The switch cases pair them by
 * that shared name, so adding a region means adding a constant here and a case to each switch.
 */
public class MicrosoftRegionEnumParser implements EnumParser<MicrosoftRegion> {

  /**
   * The GLOBAL region is written as "original", not as a name derived from the constant, unlike
   * the other codes.
   */
  protected static final String GLOBAL = "original";
  protected static final String AUSTRALIA_EAST = "australia-east";
  protected static final String BRAZIL_SOUTH = "brazil-south";
  protected static final String CANADA_CENTRAL = "canada-central";
  protected static final String CENTRAL_INDIA = "central-india";
  protected static final String SOUTHEAST_ASIA = "southeast-asia";
  protected static final String EAST_US = "east-us";
  protected static final String EAST_US_2 = "east-us-2";
  protected static final String JAPAN_EAST = "japan-east";
  protected static final String NORTH_EUROPE = "north-europe";
  protected static final String CENTRAL_US = "central-us";
  protected static final String UK_SOUTH = "uk-south";
  protected static final String WEST_CENTRAL_US = "west-central-us";
  protected static final String WEST_EUROPE = "west-europe";
  protected static final String WEST_US_2 = "west-us-2";
  protected static final String WEST_US_3 = "west-us-3";
  protected static final String SWEDEN_CENTRAL = "sweden-central";
  protected static final String EAST_ASIA = "east-asia";
  protected static final String KOREA_CENTRAL = "korea-central";
  protected static final String FRANCE_CENTRAL = "france-central";
  protected static final String GERMANY_WEST_CENTRAL = "germany-west central";
  protected static final String NORWAY_EAST = "norway-east";
  protected static final String NORTH_CENTRAL_US = "north-central-us";
  protected static final String SWITZERLAND_NORTH = "switzerland-north";
  protected static final String SWITZERLAND_WEST = "switzerland-west";

  /**
   * Messages for null input; each overload raises only the one that fits its argument type.
   */
  protected static final String NULL_STRING_VALUE = "stringValue for MicrosoftRegion is null.";
  protected static final String NULL_TYPE_VALUE = "type for MicrosoftRegion is null.";
  /**
   * Format templates; %s receives the rejected enum value or the rejected string.
   */
  protected static final String UNPARSABLE_ENUM_TYPE = "MicrosoftRegion %s isn't available.";
  protected static final String UNPARSABLE_STRING = "typeValue %s for MicrosoftRegion isn't available.";

  /**
   * Returns the string code for a region, for example EAST_US_2 gives "east-us-2".
   */
  @Override
  public String parse(MicrosoftRegion type) throws EnumParserException {
    // Switching on a null enum would throw a NullPointerException, so null is turned into an
    // EnumParserException first.
    if (type == null) {
      throw new EnumParserException(NULL_TYPE_VALUE);
    }

    String typeValue;
    // Inside a switch on an enum, a case label such as GLOBAL names the MicrosoftRegion constant,
    // while the right-hand side of the assignment refers to the String field of the same name.
    switch (type) {
      case GLOBAL:
        typeValue = GLOBAL;
        break;
      case AUSTRALIA_EAST:
        typeValue = AUSTRALIA_EAST;
        break;
      case BRAZIL_SOUTH:
        typeValue = BRAZIL_SOUTH;
        break;
      case CANADA_CENTRAL:
        typeValue = CANADA_CENTRAL;
        break;
      case CENTRAL_INDIA:
        typeValue = CENTRAL_INDIA;
        break;
      case CENTRAL_US:
        typeValue = CENTRAL_US;
        break;
      case EAST_ASIA:
        typeValue = EAST_ASIA;
        break;
      case EAST_US:
        typeValue = EAST_US;
        break;
      case EAST_US_2:
        typeValue = EAST_US_2;
        break;
      case FRANCE_CENTRAL:
        typeValue = FRANCE_CENTRAL;
        break;
      case GERMANY_WEST_CENTRAL:
        typeValue = GERMANY_WEST_CENTRAL;
        break;
      case JAPAN_EAST:
        typeValue = JAPAN_EAST;
        break;
      case KOREA_CENTRAL:
        typeValue = KOREA_CENTRAL;
        break;
      case NORTH_CENTRAL_US:
        typeValue = NORTH_CENTRAL_US;
        break;
      case NORTH_EUROPE:
        typeValue = NORTH_EUROPE;
        break;
      case NORWAY_EAST:
        typeValue = NORWAY_EAST;
        break;
      case SOUTHEAST_ASIA:
        typeValue = SOUTHEAST_ASIA;
        break;
      case SWEDEN_CENTRAL:
        typeValue = SWEDEN_CENTRAL;
        break;
      case SWITZERLAND_NORTH:
        typeValue = SWITZERLAND_NORTH;
        break;
      case SWITZERLAND_WEST:
        typeValue = SWITZERLAND_WEST;
        break;
      case UK_SOUTH:
        typeValue = UK_SOUTH;
        break;
      case WEST_CENTRAL_US:
        typeValue = WEST_CENTRAL_US;
        break;
      case WEST_EUROPE:
        typeValue = WEST_EUROPE;
        break;
      case WEST_US_2:
        typeValue = WEST_US_2;
        break;
      case WEST_US_3:
        typeValue = WEST_US_3;
        break;
      // Reached only by a MicrosoftRegion constant with no case above, so a new region added to
      // the enum fails here until it is mapped.
      default:
        throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
    }

    return typeValue;
  }

  /**
   * Returns the region for a string code, for example "west-europe" gives WEST_EUROPE.
   */
  @Override
  public MicrosoftRegion parse(String typeValue) throws EnumParserException {
    // Switching on a null String would throw a NullPointerException, so null is reported through
    // EnumParserException instead.
    if (typeValue == null) {
      throw new EnumParserException(NULL_STRING_VALUE);
    }

    MicrosoftRegion type;
    // A String switch matches with equals, so the code must match exactly, including case and
    // hyphens: "East-US" or " east-us" reach the default branch.
    switch (typeValue) {
      case GLOBAL:
        type = MicrosoftRegion.GLOBAL;
        break;
      case AUSTRALIA_EAST:
        type = MicrosoftRegion.AUSTRALIA_EAST;
        break;
      case BRAZIL_SOUTH:
        type = MicrosoftRegion.BRAZIL_SOUTH;
        break;
      case CANADA_CENTRAL:
        type = MicrosoftRegion.CANADA_CENTRAL;
        break;
      case CENTRAL_INDIA:
        type = MicrosoftRegion.CENTRAL_INDIA;
        break;
      case CENTRAL_US:
        type = MicrosoftRegion.CENTRAL_US;
        break;
      case EAST_ASIA:
        type = MicrosoftRegion.EAST_ASIA;
        break;
      case EAST_US:
        type = MicrosoftRegion.EAST_US;
        break;
      case EAST_US_2:
        type = MicrosoftRegion.EAST_US_2;
        break;
      case FRANCE_CENTRAL:
        type = MicrosoftRegion.FRANCE_CENTRAL;
        break;
      case GERMANY_WEST_CENTRAL:
        type = MicrosoftRegion.GERMANY_WEST_CENTRAL;
        break;
      case JAPAN_EAST:
        type = MicrosoftRegion.JAPAN_EAST;
        break;
      case KOREA_CENTRAL:
        type = MicrosoftRegion.KOREA_CENTRAL;
        break;
      case NORTH_CENTRAL_US:
        type = MicrosoftRegion.NORTH_CENTRAL_US;
        break;
      case NORTH_EUROPE:
        type = MicrosoftRegion.NORTH_EUROPE;
        break;
      case NORWAY_EAST:
        type = MicrosoftRegion.NORWAY_EAST;
        break;
      case SOUTHEAST_ASIA:
        type = MicrosoftRegion.SOUTHEAST_ASIA;
        break;
      case SWEDEN_CENTRAL:
        type = MicrosoftRegion.SWEDEN_CENTRAL;
        break;
      case SWITZERLAND_NORTH:
        type = MicrosoftRegion.SWITZERLAND_NORTH;
        break;
      case SWITZERLAND_WEST:
        type = MicrosoftRegion.SWITZERLAND_WEST;
        break;
      case UK_SOUTH:
        type = MicrosoftRegion.UK_SOUTH;
        break;
      case WEST_CENTRAL_US:
        type = MicrosoftRegion.WEST_CENTRAL_US;
        break;
      case WEST_EUROPE:
        type = MicrosoftRegion.WEST_EUROPE;
        break;
      case WEST_US_2:
        type = MicrosoftRegion.WEST_US_2;
        break;
      case WEST_US_3:
        type = MicrosoftRegion.WEST_US_3;
        break;
      // Any string that is not one of the codes above lands here, including the empty string.
      default:
        throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
    }

    return type;
  }
}
