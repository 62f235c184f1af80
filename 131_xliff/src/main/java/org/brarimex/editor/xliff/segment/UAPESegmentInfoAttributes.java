/*
 * Holds the string keys for segment info attributes: action id, profile id and the camel-cased
 * "profileName".
 */
package org.brarimex.editor.xliff.segment;

public class UAPESegmentInfoAttributes {

    public static final String SEG_INFO_ACTION_ID = "actionid";

    public static final String SEG_INFO_PROFILE_ID = "profileid";
    public static final String SEG_INFO_PROFILE_NAME = "profileName";
}
