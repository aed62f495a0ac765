// Stand-in for the app's HTTP backend, one area of AppBackendServer: chat services: upload token and object storage, message archive, recall, mute, message hints and limits.
//   POST /upload_token          {operationType "0" upload / "1" download, fileType, biz, fileName}. Upload:
//                               body.Token (the upload's Authorization), uploadurl (the upload host below),
//                               bucket, Etc (the download prefix of public objects); download: body.Token = the
//                               object's URL (GET /download/<fileName> here), Etc
//   PUT  /upload/<bucket>/<key> the object-storage upload (stubs/com/pingan/iobs) with an upload Token as its
//                               Authorization (else 401), on the upload host: HTTPS (the app uploads to any
//                               host but a "stg" one over HTTPS) on a free port of 127.0.0.1, with a
//                               self-signed certificate, started with the first upload token
//   GET  /download/<key>        the stored object (404 if none)
// Objects are kept in memory under their key; object(key) gives one back.
package com.standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ChatApi implements AppBackendServer.Area {
    /** PKCS12 (password "standin") of the upload host: an EC key and its certificate for CN=127.0.0.1. */
    private static final String UPLOAD_HOST_KEY = ""
            + "MIID/AIBAzCCA6YGCSqGSIb3DQEHAaCCA5cEggOTMIIDjzCCASYGCSqGSIb3DQEHAaCCARcEggETMIIBDzCCAQsGCyqGSIb3DQEM"
            + "CgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBT9wRXl0uJVG2/RG/JgkG1+clC7VgICJxACASAwDAYIKoZI"
            + "hvcNAgkFADAdBglghkgBZQMEASoEEOaXCmHDAXjCEDQVQmGHi54EUH+vdquVbQLWJVXe+WBZXmN+kMJEDoi3wwD+SZV35582TTlI"
            + "h8oZPCbsyPx0Ihfqz9eifngRIGjWP4lVSogNn8NmPTSuzXnnowNDl7MbkuRzMTwwFwYJKoZIhvcNAQkUMQoeCABpAG8AYgBzMCEG"
            + "CSqGSIb3DQEJFTEUBBJUaW1lIDE3OTczNTAwMjM5MzcwggJhBgkqhkiG9w0BBwagggJSMIICTgIBADCCAkcGCSqGSIb3DQEHATBm"
            + "BgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQU3g3Pu4wH4zt0SaTzsMO4jC6fzZwCAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJ"
            + "YIZIAWUDBAEqBBBSrPsfX3yVMx0tdvq/bs/GgIIB0AdKHiUv5/zWbrGxRbFYXF8a4OKo+HrGwCfUJUds3evSM/gNYCgx5MhkiF0X"
            + "uwYmWCYFNFOc8J687tyXTfzi9WPjDB7SN3tpwnZ2ZSI6gzPV1qz3gU6bECifMMQf9QBA476Je5PStrh7vTmMisFXYGow71zHAQet"
            + "K3TwiIanL7OxHIWAfJqhX/abHO3WckGZWghLhCDSDgbVhIbOe2HO6B3UIhW4df38eQWbsvgzsVLaqfZYA+H9kICzSzR7S+wI9FYL"
            + "kvzdf2eeKwInYsN1Knu41DTEWZqFTKzeFLiNckHrxM+TsFYHKR0DKPqG/shU7msXNWamuVPVWixfkM1oWRs+wszbEUy+hQhHml7m"
            + "Rnu92CECCiz2uIb/oCiRQF3FE4LGZL2ff9gWFiGc32uxnC1VBOXbv8TgcA6PyZTsQKwRI+2E6CYFosWDz3Nxo9B7/18gznkRyzNE"
            + "sCYqDm9juDJ/zFfR9bOooROKdDQya6hu352tXsrAZrucOSRU/nAbd+tz+xgZ7/9BOV96YJeLXG+CulxZ2TwSjgkcPmGk0wB8isLA"
            + "7TNy7/OQBYiaKEEixKgZ7hcIgeg9SwQqrqjnd4p3rfIQj0whLObQqvkkLmUjME0wMTANBglghkgBZQMEAgEFAAQgIrgk87uNpt+G"
            + "MXbp1VSp6sVZoznfGQ1pMI7ygCUc3b0EFDKCyLhUcck3n8AUQJtWHjH3mArSAgInEA==";

    private final AppBackendServer backend;
    private final SecureRandom random = new SecureRandom();
    /** upload tokens given out */
    private final Set<String> uploadTokens = ConcurrentHashMap.newKeySet();
    /** object key -> content */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
    private HttpsServer uploadHost;

    ChatApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) throws IOException {
        HttpExchange exchange = request.exchange;
        if ("/upload_token".equals(path)) {
            return token(request, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } else if ("PUT".equals(exchange.getRequestMethod()) && path.startsWith("/upload/") && path.indexOf('/', 8) > 0) {
            if (!uploadTokens.contains(AppBackendServer.orKeep(exchange.getRequestHeaders().getFirst("Authorization"), ""))) {
                exchange.sendResponseHeaders(401, -1);
                return AppBackendServer.SENT;
            }
            String key = path.substring(path.indexOf('/', 8) + 1);
            objects.put(key, request.body);
            JsonObject body = new JsonObject();
            body.addProperty("key", key);
            return AppBackendServer.result("200", "ok", body);
        } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/download/")) {
            byte[] data = objects.get(path.substring(10));
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                AppBackendServer.send(exchange, data);
            }
            return AppBackendServer.SENT;
        }
        return null;
    }

    /** The stored object of this key, or null. */
    public byte[] object(String key) {
        return objects.get(key);
    }

    private JsonObject token(AppBackendServer.Request request, String base) throws IOException {
        if (request.caller == null) {
            return AppBackendServer.result("203", "token invalid", null);
        }
        JsonObject body = new JsonObject();
        body.addProperty("Etc", base + "/download");
        if ("1".equals(AppBackendServer.string(request.json, "operationType"))) {
            body.addProperty("Token", base + "/download/" + AppBackendServer.orKeep(AppBackendServer.string(request.json, "fileName"), ""));
        } else {
            String token = String.format("%032x", new BigInteger(128, random));
            uploadTokens.add(token);
            body.addProperty("Token", token);
            body.addProperty("uploadurl", uploadHost());
            body.addProperty("bucket", "chat");
        }
        return AppBackendServer.result("200", "ok", body);
    }

    /** The upload host's URL; it is started on the first call. */
    private synchronized String uploadHost() throws IOException {
        if (uploadHost == null) {
            try {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                keys.load(new ByteArrayInputStream(Base64.getDecoder().decode(UPLOAD_HOST_KEY)), "standin".toCharArray());
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, "standin".toCharArray());
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers.getKeyManagers(), null, random);
                uploadHost = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                uploadHost.setHttpsConfigurator(new HttpsConfigurator(tls));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            uploadHost.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        JsonObject reply = reply(exchange.getRequestURI().getPath(), new AppBackendServer.Request(exchange,
                                new JsonObject(), AppBackendServer.readAll(exchange.getRequestBody()), null));
                        if (reply == null) {
                            exchange.sendResponseHeaders(404, -1);
                        } else if (reply != AppBackendServer.SENT) {
                            AppBackendServer.send(exchange, reply.toString().getBytes("UTF-8"));
                        }
                    } finally {
                        exchange.close();
                    }
                }
            });
            uploadHost.start();
        }
        return "https://127.0.0.1:" + uploadHost.getAddress().getPort();
    }
}
