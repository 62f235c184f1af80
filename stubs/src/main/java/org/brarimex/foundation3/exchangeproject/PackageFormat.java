// Stand-in for the maker's foundation library (project packages): the layout of a package file.
// A package is a zip: "project.json" describes the project (the items, and the items of other
// libraries with their class names); every stored file or folder sits at its archive path.
package org.brarimex.foundation3.exchangeproject;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.brarimex.foundation.locale.Locale;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

final class PackageFormat {

	static final String DESCRIPTOR_ENTRY = "project.json";

	static final String PROJECT = "project";

	static final String EXTERNAL_ITEMS = "externalItems";

	static final String CLASS = "class";

	static final String DATA = "data";

	private PackageFormat() {
	}

	static Gson createGson() {
		return new GsonBuilder().serializeNulls()
				.registerTypeHierarchyAdapter(Locale.class, new StringAdapter<Locale>() {
					@Override
					String format(Locale value) {
						return value.getCode();
					}

					@Override
					Locale parse(String text) {
						return Locale.makeLocale(text);
					}
				}.nullSafe())
				.registerTypeHierarchyAdapter(File.class, new StringAdapter<File>() {
					@Override
					String format(File value) {
						return value.getPath();
					}

					@Override
					File parse(String text) {
						return new File(text);
					}
				}.nullSafe())
				.registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
					@Override
					public void write(JsonWriter out, Date value) throws IOException {
						out.value(value.getTime());
					}

					@Override
					public Date read(JsonReader in) throws IOException {
						return new Date(in.nextLong());
					}
				}.nullSafe()).create();
	}

	/** Normalized archive path: '/' as separator, no leading or trailing '/'. */
	static String entryName(String archivePath) {
		String name = archivePath.replace('\\', '/');
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		while (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}

	/** Writes a value as one string. */
	private abstract static class StringAdapter<T> extends TypeAdapter<T> {

		abstract String format(T value);

		abstract T parse(String text);

		@Override
		public void write(JsonWriter out, T value) throws IOException {
			out.value(format(value));
		}

		@Override
		public T read(JsonReader in) throws IOException {
			return parse(in.nextString());
		}
	}
}
