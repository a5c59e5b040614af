// Stand-in for the farmer server (an ASMX web service) that the app's Const names and that cannot be had.
// It answers the four calls the app makes, on 127.0.0.1 only, each answer wrapped as an ASMX string answer.
// Farmers are kept in memory; masters come from stubs/masters.json; each OTP is fresh and printed to stdout
// (the SMS gateway that would text it is not rebuilt).
// Run: java stubs/src/farmerserver/FarmerServer.java [port]   (from the project root; default port 8080)
package farmerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FarmerServer {

    static final SecureRandom RANDOM = new SecureRandom();

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port); getAddress().getPort() tells the port. */
    public static HttpServer start(int port) throws IOException {
        final String masters = new String(Files.readAllBytes(Paths.get("stubs", "masters.json")), StandardCharsets.UTF_8);
        final Map<String, String[]> farmers = new HashMap<>(); // mobile -> {id, name}
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String call = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
            p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String mobile = p.getOrDefault("MobileNumber", "");
            String json;
            synchronized (farmers) {
                String[] farmer = farmers.get(mobile);
                switch (call) {
                    case "getAllMastersForFarmer":
                        json = masters;
                        break;
                    case "UpdateFarmerContactForImei":
                        json = farmer == null ? failed("Mobile number is not registered")
                                : "{\"Status\":\"Success\",\"OTPPhone\":\"" + otp(mobile) + "\"}";
                        break;
                    case "FarmerLogin":
                        json = farmer == null ? failed("Mobile number is not registered")
                                : "{\"Status\":\"Success\",\"FarmerId\":" + farmer[0] + ",\"OTP\":\"" + otp(mobile) + "\"}";
                        break;
                    case "FarmerRegister":
                        if (farmer != null) {
                            json = failed("Mobile number " + mobile + " is already registered");
                        } else {
                            String name = (p.getOrDefault("FirstName", "") + " " + p.getOrDefault("LastName", "")).trim();
                            farmer = new String[]{"" + (farmers.size() + 1), name};
                            farmers.put(mobile, farmer);
                            json = "{\"Status\":\"Success\",\"FarmerId\":" + farmer[0] + ",\"FarmerName\":" + quote(name)
                                    + ",\"OTP\":\"" + otp(mobile) + "\"}";
                        }
                        break;
                    default:
                        json = null;
                }
            }
            if (json == null) {
                send(exchange, 404, "text/plain", "Unknown call " + call);
            } else {
                send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                        + "<anyType xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"xsd:string\""
                        + " xmlns=\"http://tempuri.org/\">" + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                        + "</anyType>");
            }
        });
        server.start();
        return server;
    }

    static String otp(String mobile) {
        String otp = "" + (1000 + RANDOM.nextInt(9000));
        System.out.println("OTP for " + mobile + ": " + otp);
        return otp;
    }

    static String failed(String message) {
        return "{\"Status\":\"Failed\",\"Message\":" + quote(message) + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Farmer server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/appadapter.asmx/");
    }
}
