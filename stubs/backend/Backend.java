/*
 * Stand-in for the app's backend (APP_URL in src/main/assets/lab.properties), for running the app
 * here. It answers the version check with the package it is given when that is newer than the
 * caller's currentCode, serves that package, or a bsdiff patch when the caller's oldApkMd5 is the
 * installed package's, and stores uploaded pictures in a temporary folder and serves them at the
 * netWorkPath it answers.
 *
 * Run: java stubs/backend/Backend.java PORT VERSION DESCRIPTION NEW_APK [INSTALLED_APK]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Backend {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String version = args[1];
        String description = args[2].replace("\\", "\\\\").replace("\"", "\\\"");
        byte[] apk = Files.readAllBytes(Path.of(args[3]));
        byte[] patch = null;
        String installedMd5 = null;
        if (args.length > 4) {
            Path patchFile = Files.createTempFile("backend", ".patch");
            if (new ProcessBuilder("bsdiff", args[4], args[3], patchFile.toString()).inheritIO().start().waitFor() != 0) {
                throw new IllegalStateException("bsdiff failed");
            }
            patch = Files.readAllBytes(patchFile);
            installedMd5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Path.of(args[4]))));
        }
        Path uploads = Files.createTempDirectory("uploads");
        AtomicInteger uploadCount = new AtomicInteger();
        byte[] finalPatch = patch;
        String finalMd5 = installedMd5;

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (path.equals("/appVersionJsonCtrl/getVersion")) {
                boolean newer = compareVersions(version, query.getOrDefault("currentCode", "0")) > 0;
                String result = !newer ? "null" : "{\"versionCode\":\"" + version + "\",\"fileSize\":" + apk.length
                        + ",\"patchSize\":" + (finalPatch == null ? 0 : finalPatch.length)
                        + ",\"versionDesc\":\"" + description + "\"}";
                send(exchange, "application/json;charset=UTF-8", ("{\"success\":true,\"result\":" + result + "}").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/picServerCtrl/uploadPicture")) {
                String id = String.valueOf(uploadCount.incrementAndGet());
                Path stored = uploads.resolve(id + ".jpeg");
                Files.write(stored, filePart(exchange.getRequestBody().readAllBytes(), exchange.getRequestHeaders().getFirst("Content-Type")));
                System.out.println("stored upload " + stored);
                send(exchange, "application/json;charset=UTF-8", ("{\"success\":true,\"result\":{\"id\":\"" + id
                        + "\",\"netWorkPath\":\"http://localhost:" + port + "/pictures/" + id + ".jpeg\"}}").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/pictures/") && path.indexOf('/', 10) < 0
                    && Files.isRegularFile(uploads.resolve(path.substring(10)))) {
                send(exchange, "image/jpeg", Files.readAllBytes(uploads.resolve(path.substring(10))));
            } else if (path.equals("/appVersionJsonCtrl/downNewAppOrPatch")) {
                // the package download: GET may get the patch, POST always gets the full package
                boolean usePatch = finalPatch != null && exchange.getRequestMethod().equals("GET")
                        && finalMd5.equals(exchange.getRequestHeaders().getFirst("oldApkMd5"));
                System.out.println(usePatch ? "sending the patch" : "sending the full package");
                send(exchange, usePatch ? "application/android-patch" : "application/vnd.android.package-archive", usePatch ? finalPatch : apk);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        System.out.println("backend stand-in on http://localhost:" + port + "/");
    }

    /** Compares dotted versions part by part, a missing part counting as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        int result = 0;
        for (int i = 0; result == 0 && i < Math.max(x.length, y.length); i++) {
            result = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
        }
        return result;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    /** The bytes of the multipart part named pictureFile. */
    private static byte[] filePart(byte[] body, String contentType) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        int header = text.indexOf("name=\"pictureFile\"");
        int start = text.indexOf("\r\n\r\n", header) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
