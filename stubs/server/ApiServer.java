/* Stand-in for the app's unreachable servers (http://www.apihost.example and
   https://adblocker.api.example): a small local HTTP server for tests and manual runs. The app reaches
   it through its settings (assets/app_config.xml: serverUrl, filterIpUrl, adUrl), e.g.
   http://127.0.0.1:8089/. It answers from the files under stubs/server/data/ (another directory may be
   given with -Dstubserver.data=DIR):
     GET /index.php?...&m=unionadvblock&vno=V  filter.json; its host list is empty when V is its "vno"
     GET /index.php?...&m=adv                  the ad description (adv.json, or the file set by setAd)
     GET /files/NAME                           data/files/NAME (ad image, ad landing page)
   "{base}" in a JSON file is replaced by http://<Host header>, so served URLs point back here.
   Run alone: java -cp <classes + gson> server.ApiServer [port [dataDir]] */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final File dataDir;
    private volatile String adFile = "adv.json";
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private ApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static ApiServer start(int port) {
        return start(port, new File(System.getProperty("stubserver.data", "stubs/server/data")));
    }

    public static ApiServer start(int port, File dataDir) {
        try {
            ApiServer apiServer = new ApiServer(port, dataDir);
            apiServer.server.start();
            return apiServer;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** which file of the data directory answers the ad call, e.g. "adv_three.json", "adv_none.json" */
    public void setAd(String dataFileName) {
        adFile = dataFileName;
    }

    /** path and query of every request received, oldest first */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        Map<String, String> params = parseQuery(query);
        if ("/index.php".equals(path) && "unionadvblock".equals(params.get("m"))) {
            sendJson(exchange, filterList(exchange, params.get("vno")));
        } else if ("/index.php".equals(path) && "adv".equals(params.get("m"))) {
            sendJson(exchange, readJson(exchange, adFile));
        } else if (path.startsWith("/files/")) {
            sendFile(exchange, path.substring("/files/".length()));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
        }
    }

    private String filterList(HttpExchange exchange, String vno) throws IOException {
        String text = readJson(exchange, "filter.json");
        if (text == null) {
            return null;
        }
        JsonObject json = new JsonParser().parse(text).getAsJsonObject();
        JsonObject datas = json.getAsJsonObject("datas");
        if (datas != null && vno != null && datas.has("vno") && vno.equals(datas.get("vno").getAsString())) {
            // The client is up to date.
            datas.add("list", new JsonArray());
        }
        return json.toString();
    }

    private String readJson(HttpExchange exchange, String name) throws IOException {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            return null;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String text = new String(Files.readAllBytes(file.toPath()), UTF8);
        return text.replace("{base}", "http://" + host);
    }

    private void sendJson(HttpExchange exchange, String json) throws IOException {
        if (json == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "no data".getBytes(UTF8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(UTF8));
        }
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File dir = new File(dataDir, "files").getCanonicalFile();
        File file = new File(dir, name).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(dir.getPath() + File.separator)) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        if (type == null) {
            type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiServer apiServer = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("ApiServer listening on port " + apiServer.getPort() + ", data " + apiServer.dataDir.getAbsolutePath());
        Thread.currentThread().join();
    }
}
