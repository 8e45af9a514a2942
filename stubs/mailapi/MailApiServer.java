package mailapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the mail API server that AndroidLauncher.sendMail posts to (the real one can't be
 * had here). It listens on this machine only, takes the JSON mail POSTed to MailService's path,
 * refuses a request without a Basic Authorization header (401), keeps each mail (to, subject,
 * message) in mails() and prints it, and answers 200.
 * Start: java -cp ... mailapi.MailApiServer [port], then point the app's mail_api_url setting at
 * http://127.0.0.1:PORT/.
 */
public class MailApiServer {
    public static final String PATH = "/mail/send";
    private final HttpServer server;
    private final List<Map<String, Object>> mails = new CopyOnWriteArrayList<>();

    public MailApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<Map<String, Object>> mails() {
        return mails;
    }

    public void stop() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (auth == null || !auth.startsWith("Basic ")) {
            status = 401;
        } else {
            Map<String, Object> mail = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
            mails.add(mail);
            System.out.println("mail to=" + mail.get("to") + " subject=" + mail.get("subject") + " message=" + mail.get("message"));
            status = 200;
        }
        byte[] body = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        MailApiServer server = new MailApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8025);
        System.out.println("mail API on http://127.0.0.1:" + server.port() + "/");
    }
}
