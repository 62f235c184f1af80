/*
 * Two-way conversion between strings and constants of an enum type.
 */
package org.brarimex.editor.commons.services.parser;

public interface EnumParser<T extends Enum<T>>
{
	T parse(String value) throws EnumParserException;

	String parse(T value) throws EnumParserException;
}
