/*
 * Builds a client with the no-argument getClient, calls the client's four queries with the
 * command-line app code, certificate and account id, and prints each result. It prints only the
 * module keys of getModuleCodeAndDatas on that line, then one line per module and data key.
 */
package com.renrilia.gpm.webservice.example;

import com.renrilia.gpm.webservice.client.GpmWsClient;

import java.util.Arrays;
import java.util.Map;

/** Builds a client from app.properties and prints what each call returns. Arguments: appCode appCert accountId. */
public final class GpmWsExample {

    public static void main(String[] args) {
        GpmWsClient client = GpmWsClient.getClient();
        System.out.println("checkAppVisit: " + client.checkAppVisit(args[0], args[1]));
        System.out.println("getModuleCodes: " + client.getModuleCodes(args[0], args[1], args[2]));
        System.out.println("getModuleCodeAndResourceCodes: "
            + client.getModuleCodeAndResourceCodes(args[0], args[1], args[2]));
        Map<String, Map<String, String[]>> datas = client.getModuleCodeAndDatas(args[0], args[1], args[2]);
        // The client can return null here, so the key set is read only when the map exists.
        System.out.println("getModuleCodeAndDatas: " + (datas == null ? null : datas.keySet()));

        if (datas != null) {
            // Arrays.toString prints the String[] values themselves rather than the array's
            // identity.
            datas.forEach((module, data) -> data.forEach((key, values) ->
                System.out.println("  " + module + "." + key + " = " + Arrays.toString(values))));
        }
    }
}
