package com.bravoria.reportserver.protocol.rmi;

/**
 * This Class has all the constants used by the ReportServer's RMI interface
 * classes.
 */
public class RSRMIConstants {
    /**
     * RMI Server name.
     */
    public static final String RMI_SERVER_NAME = "ReportServer";
    /**
     * Local host name.
     */
    public static final String LOCAL_HOST_NAME = "localhost";
    /**
     * RMI protocol name.
     */
    public static final String RMI_SERVER = "rmi";
    /**
     * Private default constructor.
     *
     */
    private RSRMIConstants() {
    }
}
