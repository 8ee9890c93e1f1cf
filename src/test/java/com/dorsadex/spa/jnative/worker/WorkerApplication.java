/*
 * Starts the Spring Boot context with the given arguments, takes its SecretService bean, runs the
 * one operation that the non-option arguments name and prints what it returns, then closes the
 * context through the try-with-resources.
 */
package com.dorsadex.spa.jnative.worker;

import com.dorsadex.spa.jnative.worker.module.secret.SecretService;

import java.util.List;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/** Example worker: makes one call of {@link SecretService} from its arguments that aren't --options. */
@SpringBootApplication
public class WorkerApplication {

  public static void main(String[] args) {
    try (var context = SpringApplication.run(WorkerApplication.class, args)) {
      SecretService secretService = context.getBean(SecretService.class);
      List<String> call = context.getBean(ApplicationArguments.class).getNonOptionArgs();
      String alias = call.size() > 1 ? call.get(1) : null;
      // The key is the first word followed by the argument count, so each case also fixes its
      // arity and the call.get(2) and call.get(3) reads stay in range: "get db" gives "get2",
      // while "create db user" gives "create3" and no arguments give "0", and both of those reach
      // the usage text.
      switch (call.stream().findFirst().orElse("") + call.size()) {
        case "create4" -> System.out.println(secretService.createSecret(alias, call.get(2), call.get(3)));
        case "update4" -> System.out.println(secretService.updateSecret(alias, call.get(2), call.get(3)));
        case "reset2" -> System.out.println(secretService.resetSecret(alias));
        case "delete2" -> System.out.println(secretService.deleteSecret(alias));
        case "get2" -> System.out.println(secretService.getSecret(alias)
            .map(secret -> secret.getKey() + "=" + secret.getValue() + " last updated " + secret.getLastUpdateDate())
            .orElse("No secret under alias " + alias));
        default -> System.out.println(
            "Usage: create ALIAS KEY VALUE | update ALIAS KEY VALUE | reset ALIAS | delete ALIAS | get ALIAS");
      }
    }
  }
}
