package com.bravoria.reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

/**
 * Test helper: an HTTP endpoint on localhost at /projectconsole/main that answers every call with
 * one line and records the queries; and the ini files the tests start from.
 */
public class PJCTestServer implements HttpHandler
{
    public final List<String> queries = new Vector<String>();
    private final String answer;
    private final HttpServer server;

    public PJCTestServer(String answer) throws IOException
    {
        this.answer = answer;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/projectconsole/main", this);
        server.start();
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        queries.add(exchange.getRequestURI().getQuery());
        byte[] body = (answer + "\n").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The PJCServerURL line that points at this endpoint. */
    public String iniLine()
    {
        return "PJCServerURL=localhost:" + server.getAddress().getPort() + "\\\\projectconsole\n";
    }

    public void stop()
    {
        server.stop(0);
    }

    /**
     * Writes the ini where the server reads it for the returned directory: "dir\reportserver.ini",
     * which on Linux is one file in dir's parent. WorkingDirectory is "<temp>/work".
     */
    public static String writeIni(String settings) throws IOException
    {
        File temp = Files.createTempDirectory("rs").toFile();
        String configDirectory = temp.getPath() + "/conf";
        writeIni(configDirectory, "WorkingDirectory=" + temp.getPath() + "/work\n" + settings);
        return configDirectory;
    }

    public static void writeIni(String configDirectory, String content) throws IOException
    {
        FileOutputStream out = new FileOutputStream(configDirectory + "\\reportserver.ini");
        out.write(content.getBytes("UTF-8"));
        out.close();
    }
}
