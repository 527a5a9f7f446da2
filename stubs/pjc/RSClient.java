/*
 * Stand-in for the PJC's calling side: a small RMI client that calls one remote method of the report
 * server per run. It finds the server from the registration that PJCServer recorded and connects
 * through localhost only.
 *
 * java -cp target/classes stubs/pjc/RSClient.java <command>, where <command> is one of
 *   process|generate|refresh <artifactID> <requestID> <template .htm file> <user> <password>
 *   ancestor <artifactID> <requestID> <user> <password>
 *   status <requestID>
 *   cancel <requestID>
 *   reinit
 * The record file is target/pjc-registration.txt, or the one given by -Dpjc.registration=<file>.
 */
import com.bravoria.reportserver.core.RSResponse;
import com.bravoria.reportserver.protocol.rmi.ReportServer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Properties;

public class RSClient {

    public static void main(String[] args) throws Exception {
        Properties registration = new Properties();
        FileInputStream in = new FileInputStream(
            System.getProperty("pjc.registration", "target/pjc-registration.txt"));
        registration.load(in);
        in.close();
        int port = Integer.parseInt(registration.getProperty("agent_port"));
        ReportServer server = (ReportServer) Naming.lookup("rmi://localhost:" + port + "/ReportServer");
        try {
            call(server, args);
        } catch (RemoteException e) {
            // The server's RemoteException arrives wrapped in a ServerException.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            System.out.println("error: " + cause.getMessage());
            System.exit(1);
        }
    }

    static void call(ReportServer server, String[] args) throws Exception {
        String command = args[0];
        if (command.equals("process") || command.equals("generate") || command.equals("refresh")) {
            File template = new File(args[3]);
            String templateName = template.getName().replaceFirst("\\.htm$", "");
            byte[] content = Files.readAllBytes(template.toPath());
            if (command.equals("process")) {
                server.processPage(args[1], args[2], templateName, content, args[4], args[5]);
            } else if (command.equals("generate")) {
                server.generatePage(args[1], args[2], templateName, content, args[4], args[5]);
            } else {
                server.refreshPage(args[1], args[2], templateName, content, args[4], args[5]);
            }
            System.out.println("queued " + args[2]);
        } else if (command.equals("ancestor")) {
            server.getAncestor(args[1], args[2], args[3], args[4]);
            System.out.println("queued " + args[2]);
        } else if (command.equals("status")) {
            RSResponse response = server.getStatus(args[1]);
            System.out.println("status: " + response.getStatus());
            if (response.getPage() != null) {
                System.out.println("page: " + new String(response.getPage(), "UTF-8"));
            }
            if (response.getAdditionalData() != null) {
                System.out.println("additional data: " + response.getAdditionalData());
            }
        } else if (command.equals("cancel")) {
            server.cancel(args[1]);
            System.out.println("cancelled " + args[1]);
        } else if (command.equals("reinit")) {
            server.reInitialize();
            System.out.println("reinitialized");
        } else {
            System.out.println("unknown command " + command);
            System.exit(2);
        }
    }
}
