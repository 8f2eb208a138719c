package com.elneria.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the object storage service and its token service (servers that can't be had here):
 * one HTTP server on 127.0.0.1. GET on /sts issues fresh temporary credentials. A PUT of an object
 * (sent here through the JVM's http.proxyHost/http.proxyPort) is checked against the credentials
 * this server issued, by security token and by the HMAC-SHA1 signature in its Authorization header,
 * and stored under the folder as bucket/key; it is answered 200 with an ETag. Anything else gets a
 * 403 with the service's XML error body.
 */
public class StorageStandIn {
    public static final String TOKEN_PATH = "/sts";

    private final File folder;
    private final HttpServer server;
    private final Map<String, String[]> issued = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public StorageStandIn(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && TOKEN_PATH.equals(exchange.getRequestURI().getPath())) {
                issueToken(exchange);
            } else if ("PUT".equals(method)) {
                putObject(exchange, body);
            } else {
                deny(exchange, "AccessDenied", "This service takes object uploads only.");
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private void issueToken(HttpExchange exchange) throws IOException {
        String accessKeyId = "STS." + randomText(12);
        String accessKeySecret = randomText(24);
        String securityToken = randomText(32);
        issued.put(accessKeyId, new String[]{accessKeySecret, securityToken});
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Credentials never expire here: the hour-ahead expiry is only reported and putObject
        // never checks it, whereas the real token service's credentials are refused after their
        // expiration.
        String expiration = format.format(new Date(System.currentTimeMillis() + 3600 * 1000L));
        String json = "{\"resp\":{\"accessKeyId\":\"" + accessKeyId + "\",\"accessKeySecret\":\"" + accessKeySecret
                + "\",\"securityToken\":\"" + securityToken + "\",\"expiration\":\"" + expiration + "\"}}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void putObject(HttpExchange exchange, byte[] body) throws IOException, GeneralSecurityException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String bucket = host.split("[.:]")[0];
        String key = uri.getPath().substring(1);
        String authorization = header(exchange, "Authorization");
        if (!authorization.startsWith("OSS ") || !authorization.contains(":")) {
            deny(exchange, "AccessDenied", "The request is not signed.");
            return;
        }
        String accessKeyId = authorization.substring(4, authorization.lastIndexOf(':'));
        String signature = authorization.substring(authorization.lastIndexOf(':') + 1);
        String[] credentials = issued.get(accessKeyId);
        if (credentials == null) {
            deny(exchange, "InvalidAccessKeyId", "The access key id " + accessKeyId + " was not issued here.");
            return;
        }
        if (!credentials[1].equals(header(exchange, "x-oss-security-token"))) {
            deny(exchange, "InvalidSecurityToken", "The security token does not belong to the access key id.");
            return;
        }
        // Only the security token and signature are checked; the signed Date header is never
        // compared with the clock, where the real service refuses requests more than fifteen
        // minutes off.
        if (!sign(credentials[0], stringToSign(exchange, bucket, key)).equals(signature)) {
            deny(exchange, "SignatureDoesNotMatch", "The request signature does not match the one computed here.");
            return;
        }
        File target = new File(folder, bucket + File.separator + key);
        target.getParentFile().mkdirs();
        // The body is stored without comparing it to a Content-MD5 header; the real service
        // refuses a mismatch with InvalidDigest.
        Files.write(target.toPath(), body);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
            md5.append(String.format("%02X", b));
        }
        exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        send(exchange, 200, null, new byte[0]);
    }

    /**
     * Verb, Content-MD5, Content-Type and Date on a line each, then the x-oss- headers as
     * lower-case name:value lines in name order, then /bucket/key.
     */
    private String stringToSign(HttpExchange exchange, String bucket, String key) {
        StringBuilder text = new StringBuilder();
        text.append(exchange.getRequestMethod()).append('\n')
                .append(header(exchange, "Content-MD5")).append('\n')
                .append(header(exchange, "Content-Type")).append('\n')
                .append(header(exchange, "Date")).append('\n');
        Map<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            String name = entry.getKey().toLowerCase();
            if (name.startsWith("x-oss-")) {
                ossHeaders.put(name, entry.getValue().get(0).trim());
            }
        }
        for (Map.Entry<String, String> entry : ossHeaders.entrySet()) {
            text.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
        }
        return text.append('/').append(bucket).append('/').append(key).toString();
    }

    private static String sign(String secret, String text) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private void deny(HttpExchange exchange, String code, String message) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + randomText(12) + "</RequestId>\n  <HostId>" + host
                + "</HostId>\n</Error>\n";
        send(exchange, 403, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String randomText(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }
}
