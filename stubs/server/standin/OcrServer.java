// Stand-in for the OCR service that the app's baidu_appkey and baidu_secretkey are for, which
// can't be reached here. ApiServer's main starts it on port 18732, the one that the app's
// "ocr_domain" setting names. It hands out a token for the key and secret in stubs/server/ocr.properties, and reads
// the pictures it is sent with Debian's tesseract (English and simplified Chinese). Translation is
// not served by any package here: /translate is a plain stand-in that returns the text it is given,
// marked with the target language, so that the app's translation flow runs.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Serves token, translation and text-reading requests on a local HTTP server. It hands out
 * in-memory tokens for the configured key pair and reads posted Base64 pictures with tesseract.
 */
public class OcrServer {

    public static final int DEFAULT_PORT = 18732;
    private static final Set<String> KINDS = Set.of("general", "accurate", "handwriting", "numbers", "form", "idcard");

    private final Properties keys = new Properties();
    private HttpServer server;
    private final Set<String> tokens = new HashSet<>();

    public OcrServer(Path dataDir) throws IOException {
        try (InputStream in = Files.newInputStream(dataDir.resolve("ocr.properties"))) {
            keys.load(in);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, Object> body;
            try {
                body = handle(exchange.getRequestURI().getPath(), ApiServer.params(exchange));
            } catch (Exception e) {
                body = error(282000, String.valueOf(e));
            }
            ApiServer.send(exchange, 200, ApiServer.json(body).getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    private synchronized Map<String, Object> handle(String path, Map<String, String> params) throws Exception {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (path.equals("/oauth/2.0/token")) {
            if (!keys.getProperty("appkey").equals(params.get("client_id"))
                    || !keys.getProperty("secretkey").equals(params.get("client_secret"))) {
                answer.put("error", "invalid_client");
                answer.put("error_description", "unknown client id or secret");
                return answer;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            answer.put("access_token", token);
            // 2592000 seconds is thirty days, but this stub keeps each token in memory until it
            // stops and never expires one, unlike the public service, whose tokens lapse.
            answer.put("expires_in", 2592000);
            return answer;
        }
        if (path.equals("/translate")) {
            List<Object> lines = new ArrayList<>();
            for (String line : params.getOrDefault("q", "").split("\n")) {
                Map<String, Object> pair = new LinkedHashMap<>();
                pair.put("src", line);
                pair.put("dst", params.get("from").equals(params.get("to")) ? line : "[" + params.get("to") + "] " + line);
                lines.add(pair);
            }
            answer.put("trans_result", lines);
            return answer;
        }
        // Each of the six kinds is read the same way, as plain trimmed lines, while the public
        // service answers id cards and forms with fields of their own.
        String kind = path.substring(path.lastIndexOf('/') + 1);
        if (!path.startsWith("/rest/2.0/ocr/v1/") || !KINDS.contains(kind)) {
            return error(3, "Unsupported openapi method");
        }
        if (!tokens.contains(params.get("access_token"))) {
            return error(110, "Access token invalid or no longer valid");
        }
        Path image = Files.createTempFile("ocr", ".img");
        try {
            Files.write(image, Base64.getDecoder().decode(params.getOrDefault("image", "")));
            Process tesseract = new ProcessBuilder("tesseract", image.toString(), "stdout", "-l", "chi_sim+eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0) {
                return error(216201, "image format error");
            }
            List<Object> lines = new ArrayList<>();
            for (String line : text.split("\n")) {
                if (!line.isBlank()) {
                    lines.add(Map.of("words", line.trim()));
                }
            }
            answer.put("words_result_num", lines.size());
            answer.put("words_result", lines);
            return answer;
        } finally {
            Files.deleteIfExists(image);
        }
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error_code", code);
        answer.put("error_msg", message);
        return answer;
    }
}
