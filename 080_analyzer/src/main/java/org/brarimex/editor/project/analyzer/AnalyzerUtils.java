/*
 * Sets on an analyzer configuration which connection-info class belongs to each login pattern, and
 * which connector provider classes are available. These cover Solr, HTTP, GLTm, WFA and Mt back
 * ends. The class cannot be instantiated. addConnectionInfos builds fresh helper collections and
 * sets both on the configuration each time it is called.
 */
package org.brarimex.editor.project.analyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.IConnectorProvider;
import org.brarimex.tm3.gltm.GLTmConnectionInfo;
import org.brarimex.tm3.gltm.GLTmConnector;
import org.brarimex.tm3.httpconnector.HttpConnectorProvider;
import org.brarimex.tm3.httpconnector.tms.TmsHttpConnectionInfo;
import org.brarimex.tm3.mt.MtTmConnectorProvider;
import org.brarimex.tm3.mt.googletranslate.GoogleTranslateTmConnectionInfo;
import org.brarimex.tm3.mt.translationservice.TranslationServiceTmConnectionInfo;
import org.brarimex.tm3.solr.SolrConnectorProvider;
import org.brarimex.tm3.solr.tm.model.LocalSolrTmConnectionInfo;
import org.brarimex.tm3.wfa.WfaConnectorProvider;
import org.brarimex.tm3.wfa.WfaTmConnectionInfo;

public class AnalyzerUtils {

    private AnalyzerUtils() {
        throw new IllegalStateException("Utility class"); //$NON-NLS-1$
    }

    public static void addConnectionInfos(AnalyzerConfiguration configuration) {
        // Keys are compiled Pattern objects, which use identity equality, so each constant is its
        // own entry even if two patterns share the same text. A HashMap's iteration order is
        // unspecified, so nothing here fixes which pattern is tried first.
        Map<Pattern, Class<? extends ConnectionInfo>> connectionInfoHelper = new HashMap<Pattern, Class<? extends ConnectionInfo>>();
        connectionInfoHelper.put(LocalSolrTmConnectionInfo.RE_TM_LOGIN, LocalSolrTmConnectionInfo.class);
        connectionInfoHelper.put(TmsHttpConnectionInfo.RE_TM_LOGIN, TmsHttpConnectionInfo.class);
        connectionInfoHelper.put(GLTmConnectionInfo.RE_TM_LOGIN, GLTmConnectionInfo.class);
        connectionInfoHelper.put(WfaTmConnectionInfo.WFA_TM_CONNECTION_PATTERN, WfaTmConnectionInfo.class);
        connectionInfoHelper.put(TranslationServiceTmConnectionInfo.TRANSLATION_SERVICE_PATTERN,
                TranslationServiceTmConnectionInfo.class);
        connectionInfoHelper.put(GoogleTranslateTmConnectionInfo.GOOGLE_V1_LOGIN,
                GoogleTranslateTmConnectionInfo.class);
        // The fully qualified name tells this second GoogleTranslateTmConnectionInfo class apart
        // from the one imported above.
        connectionInfoHelper.put(org.brarimex.tm3.mt.googletranslate2.GoogleTranslateTmConnectionInfo.GOOGLE_V2_LOGIN,
                org.brarimex.tm3.mt.googletranslate2.GoogleTranslateTmConnectionInfo.class);
        configuration.setConnectionInfoHelper(connectionInfoHelper);

        // Providers are passed as classes, not instances, in a list that keeps the insertion order
        // used below.
        List<Class<? extends IConnectorProvider>> providers = new ArrayList<Class<? extends IConnectorProvider>>();
        providers.add(SolrConnectorProvider.class);
        providers.add(GLTmConnector.GLTmConnectorProvider.class);
        providers.add(HttpConnectorProvider.class);
        providers.add(WfaConnectorProvider.class);
        providers.add(MtTmConnectorProvider.class);
        configuration.setConnectorHelper(providers);
    }

}
