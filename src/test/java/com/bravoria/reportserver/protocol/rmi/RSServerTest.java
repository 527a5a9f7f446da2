/*
 * Starts the whole server through RSServer.startServer against a PJCTestServer endpoint that
 * accepts registration, then acts as an RMI client: it queues a page, polls getStatus until
 * COMPLETED and checks the filled template.
 */
package com.bravoria.reportserver.protocol.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravoria.reportserver.PJCTestServer;
import com.bravoria.reportserver.core.RSRequestStatus;
import com.bravoria.reportserver.core.RSResponse;

import java.rmi.Naming;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class RSServerTest
{
    @Test
    public void servesPagesOverRMIAndReinitializes() throws Exception
    {
        PJCTestServer pjc = new PJCTestServer("ok");
        String configDirectory = PJCTestServer.writeIni(pjc.iniLine());
        RSServer.startServer(new String[] { configDirectory });

        // The server registers with the PJC endpoint when it starts, and the port in that first
        // query is where the RMI lookup goes.
        Matcher registration = Pattern.compile("agent_port=([0-9]+)").matcher(pjc.queries.get(0));
        assertTrue(registration.find());
        ReportServer server = (ReportServer) Naming.lookup("rmi://localhost:" + registration.group(1) + "/ReportServer");

        server.generatePage("Sales::Order", "rmi1", "page", "<b>%ARTIFACT_LOCATOR%</b>".getBytes(), "u", "pw");
        RSResponse response = server.getStatus("rmi1");
        for (int i = 0; i < 500 && response.getStatus() != RSRequestStatus.COMPLETED; i++) {
            Thread.sleep(20);
            response = server.getStatus("rmi1");
        }
        assertEquals("<b>Sales::Order</b>", new String(response.getPage()));

        PJCTestServer movedPJC = new PJCTestServer("ok");
        PJCTestServer.writeIni(configDirectory, movedPJC.iniLine());
        // reInitialize reads the ini again, which now names a second endpoint, and registers with
        // that endpoint exactly once.
        server.reInitialize();
        assertEquals(1, movedPJC.queries.size());
    }
}
