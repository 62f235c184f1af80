// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): BaseSolrConnector.
package org.brarimex.tm3.solr;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnector;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmFatalVersionException;
import org.brarimex.tm3.api.TmInterruptedException;
import org.brarimex.tm3.api.TmIoException;
import org.brarimex.tm3.api.TmLoadRepositoryException;
import org.brarimex.tm3.api.TmNonMatchingLocalesException;
import org.brarimex.tm3.api.TmUnsupportedRepositoryVersionException;
import org.brarimex.tm3.api.TmUpdateException;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;
import org.brarimex.tm3.commonlayer.model.SolrServerType;
import org.brarimex.tm3.wfa.WfaWrongConnectionTypeException;

/**
 * A connector to one repository folder (see {@link RepositoryStore}). A local repository must
 * exist; the folder of a remote one (see {@link RemoteRepositories}) is created on first connect,
 * with the connection info's name and locales.
 */
public abstract class BaseSolrConnector<E> implements IConnector {

    private final ConnectionInfo _connectionInfo;

    private final boolean _remote;

    private final SolrServerType _type;

    private final Class<E> _entryClass;

    private RepositoryStore<E> _store;

    private ServerInfo _serverInfo;

    protected BaseSolrConnector(ConnectionInfo connectionInfo, boolean remote, SolrServerType type,
            Class<E> entryClass) {
        _connectionInfo = connectionInfo;
        _remote = remote;
        _type = type;
        _entryClass = entryClass;
    }

    /** The folder of the repository. */
    public Path getRepositoryDir() throws TmException {
        String address = _connectionInfo.getAddress();
        if (_remote) {
            return RemoteRepositories.folder(address, _connectionInfo.getSessionUser());
        }
        return Paths.get(address.startsWith("local://") ? address.substring("local://".length()) : address);
    }

    @Override
    public synchronized void connect() throws TmException {
        Path dir = getRepositoryDir();
        if (_remote && !RepositoryStore.exists(dir)) {
            String name = _connectionInfo.getName() != null ? _connectionInfo.getName()
                    : RemoteRepositories.parse(_connectionInfo.getAddress())[1];
            RepositoryStore.writeHeader(dir, new SolrServerHeader(name, _connectionInfo.getSource(),
                    _connectionInfo.getTarget(), _type, RepositoryStore.CURRENT_VERSION, System.currentTimeMillis()));
        }
        SolrServerHeader header = RepositoryStore.readHeader(dir);
        if (header.getType() != _type) {
            String message = dir + " holds a " + header.getType() + ", not a " + _type;
            if (_connectionInfo.getAddress().startsWith("wfa")) {
                throw new WfaWrongConnectionTypeException(message);
            }
            throw new TmLoadRepositoryException(message);
        }
        if (header.getVersion() > RepositoryStore.CURRENT_VERSION) {
            throw new TmFatalVersionException("Repository version " + header.getVersion() + " is not supported");
        }
        if (header.getVersion() < RepositoryStore.CURRENT_VERSION) {
            throw new TmUnsupportedRepositoryVersionException("Repository version " + header.getVersion()
                    + " must be updated");
        }
        checkLocale(header.getSource(), _connectionInfo.getSource());
        checkLocale(header.getTarget(), _connectionInfo.getTarget());
        RepositoryStore<E> store = new RepositoryStore<>(dir, _entryClass);
        store.load();
        _store = store;
        boolean admin = !_remote || isAdminConnection();
        _serverInfo = new ServerInfo(header.getConnectionName(), header.getSource(), header.getTarget(),
                !Files.isWritable(dir), admin);
    }

    @Override
    public synchronized void disconnect() {
        _store = null;
        _serverInfo = null;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        return _connectionInfo;
    }

    /** Before connecting, what the connection info says. */
    @Override
    public synchronized ServerInfo getServerInfo() {
        if (_serverInfo != null) {
            return _serverInfo;
        }
        return new ServerInfo(_connectionInfo.getName(), _connectionInfo.getSource(), _connectionInfo.getTarget(),
                _connectionInfo.isReadOnly(), !_remote);
    }

    public boolean isRemote() {
        return _remote;
    }

    /** True when a remote connection may clean up the repository; the stand-in has no passwords to check. */
    protected boolean isAdminConnection() {
        return false;
    }

    /** The entries, read when connecting. */
    protected synchronized List<E> entries() throws TmException {
        if (_store == null) {
            throw new TmIoException("Not connected to " + _connectionInfo.getAddress());
        }
        return _store.getEntries();
    }

    protected synchronized void save() throws TmException {
        if (_store == null) {
            throw new TmIoException("Not connected to " + _connectionInfo.getAddress());
        }
        _store.save();
    }

    /** Remote repositories created without locales take those of their first entry. */
    protected synchronized void adoptLocales(Locale source, Locale target) throws TmException {
        SolrServerHeader header = _store.getHeader();
        if ((header.getSource() == null && source != null) || (header.getTarget() == null && target != null)) {
            SolrServerHeader adopted = new SolrServerHeader(header.getConnectionName(),
                    header.getSource() != null ? header.getSource() : source,
                    header.getTarget() != null ? header.getTarget() : target, header.getType(), header.getVersion(),
                    header.getCreationDate());
            RepositoryStore.writeHeader(_store.getDir(), adopted);
            _store.load();
            _serverInfo = new ServerInfo(adopted.getConnectionName(), adopted.getSource(), adopted.getTarget(),
                    _serverInfo.isReadOnly(), _serverInfo.isAdmin());
        }
    }

    protected void checkWritable() throws TmUpdateException {
        if (_connectionInfo.isReadOnly()) {
            throw new TmUpdateException(_connectionInfo.getAddress() + " is read-only");
        }
    }

    protected String getUser() {
        return _connectionInfo.getSessionUser();
    }

    /** The repository's name as the results show it. */
    protected String getRepositoryName() {
        String name = _connectionInfo.getName();
        return name != null ? name : getServerInfo().getName();
    }

    private static void checkLocale(Locale repositoryLocale, Locale wanted) throws TmNonMatchingLocalesException {
        if (repositoryLocale != null && wanted != null
                && !repositoryLocale.getLanguage().equalsIgnoreCase(wanted.getLanguage())) {
            throw new TmNonMatchingLocalesException(
                    "Repository locale " + repositoryLocale + " does not match " + wanted);
        }
    }

    /** The slice of the list from offset, at most max long, with the list's size as total. */
    protected static <T> Page<T> page(List<T> all, int offset, int max) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = (int) Math.min(all.size(), (long) from + Math.max(max, 0));
        return new Page<>(new ArrayList<>(all.subList(from, to)), all.size(), null);
    }

    /** Reports progress; an IOException from the listener means the user aborted. */
    public static void progress(ProcessStatusListener listener, int done, int total, String message)
            throws TmInterruptedException {
        if (listener != null) {
            try {
                listener.listen(done, total == 0 ? 100 : (int) (100L * done / total), message);
            } catch (IOException e) {
                throw new TmInterruptedException(e.getMessage(), e);
            }
        }
    }
}
