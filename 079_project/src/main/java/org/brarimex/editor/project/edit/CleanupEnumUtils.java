/*
 * Converts cleanup options in both directions between the editor enums CleanupFileOption and
 * TmCleanupOptionEnum and the configuration enums CleanupTranslatedFilesLocationOption and
 * TmOverwriteOption, matching each constant to the one with the same name. Each method is a switch
 * with one explicit case per constant and a default that throws IllegalArgumentException naming
 * the value. A constant added to one enum without a matching case therefore fails only when it is
 * converted. A null argument fails with NullPointerException from the switch itself.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.project.analyzer.services.TmCleanupOptionEnum;
import org.brarimex.editor.project.services.configuration.CleanupTranslatedFilesLocationOption;
import org.brarimex.editor.project.services.configuration.TmOverwriteOption;

public class CleanupEnumUtils {

	/**
	 * Throws so that no instance can be made, even through reflection; only the static methods are
	 * for use.
	 */
	private CleanupEnumUtils() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Example: CleanupFileOption.PROJECT becomes CleanupTranslatedFilesLocationOption.PROJECT, and
	 * convertToUIEnum turns that back into PROJECT, so all four names round-trip.
	 */
	public static CleanupTranslatedFilesLocationOption convertToServerEnum(CleanupFileOption optionUI) {
		CleanupTranslatedFilesLocationOption optionServer;
		switch (optionUI) {
		case CUSTOM:
			optionServer = CleanupTranslatedFilesLocationOption.CUSTOM;
			break;
		case NONE:
			optionServer = CleanupTranslatedFilesLocationOption.NONE;
			break;
		case ORIGINAL:
			optionServer = CleanupTranslatedFilesLocationOption.ORIGINAL;
			break;
		case PROJECT:
			optionServer = CleanupTranslatedFilesLocationOption.PROJECT;
			break;
		default:
			throw new IllegalArgumentException(
					"Can't convert CleanupFileOption \"" + optionUI + "\" to CleanupTranslatedFilesLocationOption.");
		}
		return optionServer;
	}

	/**
	 * Maps the five TM overwrite choices by name. convertToUIEnum(TmOverwriteOption) is its
	 * inverse, so for example OVERWRITE_EXISTING_TU comes back unchanged after a round trip.
	 */
	public static TmOverwriteOption convertToServerEnum(TmCleanupOptionEnum optionUI) {
		TmOverwriteOption optionServer;
		switch (optionUI) {
		case APPEND:
			optionServer = TmOverwriteOption.APPEND;
			break;
		case DO_NOT_ADD_TO_TM:
			optionServer = TmOverwriteOption.DO_NOT_ADD_TO_TM;
			break;
		case DO_NOT_OVERWRITE:
			optionServer = TmOverwriteOption.DO_NOT_OVERWRITE;
			break;
		case OVERWRITE_EXISTING_TU:
			optionServer = TmOverwriteOption.OVERWRITE_EXISTING_TU;
			break;
		case OVERWRITE_IF_ATTRIBUTES_ARE_IDENTICAL:
			optionServer = TmOverwriteOption.OVERWRITE_IF_ATTRIBUTES_ARE_IDENTICAL;
			break;
		default:
			throw new IllegalArgumentException(
					"Can't convert TmCleanupOptionEnum \"" + optionUI + "\" to TmOverwriteOption.");
		}
		return optionServer;
	}

	/**
	 * Inverse of convertToServerEnum(CleanupFileOption), covering the same four constants.
	 */
	public static CleanupFileOption convertToUIEnum(CleanupTranslatedFilesLocationOption optionServer) {
		CleanupFileOption optionUI;
		switch (optionServer) {
		case CUSTOM:
			optionUI = CleanupFileOption.CUSTOM;
			break;
		case NONE:
			optionUI = CleanupFileOption.NONE;
			break;
		case ORIGINAL:
			optionUI = CleanupFileOption.ORIGINAL;
			break;
		case PROJECT:
			optionUI = CleanupFileOption.PROJECT;
			break;
		default:
			throw new IllegalArgumentException("Can't convert CleanupTranslatedFilesLocationOption \"" + optionServer
					+ "\" to CleanupFileOption.");
		}
		return optionUI;
	}

	public static TmCleanupOptionEnum convertToUIEnum(TmOverwriteOption optionServer) {
		TmCleanupOptionEnum optionUI;
		switch (optionServer) {
		case APPEND:
			optionUI = TmCleanupOptionEnum.APPEND;
			break;
		case DO_NOT_ADD_TO_TM:
			optionUI = TmCleanupOptionEnum.DO_NOT_ADD_TO_TM;
			break;
		case DO_NOT_OVERWRITE:
			optionUI = TmCleanupOptionEnum.DO_NOT_OVERWRITE;
			break;
		case OVERWRITE_EXISTING_TU:
			optionUI = TmCleanupOptionEnum.OVERWRITE_EXISTING_TU;
			break;
		case OVERWRITE_IF_ATTRIBUTES_ARE_IDENTICAL:
			optionUI = TmCleanupOptionEnum.OVERWRITE_IF_ATTRIBUTES_ARE_IDENTICAL;
			break;
		default:
			throw new IllegalArgumentException(
					"Can't convert TmOverwriteOption \"" + optionServer + "\" to TmCleanupOptionEnum.");
		}
		return optionUI;
	}
}
