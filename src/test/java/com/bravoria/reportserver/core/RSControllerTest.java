/*
 * Drives one RSController, built once in startController, through its request paths: queued page
 * and ancestor requests polled with getStatus, parameter and duplicate checks, cancel,
 * registration with a PJCTestServer endpoint, ini rewrites picked up while running, and shutdown.
 * The shared endpoint answers "refused", while controllers built against an "ok" endpoint
 * register. Tests that rewrite the ini restore it in finally, because later tests read the same
 * file.
 */
package com.bravoria.reportserver.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravoria.reportserver.PJCTestServer;
import com.bravoria.reportserver.RSConfigProperties;
import com.bravoria.reportserver.RSException;
import com.bravoria.reportserver.RSResource;

import java.io.File;
import java.io.StringWriter;
import java.util.TimerTask;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

import org.junit.BeforeClass;
import org.junit.Test;

public class RSControllerTest
{
    static final byte[] TEMPLATE = "<h1>%ARTIFACT_LOCATOR%</h1>".getBytes();
    static final String ARTIFACT = "Logical View::Sales::Order";
    static RSController controller;
    static String configDirectory;
    static String iniLines;

    @BeforeClass
    public static void startController() throws Exception
    {
        PJCTestServer pjc = new PJCTestServer("refused");
        // Kept so that rewriteIni can write the same PJC URL and intervals ahead of each test's
        // own settings.
        iniLines = pjc.iniLine() + "PJCServerTimeOutInterval=100000\nConfigFileChangeMonitor=100\n";
        configDirectory = PJCTestServer.writeIni(iniLines);
        controller = newController(configDirectory);
    }

    static RSController newController(String configDirectory) throws Exception
    {
        RSConfigProperties properties = new RSConfigProperties(configDirectory);
        // A fixed port, which registersItsPortWithPJCOrRetries then finds as agent_port=4711 in
        // the registration query.
        properties.setPortNo("4711");
        return new RSController(properties);
    }

    static void rewriteIni(String settings) throws Exception
    {
        // The two-argument writeIni writes the content exactly as given, so the controller's
        // current WorkingDirectory goes first; otherwise request directories would move away from
        // where requestDirectory looks.
        PJCTestServer.writeIni(configDirectory, "WorkingDirectory=" + controller.configProperties.getWorkingDirectory()
                               + "\n" + iniLines + settings);
    }

    /** Calls getStatus until the request is no longer waiting or in process. */
    static RSResponse waitFor(String requestID) throws Exception
    {
        RSResponse response = controller.getStatus(requestID);
        // Gives up after 500 polls 20 ms apart, about 10 seconds, and returns whatever status was
        // seen last.
        for (int i = 0; i < 500 && (response.getStatus() == RSRequestStatus.WAITING
                                    || response.getStatus() == RSRequestStatus.IN_PROCESS); i++) {
            Thread.sleep(20);
            response = controller.getStatus(requestID);
        }
        return response;
    }

    static File requestDirectory(String requestID)
    {
        // Joined with a backslash, so on Linux this names one file in the working directory's
        // parent whose name ends in the request ID.
        return new File(controller.configProperties.getWorkingDirectory() + "\\" + requestID);
    }

    @Test
    public void generatesThePageAndRemovesItsDirectoryWithoutCache() throws Exception
    {
        controller.processPage(ARTIFACT, "page1", "page", TEMPLATE, "u", "pw");
        RSResponse response = waitFor("page1");
        assertEquals(RSRequestStatus.COMPLETED, response.getStatus());
        assertEquals("<h1>" + ARTIFACT + "</h1>", new String(response.getPage()));
        assertFalse(requestDirectory("page1").exists());
        // Once the completed response has been read, the ID is no longer known, so a second
        // getStatus gives INVALID_REQUEST.
        assertEquals(RSRequestStatus.INVALID_REQUEST, controller.getStatus("page1").getStatus());
    }

    @Test
    public void refreshesThePageAndKeepsItsDirectoryWithCache() throws Exception
    {
        rewriteIni("EnableCache=true\n");
        // reLoad is called directly instead of waiting for the file monitor, so the cache setting
        // holds before refreshPage runs.
        controller.configProperties.reLoad();
        try {
            controller.refreshPage(ARTIFACT, "page2", "page", TEMPLATE, "u", "pw");
            assertEquals("<h1>" + ARTIFACT + "</h1>", new String(waitFor("page2").getPage()));
            assertTrue(requestDirectory("page2").isDirectory());
        } finally {
            rewriteIni("");
            controller.configProperties.reLoad();
        }
    }

    @Test
    public void givesTheAncestorAsAdditionalData() throws Exception
    {
        controller.getAncestor(ARTIFACT, "ancestor", "u", "pw");
        // The ancestor is the artifact ID without its last "::" part: "Logical View::Sales::Order"
        // gives "Logical View::Sales".
        assertEquals("Logical View::Sales", waitFor("ancestor").getAdditionalData());
    }

    @Test
    public void aParameterFileThatCannotBeWrittenFailsTheRequest() throws Exception
    {
        // A directory made at the parameter file's path makes writing that file fail; the
        // RSException may come from generatePage or from a getStatus call inside waitFor, and
        // either one passes.
        String parameterFile = controller.configProperties.getWorkingDirectory() + "\\ParameterFile.txt";
        File blocker = new File(parameterFile);
        blocker.mkdirs();
        try {
            controller.generatePage(ARTIFACT, "failing", "page", TEMPLATE, "u", "pw");
            waitFor("failing");
            fail();
        } catch (RSException e) {
            assertEquals(RSResource.getMessage("CANNOT_CREATE_XMLAGENT_PARAMETER_FILE", parameterFile),
                         e.getMessage());
        } finally {
            blocker.delete();
        }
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
        // Each bad parameter is refused right away by processPage with its own key: an empty
        // request ID, a template name starting with "..\", a null user, a null artifact and an
        // empty template.
        assertRejected("INVALID_PARAMETER_REQUEST_ID", "a", "", "page", template, "u");
        assertRejected("INVALID_PARAMETER_TEMPLATE_NAME", "a", "r", "..\\page", template, "u");
        assertRejected("INVALID_PARAMETER_USER_NAME", "a", "r", "page", template, null);
        assertRejected("INVALID_PARAMETER_ARTIFACT_ID", null, "r", "page", template, "u");
        assertRejected("INVALID_PARAMETER_TEMPLATE_CONTENT", "a", "r", "page", new byte[0], "u");
    }

    @Test
    public void aKnownRequestIDIsRefused() throws Exception
    {
        // The first request's ID stays known until its completed response is read, so the
        // immediate second call is refused.
        controller.getAncestor("A::B", "duplicate", "u", "pw");
        try {
            controller.getAncestor("A::B", "duplicate", "u", "pw");
            fail();
        } catch (RSException e) {
            assertEquals(RSResource.getMessage("REQUEST_ALREADY_INPROCESS", "duplicate"), e.getMessage());
        }
    }

    @Test
    public void cancelForgetsAKnownRequestAndRefusesAnUnknownOne() throws Exception
    {
        controller.getAncestor("A::B", "cancelled", "u", "pw");
        controller.cancel("cancelled");
        assertEquals(RSRequestStatus.INVALID_REQUEST, controller.getStatus("cancelled").getStatus());
        try {
            // An ID that was never queued makes cancel throw RSException.
            controller.cancel("unknown");
            fail();
        } catch (RSException e) {
        }
    }

    @Test
    public void registersItsPortWithPJCOrRetries() throws Exception
    {
        PJCTestServer pjc = new PJCTestServer("ok");
        // A fresh controller against an "ok" endpoint registers while it is built; the query
        // carries the fixed port, and with the registration accepted it keeps no PJC connection.
        RSController registered = newController(PJCTestServer.writeIni(pjc.iniLine()));
        assertTrue(pjc.queries.get(0).startsWith("USE_CASE=registerAgent&"));
        assertTrue(pjc.queries.get(0).contains("&agent_port=4711&action=register_agent&"));
        assertNull(registered.pjcServerConnection);

        // The shared controller's endpoint answered "refused", so it holds a monitored connection.
        assertTrue(controller.pjcServerConnection.isMonitored());
    }

    @Test
    public void reloadsTheIniAndAppliesItsLogLevel() throws Exception
    {
        rewriteIni("LogLevel=2\n");
        try {
            // Polls up to 100 times, 20 ms apart, for the rewritten ini to be read again; LogLevel
            // 2 means information level.
            for (int i = 0; i < 100 && !RSController.log.isInfoEnabled(); i++) {
                Thread.sleep(20);
            }
            assertTrue(RSController.log.isInfoEnabled());
        } finally {
            rewriteIni("");
        }
    }

    @Test
    public void refreshesTheAgentSessionWhenIdle() throws Exception
    {
        StringWriter out = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
        RSController.log.addAppender(appender);
        // LogLevel 3 turns on the debug output where the timeout message is written, and
        // SessionTimeInterval 200 replaces the default 4000.
        rewriteIni("LogLevel=3\nSessionTimeInterval=200\n");
        try {
            for (int i = 0; i < 250 && !RSController.log.isDebugEnabled(); i++) {
                Thread.sleep(20);
            }
            // After a completed request the loop waits up to 10 seconds for the timeout line in
            // the captured log.
            controller.getAncestor(ARTIFACT, "idle", "u", "pw");
            waitFor("idle");
            for (int i = 0; i < 500 && !out.toString().contains("RSE Connection Timeout"); i++) {
                Thread.sleep(20);
            }
            assertTrue(out.toString().contains("RSE Connection Timeout"));
        } finally {
            rewriteIni("");
            RSController.log.removeAppender(appender);
        }
    }

    @Test
    public void closeStopsTheControllerThread() throws Exception
    {
        // Shares the working directory, which the one native agent takes from the last controller.
        final RSController closing = newController(configDirectory);
        Thread closer = new Thread() {
            public void run() {
                closing.close();
            }
        };
        // The controller thread takes a request, then waits for the lock in getRSAgent while close runs.
        synchronized (closing) {
            // Holding the controller's monitor keeps its thread blocked after taking the request,
            // so the queue empties; running close must then make the queue non-empty again while
            // that thread is still blocked.
            closing.getAncestor(ARTIFACT, "closing", "u", "pw");
            for (int i = 0; i < 250 && !closing.requestQueue.isEmpty(); i++) {
                Thread.sleep(20);
            }
            closer.start();
            for (int i = 0; i < 250 && closing.requestQueue.isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertFalse(closing.requestQueue.isEmpty());
        }
        // Once the lock is released, the controller thread must end within 5 seconds.
        closing.controllerThread.join(5000);
        assertFalse(closing.controllerThread.isAlive());
    }

    @Test
    public void monitorsStartAgainAfterTheyStop() throws Exception
    {
        // A one-element array lets the anonymous task change the count.
        final int[] runs = new int[1];
        TimerTask task = new TimerTask() {
            public void run() {
                runs[0]++;
            }
        };
        // Each monitor is started, stopped and started again with interval 10; runs is reset in
        // between, so only runs after the second start count, and reaching 2 shows the task
        // repeats after a restart.
        RSConnectionMointor connectionMonitor = new RSConnectionMointor(task, 10);
        RSRSESessionMointor sessionMonitor = new RSRSESessionMointor(task, 10);
        connectionMonitor.startMonitoring();
        sessionMonitor.startMonitoring();
        connectionMonitor.stopMonitoring();
        sessionMonitor.stopMonitoring();
        runs[0] = 0;
        connectionMonitor.startMonitoring();
        sessionMonitor.startMonitoring();
        try {
            for (int i = 0; i < 250 && runs[0] < 2; i++) {
                Thread.sleep(20);
            }
            assertTrue(runs[0] >= 2);
        } finally {
            connectionMonitor.stopMonitoring();
            sessionMonitor.stopMonitoring();
        }
    }
}
