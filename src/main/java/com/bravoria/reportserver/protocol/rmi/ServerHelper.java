package com.bravoria.reportserver.protocol.rmi;

import com.bravoria.reportserver.RSException;
import com.bravoria.reportserver.RSLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.apache.log4j.Category;

/**
 * Finds the local host name and a free port, and binds the server
 * object in an RMI registry on that port.
 */
 class ServerHelper {
    String  serverName;
    String hostName;
    int portNo;

    public ServerHelper() throws RSException {

        RSLogger.getRequestProcessLogger();

        try {
            InetAddress localMachine = InetAddress.getLocalHost();
            hostName = localMachine.getHostName();
        } catch (UnknownHostException uhe) {
            throw new RSException(uhe);
        }

        serverName =  RSRMIConstants.RMI_SERVER_NAME;

        // The port is chosen once, here. connect and getServerName both use this same value.
        portNo = getNextAvialablePort();
    }
    /**
     * Creates a registry on the port and binds the object under the plain
     * server name, which a lookup of the full server name finds.
     */
    public void connect( Remote obj)
            throws RSException {

        Category log = RSLogger.getRequestProcessLogger();
        try{
            String fullServerName = getServerName();
            if(log.isInfoEnabled())
            {
                log.info("Server name : " + fullServerName );//NOTRANS
            }

            // Starts a new registry inside this JVM. A RemoteException here, such as when the port
            // is taken, is reported as CANNOT_BIND_A_FREE_PORT.
            Registry registry = LocateRegistry.createRegistry(portNo);
            // rebind replaces any object already bound under the same name.
            registry.rebind(this.serverName, obj);
        } catch(RemoteException re)
        {
            RSException rs = RSException.getRSException(re,
                    "CANNOT_BIND_A_FREE_PORT");
                    throw rs;
        }
    }

    public String getServerName() {

        return getServerName( portNo ); //NOTRANS
    }

    protected String getServerName(int portNo) {

        String fullName = "rmi://"+hostName+':'+String.valueOf(portNo)//NOTRANS
                +'/'+serverName; //NOTRANS

        return fullName;
    }


    protected int getNextAvialablePort() throws RSException {

        int port;
        try {
            // Port 0 lets the system pick a free port. The socket is closed so the registry can
            // bind that port later.
            ServerSocket socket = new ServerSocket(0);
            port = socket.getLocalPort();
            socket.close();
            return port;
        } catch(IOException ioe) {
            RSException rs = RSException.getRSException(ioe,
                    "CANNOT_FIND_A_FREE_PORT");
                    throw rs;
        }
    }

    public int getPortNo() {

        return portNo;
    }
}
