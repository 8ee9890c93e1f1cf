// Stand-in for a Vault server, on 127.0.0.1 only: the AppRole login of one role, the list of mounts, and a KV v2
// secret read, written and deleted in memory behind the login's token. Start: VaultStandIn PORT ROLE_ID SECRET_ID MOUNT...
package vault;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VaultStandIn {
  private static final ObjectMapper JSON = new ObjectMapper();
  private final String roleId;
  private final String secretId;
  private final String token = UUID.randomUUID().toString();
  /** mount -> path -> {"data", "metadata"} */
  private final Map<String, Map<String, Map<String, Object>>> mounts = new HashMap<>();

  private VaultStandIn(String roleId, String secretId, List<String> mountNames) {
    this.roleId = roleId;
    this.secretId = secretId;
    mountNames.forEach(mount -> mounts.put(mount, new HashMap<>()));
  }

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]), args[1], args[2], Arrays.asList(args).subList(3, args.length));
  }

  public static HttpServer start(int port, String roleId, String secretId, List<String> mountNames)
      throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/v1/", new VaultStandIn(roleId, secretId, mountNames)::handle);
    server.start();
    return server;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath().substring("/v1/".length());
    String[] mountAndSecret = path.split("/data/", 2);
    Map<String, Map<String, Object>> mount = mounts.get(mountAndSecret[0]);
    if (path.equals("auth/approle/login")) {
      Map<?, ?> login = JSON.readValue(exchange.getRequestBody(), Map.class);
      if (roleId.equals(login.get("role_id")) && secretId.equals(login.get("secret_id"))) {
        // Every matching login gets the same token, made when this object was built, unlike Vault,
        // which issues a new token for each login.
        reply(exchange, 200, Map.of("auth", Map.of("client_token", token, "lease_duration", 0, "renewable", false)));
      } else {
        reply(exchange, 400, Map.of("errors", List.of("invalid role or secret ID")));
      }
    } else if (!token.equals(exchange.getRequestHeaders().getFirst("X-Vault-Token"))) {
      reply(exchange, 403, Map.of("errors", List.of("permission denied")));
    } else if (path.equals("sys/mounts")) {
      Map<String, Object> list = new HashMap<>();
      mounts.keySet().forEach(name -> list.put(name + "/", Map.of("type", "kv", "options", Map.of("version", "2"))));
      reply(exchange, 200, Map.of("data", list));
    } else if (mount == null || mountAndSecret.length < 2) {
      reply(exchange, 404, Map.of("errors", List.of("no handler for route " + path)));
    } else if (exchange.getRequestMethod().equals("DELETE")) {
      // Removes the path with all its versions, unlike Vault KV v2, where DELETE on a data path
      // only marks the latest version deleted and keeps its metadata.
      mount.remove(mountAndSecret[1]);
      reply(exchange, 204, null);
    } else if (exchange.getRequestMethod().equals("GET")) {
      Map<String, Object> secret = mount.get(mountAndSecret[1]);
      reply(exchange, secret == null ? 404 : 200, secret == null ? Map.of("errors", List.of()) : Map.of("data", secret));
    } else {
      Map<String, Object> previous = mount.get(mountAndSecret[1]);
      // The version number counts on, but only the newest data is kept, unlike Vault, which keeps
      // earlier versions readable.
      int version = previous == null ? 1 : (Integer) ((Map<?, ?>) previous.get("metadata")).get("version") + 1;
      Map<String, Object> metadata = Map.of("created_time", Instant.now().toString(), "version", version);
      mount.put(mountAndSecret[1], Map.of("data", JSON.readValue(exchange.getRequestBody(), Map.class).get("data"),
          "metadata", metadata));
      reply(exchange, 200, Map.of("data", metadata));
    }
  }

  private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
    byte[] bytes = body == null ? new byte[0] : JSON.writeValueAsBytes(body);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
