// Stand-in for Aliyun's OSS server (object storage that cannot be reached here): stores the body of
// each PUT /<bucket>/<key> as a file <folder>/<bucket>/<key> and answers 200.
// Run: java stubs/ossserver/OssServer.java <port> <folder>
package ossserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class OssServer {

    private final HttpServer server;
    private final Path folder;

    public OssServer(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            String name = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            Path target = folder.resolve(name.substring(1)).normalize();
            // Only a PUT naming both a bucket and a key inside the folder is stored; anything else
            // gets 405, whereas OSS also serves GET, HEAD and DELETE on objects.
            if (!"PUT".equals(exchange.getRequestMethod()) || !target.startsWith(folder) || name.indexOf('/', 1) < 0) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Files.createDirectories(target.getParent());
            Files.copy(body, target, StandardCopyOption.REPLACE_EXISTING);
            exchange.sendResponseHeaders(200, -1);
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        OssServer server = new OssServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("OSS stand-in on http://127.0.0.1:" + server.getPort() + " storing in " + args[1]);
    }
}
