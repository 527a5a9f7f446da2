package com.bravoria.reportserver.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravoria.reportserver.PJCTestServer;
import com.bravoria.reportserver.RSConfigProperties;
import com.bravoria.reportserver.RSException;
import com.bravoria.reportserver.RSResource;

import org.junit.BeforeClass;
import org.junit.Test;

public class RSControllerTest
{
    static RSController controller;

    @BeforeClass
    public static void startController() throws Exception
    {
        controller = newController("refused", "");
    }

    static RSController newController(String answer, String settings) throws Exception
    {
        PJCTestServer pjc = new PJCTestServer(answer);
        RSConfigProperties properties = new RSConfigProperties(
            PJCTestServer.writeIni(pjc.iniLine() + "PJCServerTimeOutInterval=100000\n" + settings));
        properties.setPortNo("4711");
        return new RSController(properties);
    }

    static void assertRejected(String key, String artifactID, String requestID, String templateName,
                               byte[] template, String user)
    {
        try {
            controller.processPage(artifactID, requestID, templateName, template, user, "pw");
            fail(key);
        } catch (RSException e) {
            assertEquals(RSResource.getMessage(key), e.getMessage());
        }
    }

    @Test
    public void badRequestsGiveTheirParameterMessage()
    {
        byte[] template = "<p>x</p>".getBytes();
        assertRejected("INVALID_PARAMETER_REQUEST_ID", "a", "", "page", template, "u");
        assertRejected("INVALID_PARAMETER_TEMPLATE_NAME", "a", "r", "..\\page", template, "u");
        assertRejected("INVALID_PARAMETER_USER_NAME", "a", "r", "page", template, null);
    }

    @Test
    public void aKnownRequestIDIsRefused() throws Exception
    {
        controller.getAncestor("A::B", "duplicate", "u", "pw");
        try {
            controller.getAncestor("A::B", "duplicate", "u", "pw");
            fail();
        } catch (RSException e) {
            assertEquals(RSResource.getMessage("REQUEST_ALREADY_INPROCESS", "duplicate"), e.getMessage());
        }
    }

    @Test
    public void unknownRequestsAreInvalidAndCannotBeCancelled() throws Exception
    {
        assertEquals(RSRequestStatus.INVALID_REQUEST, controller.getStatus("unknown").getStatus());
        try {
            controller.cancel("unknown");
            fail();
        } catch (RSException e) {
        }
    }

    @Test
    public void registersItsPortWithPJCOrRetries() throws Exception
    {
        PJCTestServer pjc = new PJCTestServer("ok");
        RSConfigProperties properties = new RSConfigProperties(PJCTestServer.writeIni(pjc.iniLine()));
        properties.setPortNo("4711");
        RSController registered = new RSController(properties);
        assertTrue(pjc.queries.get(0).startsWith("USE_CASE=registerAgent&"));
        assertTrue(pjc.queries.get(0).contains("&agent_port=4711&action=register_agent&"));
        assertNull(registered.pjcServerConnection);

        assertTrue(controller.pjcServerConnection.isMonitored());
    }
}
