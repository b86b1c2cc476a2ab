/*
 * Stand-in for the SMS gateway that FragmentNormalSms and FragmentPromoSms post to: a small HTTP
 * server that answers /smsapi, reads api_key, type, contacts, senderid and msg, and prints and
 * records each message it would send. Run: java -cp target/classes smsgateway.SmsGateway [port]
 */
package smsgateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsGateway implements HttpHandler {

    /** Each message as "contacts: msg", in the order they came. */
    public final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public SmsGateway(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/smsapi", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
        }
        String reply;
        int status = 200;
        if (query.get("api_key") == null || query.get("contacts") == null || query.get("msg") == null) {
            reply = "1002|missing api_key, contacts or msg";
            status = 400;
        } else {
            String message = query.get("contacts") + ": " + query.get("msg");
            sent.add(message);
            System.out.println("SMS from " + query.get("senderid") + " (" + query.get("type") + ") to " + message);
            reply = "SMS SUBMITTED: ID - " + sent.size();
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new SmsGateway(port);
        System.out.println("SMS gateway stand-in on 127.0.0.1:" + port + "/smsapi");
    }
}
