package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Scanner;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the draws server, which can't be had here: java stubs/server/DrawServer.java PORT draws.json
 * GET /draws?after=N answers the JSON array of the file's draws with drawID above N; POST /register keeps the token.
 */
public class DrawServer {
    public static final List<String> tokens = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public static HttpServer start(int port, String drawsFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/draws", exchange -> {
            int after = Integer.parseInt(exchange.getRequestURI().getQuery().replace("after=", ""));
            StringJoiner answer = new StringJoiner(",", "[", "]");
            Matcher draw = Pattern.compile("\\{[^}]*\"drawID\"\\s*:\\s*(\\d+)[^}]*}").matcher(new String(Files.readAllBytes(Paths.get(drawsFile)), "UTF-8"));
            while (draw.find()) {
                if (Integer.parseInt(draw.group(1)) > after) answer.add(draw.group());
            }
            byte[] body = answer.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/register", exchange -> {
            tokens.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
