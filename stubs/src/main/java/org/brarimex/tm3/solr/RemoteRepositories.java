// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): where the stand-in keeps
// the repositories of remote TM, glossary and blacklist servers, which cannot be reached here.
package org.brarimex.tm3.solr;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.brarimex.tm3.api.TmURIParseException;

/**
 * A remote repository "scheme://[user[:password]@]host[:port]/name" is kept as a local repository in
 * the folder &lt;base&gt;/&lt;host_port&gt;/&lt;session user&gt;/&lt;name&gt;. The base folder is the system
 * property "org.brarimex.tm3.remote.dir", by default ".brarimex-remote-repositories" in the user's
 * home.
 */
public final class RemoteRepositories {

    public static final String BASE_DIR_PROPERTY = "org.brarimex.tm3.remote.dir";

    private RemoteRepositories() {
    }

    /** Checks the address and returns {server, repository name}. */
    public static String[] parse(String address) throws TmURIParseException {
        if (address == null || address.trim().isEmpty()) {
            throw new TmURIParseException("Empty remote address");
        }
        String text = address.trim();
        if (!text.contains("://")) {
            text = "remote://" + text;
        }
        try {
            URI uri = new URI(text.replace(" ", "%20"));
            String host = uri.getHost() != null ? uri.getHost() : uri.getAuthority();
            if (host == null || host.isEmpty()) {
                throw new TmURIParseException("No server in address " + address);
            }
            String server = uri.getPort() > 0 ? host + "_" + uri.getPort() : host;
            String path = uri.getPath() == null ? "" : uri.getPath().replaceAll("^/+|/+$", "");
            String name = path.isEmpty() ? "default" : path.replace('/', '_');
            String query = uri.getQuery();
            if (query != null && query.contains("wfakey=")) {
                // A WFA address names its repository by its key, e.g. "...?version=3&wfakey=me@key".
                name = query.substring(query.lastIndexOf("wfakey=") + 7).replaceAll("&.*$", "");
            }
            return new String[] { server, name };
        } catch (URISyntaxException e) {
            throw new TmURIParseException("Invalid remote address " + address, e);
        }
    }

    public static Path folder(String address, String user) throws TmURIParseException {
        String[] parts = parse(address);
        String base = System.getProperty(BASE_DIR_PROPERTY,
                Paths.get(System.getProperty("user.home"), ".brarimex-remote-repositories").toString());
        String userPart = user == null || user.isEmpty() ? "anonymous" : user;
        return Paths.get(base, safe(parts[0]), safe(userPart), safe(parts[1]));
    }

    private static String safe(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
