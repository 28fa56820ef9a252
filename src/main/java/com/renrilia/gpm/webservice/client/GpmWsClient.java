/*
 * Wraps a JSON web service that checks application access and returns module, resource and data
 * codes for an account. Each instance reads its base URL and Basic-auth credentials once in init()
 * and builds one WebClient with the Authorization and Accept headers. The query methods share that
 * WebClient: each rewinds it to the base address and clears old query parameters before adding its
 * own endpoint path and parameters. List and map replies are re-parsed through JSON into typed
 * String collections.
 */
package com.renrilia.gpm.webservice.client;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.google.common.collect.Lists;
import com.renrilia.gpm.webservice.util.WsUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.cxf.common.util.Base64Utility;
import org.apache.cxf.jaxrs.client.WebClient;

/** GPM client. */
public class GpmWsClient {
    /**
     * Path segment put in front of every endpoint name, e.g. wsJaxrs/checkAppVisit.
     */
    private static final String PREFIX        = "wsJaxrs";

    /**
     * Used only when no URL was passed to the constructor and the properties file has no
     * gpm.webservices.url value.
     */
    public final String DEFAULT_WS_URL        = "http://gpm-host.example:8090/gpm/services/";

    public String wsUrl;
    public String wsValidateUsername;
    public String wsValidatePassword;
    /**
     * Shared by every query method, so its current path and query are rewound at the start of each
     * call.
     */
    public WebClient webClient;


    private GpmWsClient() {
        this.init();
    }

    private GpmWsClient(String wsUrl) {
        this.wsUrl = wsUrl;
        this.init();
    }

    /**
     * The URL is taken from the constructor first, then from the properties file, then from the
     * default. Both credentials must be set before the client is created, because they are baked
     * into its Authorization header.
     */
    private void init() {

        if (wsUrl == null) {
            wsUrl = WsUtils.getProperty("app.properties", "gpm.webservices.url");

            if (wsUrl == null) {
                wsUrl = DEFAULT_WS_URL;
            }
        }

        if (wsValidateUsername == null) {
            wsValidateUsername = WsUtils.getProperty("app.properties", "gpm.webservices.validate.username");
        }

        if (wsValidatePassword == null) {
            wsValidatePassword = WsUtils.getProperty("app.properties", "gpm.webservices.validate.password");
        }

        final JacksonJaxbJsonProvider myJsonProvider = new JacksonJaxbJsonProvider();
        final List<JacksonJaxbJsonProvider> providers = Lists.newArrayList();
        providers.add(myJsonProvider);
        // Basic auth encodes the text user:password; for example, "a:b" becomes "Basic YTpi".
        webClient = WebClient.create(wsUrl, providers).header("Authorization",
            new Object[] { "Basic " + base64Encode(wsValidateUsername + ":" + wsValidatePassword) })
            .header("Accept", new Object[] { MediaType.APPLICATION_JSON });
    }

    private static String base64Encode(String value) {
        // getBytes() uses the platform default charset, so non-ASCII credentials can encode
        // differently on different hosts.
        return Base64Utility.encode(value.getBytes());
    }

    /**
     * Holds the client created most recently by getClient; it is replaced on every call and never
     * reused.
     */
    public static GpmWsClient wsClient;

    /**
     * Builds a new client on every call, which rereads the properties file.
     */
    public static synchronized GpmWsClient getClient() {
        wsClient = new GpmWsClient();

        return wsClient;
    }

    public static synchronized GpmWsClient getClient(String wsUrl) {
        wsClient = new GpmWsClient(wsUrl);

        return wsClient;
    }

    /** 检测应用是否拜访. */
    public String checkAppVisit(String appCode, String appCert) {
        // back(true) returns the client to its base address and replaceQuery(null) drops the last
        // call's parameters; without them, paths and queries would pile up across calls.
        return this.webClient.back(true).replaceQuery(null).path(PREFIX + "/checkAppVisit").accept(MediaType.APPLICATION_JSON)
            .query("appCode", new Object[] { appCode }).query("appCert", new Object[] { appCert }).get(String.class);
    }

    public List<String> getModuleCodes(String appCode, String appCert, String accountId) {
        List lst = webClient.back(true).replaceQuery(null).path(PREFIX + "/getModuleCodes").query("appCode", new Object[] { appCode })
            .query("appCert", new Object[] { appCert }).query("accountId", new Object[] { accountId })
            .accept(MediaType.APPLICATION_JSON).get(List.class);

        // A null or empty reply returns null instead of an empty list. The JSON round trip turns
        // the raw list into an ArrayList of Strings.
        if ((lst != null) && (lst.size() > 0)) {
            return WsUtils.fromJson(WsUtils.toJson(lst),
                WsUtils.createCollectionType(ArrayList.class, String.class));
        }

        return null;
    }

    public List<String> getModuleCodeAndResourceCodes(String appCode, String appCert, String accountId) {
        List lst = webClient.back(true).replaceQuery(null).path(PREFIX + "/getModuleCodeAndResourceCodes").query("appCode", new Object[] { appCode })
            .query("appCert", new Object[] { appCert }).query("accountId", new Object[] { accountId })
            .accept(MediaType.APPLICATION_JSON).get(List.class);

        if ((lst != null) && (lst.size() > 0)) {
            return WsUtils.fromJson(WsUtils.toJson(lst),
                WsUtils.createCollectionType(ArrayList.class, String.class));
        }

        return null;
    }

    public Map<String, Map<String, String[]>> getModuleCodeAndDatas(String appCode, String appCert, String accountId) {
        Map<String, Object> map = webClient.back(true).replaceQuery(null).path(PREFIX + "/getModuleCodeAndDatas").query("appCode", new Object[] { appCode })
            .query("appCert", new Object[] { appCert }).query("accountId", new Object[] { accountId })
            .accept(MediaType.APPLICATION_JSON).get(LinkedHashMap.class);

        // An empty reply returns null, the same as for the list methods.
        if ((map != null) && (map.size() > 0)) {
            Map<String, Map<String, String[]>> result = new LinkedHashMap<String, Map<String, String[]>>();

            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Each top-level value is expected to be a JSON object; any other type fails this
                // cast with a ClassCastException.
                Map<String, Object> dataMap = (Map<String, Object>) entry.getValue();
                Map<String, String[]> dataResult = new LinkedHashMap<String, String[]>();

                for (Map.Entry<String, Object> dataEntry : dataMap.entrySet()) {
                    List<String> dataValues = WsUtils.fromJson(WsUtils.toJson(dataEntry.getValue()),
                        WsUtils.createCollectionType(ArrayList.class, String.class));

                    // Data keys whose value lists are empty are dropped. A module key is still
                    // kept with an empty map, so {"m":{"d":[]}} becomes {m={}}.
                    if ((dataValues != null) && (dataValues.size() > 0)) {
                        String[] dataValueArray = dataValues.toArray(new String[dataValues.size()]);
                        dataResult.put(dataEntry.getKey(), dataValueArray);
                    }
                }

                result.put(entry.getKey(), dataResult);
            }

            return result;
        }

        return null;
    }

}
