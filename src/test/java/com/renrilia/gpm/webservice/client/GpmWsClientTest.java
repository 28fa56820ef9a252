/*
 * Tests GpmWsClient against GpmStubServer. The stub starts once before all tests, one shared
 * client is pointed at it, and the stub stops after all tests. Each test checks one client call
 * with a case that should match and a case that should not. getClientTakesSettings alone uses the
 * no-argument client, so its expected values come from the settings on the test classpath.
 */
package com.renrilia.gpm.webservice.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrilia.gpm.webservice.stub.GpmStubServer;
import com.renrilia.gpm.webservice.util.GpmWsCommonConstant;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** GpmWsClient against the stand-in of the GPM web service, several calls on one client. */
public class GpmWsClientTest {
    private static GpmStubServer stub;
    private static GpmWsClient client;

    @BeforeClass
    public static void startStub() throws Exception {
        // Port 0 lets the system pick a free port, so the client URL below must be built from
        // getPort.
        stub = GpmStubServer.start(0, new File("stubs/gpm-data.json"));
        client = GpmWsClient.getClient("http://localhost:" + stub.getPort() + "/gpm/services/");
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Test
    public void getClientTakesSettings() {
        GpmWsClient fromSettings = GpmWsClient.getClient();
        assertEquals("http://localhost:8090/gpm/services/", fromSettings.wsUrl);
        assertEquals("gpm-client", fromSettings.wsValidateUsername);
        assertEquals("gpm-secret", fromSettings.wsValidatePassword);
        // A URL given to getClient replaces the configured wsUrl.
        assertEquals("http://other.example/gpm/", GpmWsClient.getClient("http://other.example/gpm/").wsUrl);
    }

    @Test
    public void checkAppVisit() {
        assertEquals(GpmWsCommonConstant.RESULT_000000, client.checkAppVisit("OA", "oa-cert"));
        assertEquals(GpmWsCommonConstant.RESULT_000002, client.checkAppVisit("OA", "wrong-cert"));
    }

    @Test
    public void getModuleCodes() {
        assertEquals(Arrays.asList("OA_HOME", "OA_DOC"), client.getModuleCodes("OA", "oa-cert", "alice"));
        // An unknown account is expected to give null, not an empty list.
        assertNull(client.getModuleCodes("OA", "oa-cert", "nobody"));
    }

    @Test
    public void getModuleCodeAndResourceCodes() {
        assertEquals(Arrays.asList("OA_HOME", "OA_DOC", "OA_DOC_ADD"),
            client.getModuleCodeAndResourceCodes("OA", "oa-cert", "alice"));
        assertNull(client.getModuleCodeAndResourceCodes("OA", "oa-cert", "nobody"));
    }

    @Test
    public void getModuleCodeAndDatasDropsEmptyValuesAndKeepsEmptyModules() {
        Map<String, Map<String, String[]>> datas = client.getModuleCodeAndDatas("OA", "oa-cert", "alice");
        // Comparing toArray with a list checks the key order as well as the keys.
        assertEquals(Arrays.asList("OA_DOC", "OA_HOME"), Arrays.asList(datas.keySet().toArray()));
        assertEquals(Arrays.asList("deptId"), Arrays.asList(datas.get("OA_DOC").keySet().toArray()));
        assertArrayEquals(new String[] { "D01", "D02" }, datas.get("OA_DOC").get("deptId"));
        // Per the test name, a module whose values were all empty stays in the map as an empty map
        // rather than being dropped.
        assertEquals(0, datas.get("OA_HOME").size());
        // A wrong certificate is expected to give null for the whole map.
        assertNull(client.getModuleCodeAndDatas("OA", "wrong-cert", "alice"));
    }
}
