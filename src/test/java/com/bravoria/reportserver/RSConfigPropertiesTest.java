/*
 * Checks that RSConfigProperties reads an ini written by PJCTestServer.writeIni, splits
 * PJCServerURL at its doubled backslash into server name and virtual root, falls back to defaults
 * for keys the ini leaves out, and fails with the ini message when the directory has no ini.
 */
package com.bravoria.reportserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RSConfigPropertiesTest
{
    @Test
    public void readsTheIniSplittingThePJCServerURLAndFallingBackToDefaults() throws Exception
    {
        // The Java literal holds four backslashes, so the ini line has two between the server name
        // and the virtual root.
        String configDirectory = PJCTestServer.writeIni("PJCServerURL=pjc.example:8080\\\\console\n");
        RSConfigProperties properties = new RSConfigProperties(configDirectory);

        assertEquals("pjc.example:8080", properties.getPJCServerName());
        assertEquals("console", properties.getPJCVirtualRootDir());
        assertEquals("http", properties.getPJCServerProtocol());
        assertEquals(4000, properties.getRSESessionTimeInterval());
    }

    @Test
    public void aMissingIniGivesItsMessage() throws Exception
    {
        try {
            new RSConfigProperties("/nonexistent/conf");
            fail();
        } catch (RSException e) {
            assertEquals(RSResource.getMessage("CANNOT_FIND_REPORT_INI_FILE", "/nonexistent/conf"),
                         e.getMessage());
        }
    }
}
