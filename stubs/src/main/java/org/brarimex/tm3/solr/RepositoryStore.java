// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): the on-disk form of a
// local repository (TM, glossary or blacklist).
package org.brarimex.tm3.solr;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmIoException;
import org.brarimex.tm3.api.TmLoadRepositoryException;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;

/**
 * A repository is a folder holding "header.json" (a {@link SolrServerHeader}) and "entries.json"
 * (the list of its entries). Entries are read on connect and written back after every change.
 */
public class RepositoryStore<E> {

    /** The format version written by this engine. */
    public static final int CURRENT_VERSION = 1;

    static final String HEADER_FILE = "header.json";

    static final String ENTRIES_FILE = "entries.json";

    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Locale.class,
                    (JsonSerializer<Locale>) (src, type, ctx) -> new JsonPrimitive(src.getCode()))
            .registerTypeAdapter(Locale.class,
                    (JsonDeserializer<Locale>) (json, type, ctx) -> Locale.get(json.getAsString()))
            .registerTypeAdapter(Date.class,
                    (JsonSerializer<Date>) (src, type, ctx) -> new JsonPrimitive(src.getTime()))
            .registerTypeAdapter(Date.class,
                    (JsonDeserializer<Date>) (json, type, ctx) -> new Date(json.getAsLong()))
            .create();

    private final Path _dir;

    private final Type _listType;

    private SolrServerHeader _header;

    private List<E> _entries;

    /** When and how big the entry file was when last read or written; see {@link #getEntries()}. */
    private String _stamp;

    public RepositoryStore(Path dir, Class<E> entryClass) {
        _dir = dir;
        _listType = TypeToken.getParameterized(List.class, entryClass).getType();
    }

    public static boolean exists(Path dir) {
        return Files.isRegularFile(dir.resolve(HEADER_FILE));
    }

    public static SolrServerHeader readHeader(Path dir) throws TmException {
        if (!exists(dir)) {
            throw new TmLoadRepositoryException("No repository found in " + dir);
        }
        try (Reader reader = Files.newBufferedReader(dir.resolve(HEADER_FILE), StandardCharsets.UTF_8)) {
            SolrServerHeader header = GSON.fromJson(reader, SolrServerHeader.class);
            if (header == null || header.getType() == null) {
                throw new TmLoadRepositoryException("Invalid repository header in " + dir);
            }
            return header;
        } catch (IOException | JsonParseException e) {
            throw new TmLoadRepositoryException("Cannot read repository header in " + dir, e);
        }
    }

    /** Writes the header and, when there is none yet, an empty entry list. */
    public static void writeHeader(Path dir, SolrServerHeader header) throws TmException {
        try {
            Files.createDirectories(dir);
            write(dir.resolve(HEADER_FILE), GSON.toJson(header));
            if (!Files.exists(dir.resolve(ENTRIES_FILE))) {
                write(dir.resolve(ENTRIES_FILE), "[]");
            }
        } catch (IOException e) {
            throw new TmIoException("Cannot write repository in " + dir, e);
        }
    }

    public Path getDir() {
        return _dir;
    }

    public SolrServerHeader getHeader() {
        return _header;
    }

    /** The entries, read again first when another connector (or program) has changed the file. */
    public synchronized List<E> getEntries() throws TmException {
        if (!stamp().equals(_stamp)) {
            load();
        }
        return _entries;
    }

    public synchronized void load() throws TmException {
        _header = readHeader(_dir);
        Path file = _dir.resolve(ENTRIES_FILE);
        if (!Files.exists(file)) {
            _entries = new ArrayList<>();
            return;
        }
        String stamp = stamp();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            List<E> entries = GSON.fromJson(reader, _listType);
            _entries = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
            _stamp = stamp;
        } catch (IOException | JsonParseException e) {
            throw new TmLoadRepositoryException("Cannot read repository entries in " + _dir, e);
        }
    }

    /** Empties the repository. */
    public synchronized void clear() throws TmException {
        _entries = new ArrayList<>();
        save();
    }

    public synchronized void save() throws TmException {
        try {
            write(_dir.resolve(ENTRIES_FILE), GSON.toJson(_entries, _listType));
            _stamp = stamp();
        } catch (IOException e) {
            throw new TmIoException("Cannot write repository entries in " + _dir, e);
        }
    }

    private String stamp() {
        Path file = _dir.resolve(ENTRIES_FILE);
        try {
            return Files.getLastModifiedTime(file).toMillis() + ":" + Files.size(file);
        } catch (IOException e) {
            return "";
        }
    }

    private static void write(Path file, String content) throws IOException {
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
            writer.write(content);
        }
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
    }
}
