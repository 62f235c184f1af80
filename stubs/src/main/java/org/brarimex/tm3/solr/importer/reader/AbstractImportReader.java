// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): AbstractImportReader.
package org.brarimex.tm3.solr.importer.reader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.LocaleAcceptanceLevel;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmParseException;
import org.w3c.dom.Document;

/**
 * Reads the items of an import file one by one. Entries whose languages the source and target
 * acceptance levels do not accept for the repository's locales are left out.
 */
public abstract class AbstractImportReader<T> {

    private final String _path;

    private LocaleAcceptanceLevel _sourceLal = LocaleAcceptanceLevel.PARTIAL;

    private LocaleAcceptanceLevel _targetLal = LocaleAcceptanceLevel.PARTIAL;

    private ServerInfo _serverInfo;

    private boolean _modificationAsCreation;

    private Iterator<T> _items;

    protected AbstractImportReader(String path) {
        _path = path;
    }

    public void setSourceLal(LocaleAcceptanceLevel sourceLal) {
        _sourceLal = sourceLal;
    }

    public void setTargetLal(LocaleAcceptanceLevel targetLal) {
        _targetLal = targetLal;
    }

    /** The repository the items go into; its locales decide which languages are read. */
    public void prepareReader(ServerInfo serverInfo) {
        _serverInfo = serverInfo;
    }

    /** When set, an entry without a creation date takes its modification date as creation date. */
    public void setModificationAsCreation(boolean modificationAsCreation) {
        _modificationAsCreation = modificationAsCreation;
    }

    /** The next item; null after the last. A file that cannot be read throws TmParseException. */
    public T next() throws TmException {
        if (_items == null) {
            _items = readAll().iterator();
        }
        return _items.hasNext() ? _items.next() : null;
    }

    protected abstract List<T> readAll() throws TmException;

    protected String getPath() {
        return _path;
    }

    protected boolean isModificationAsCreation() {
        return _modificationAsCreation;
    }

    protected Locale getSourceLocale() {
        return _serverInfo == null ? null : _serverInfo.getSourceLocale();
    }

    protected Locale getTargetLocale() {
        return _serverInfo == null ? null : _serverInfo.getTargetLocale();
    }

    protected boolean acceptsSource(Locale locale) {
        return _sourceLal.accepts(getSourceLocale(), locale);
    }

    protected boolean acceptsTarget(Locale locale) {
        return _targetLal.accepts(getTargetLocale(), locale);
    }

    /** The lines of the file; a byte order mark decides the encoding when there is one. */
    protected List<String> readLines(String encoding) throws TmException {
        try {
            byte[] bytes = Files.readAllBytes(new File(_path).toPath());
            Charset charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
            int skip = 0;
            if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf) {
                charset = StandardCharsets.UTF_8;
                skip = 3;
            } else if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xfe) {
                charset = StandardCharsets.UTF_16LE;
                skip = 2;
            } else if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff) {
                charset = StandardCharsets.UTF_16BE;
                skip = 2;
            }
            return List.of(new String(bytes, skip, bytes.length - skip, charset).split("\r\n|\r|\n"));
        } catch (IOException | IllegalArgumentException e) {
            throw new TmParseException("Cannot read " + _path + ": " + e.getMessage(), e);
        }
    }

    protected Document readXml() throws TmException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return factory.newDocumentBuilder().parse(new File(_path));
        } catch (Exception e) {
            throw new TmParseException("Cannot parse " + _path + ": " + e.getMessage(), e);
        }
    }
}
