/*
 * Tests SecretService by starting WorkerApplication's context through ApplicationContextRunner,
 * with the mount set to "safe" and the local file path set to a per-test temporary folder. Local
 * tests first create the "safe" sub-folder, which startup requires. The mock and missing-safe
 * tests start without it. The Vault test adds VaultStandIn's address and AppRole ids, and it
 * expects a refused login to stop startup.
 */
package com.dorsadex.spa.jnative.worker.module.secret;

import static org.assertj.core.api.Assertions.assertThat;

import com.dorsadex.spa.jnative.worker.WorkerApplication;
import com.dorsadex.spa.jnative.worker.module.secret.impl.StubSecretService;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import vault.VaultStandIn;

class SecretServiceTest {
  @TempDir
  Path folder;

  private ApplicationContextRunner worker;

  @BeforeEach
  void prepareWorker() {
    // Rebuilt before each test. ApplicationContextRunner is immutable, so the withPropertyValues
    // calls that tests add give new runners and leave this one as set here.
    worker = new ApplicationContextRunner().withUserConfiguration(WorkerApplication.class)
        .withPropertyValues("wf.sms.vault.client.path.mount=safe", "wf.sms.local.file.path=" + folder);
  }

  private void withLocalSecretService(Consumer<SecretService> job) throws Exception {
    // Must run before the context starts, since startup fails while the safe folder is missing.
    // createDirectory throws if the folder already exists, which each test's fresh temporary
    // folder rules out.
    Files.createDirectory(folder.resolve("safe"));
    // run closes the context once the job returns, and an assertion that fails inside the job
    // fails the test.
    worker.run(context -> job.accept(context.getBean(SecretService.class)));
  }

  @Test
  void createsThenGetsASecretAndRefusesAnAliasThatExists() throws Exception {
    withLocalSecretService(secrets -> {
      assertThat(secrets.createSecret("db", "user", "s3cret")).isTrue();
      assertThat(secrets.getSecret("db").orElseThrow()).extracting("alias", "key", "value")
          .containsExactly("db", "user", "s3cret");
      assertThat(secrets.getSecret("db").orElseThrow().getLastUpdateDate()).isCloseTo(new Date(), 60_000);
      assertThat(secrets.createSecret("db", "user", "other")).isFalse();
    });
  }

  @Test
  void updatesOnlyASecretThatExists() throws Exception {
    withLocalSecretService(secrets -> {
      assertThat(secrets.updateSecret("db", "user", "new")).isFalse();
      secrets.createSecret("db", "user", "s3cret");
      // An update may change the key as well as the value, here from "user" to "admin".
      assertThat(secrets.updateSecret("db", "admin", "new")).isTrue();
      assertThat(secrets.getSecret("db").orElseThrow()).extracting("key", "value").containsExactly("admin", "new");
    });
  }

  @Test
  void resetsOnlyASecretThatExistsToANewRandomValue() throws Exception {
    withLocalSecretService(secrets -> {
      assertThat(secrets.resetSecret("db")).isFalse();
      secrets.createSecret("db", "user", "s3cret");
      assertThat(secrets.resetSecret("db")).isTrue();
      var secret = secrets.getSecret("db").orElseThrow();
      assertThat(secret.getKey()).isEqualTo("user");
      assertThat(secret.getValue()).matches("[A-Za-z0-9]{20}").isNotEqualTo("s3cret");
    });
  }

  @Test
  void deletesASecretOnce() throws Exception {
    withLocalSecretService(secrets -> {
      secrets.createSecret("db", "user", "s3cret");
      assertThat(secrets.deleteSecret("db")).isTrue();
      assertThat(secrets.getSecret("db")).isEmpty();
      assertThat(secrets.deleteSecret("db")).isFalse();
    });
  }

  @Test
  void mockModeGivesTheStubAnswers() {
    // No safe folder is created here, yet the bean must still be reachable, so mock mode is
    // expected to start without checking the safe.
    worker.withPropertyValues("jnw-module-service-mock-enabled=true").run(context -> {
      SecretService secrets = context.getBean(SecretService.class);
      assertThat(secrets).isInstanceOf(StubSecretService.class);
      assertThat(secrets.createSecret("db", "user", "s3cret")).isFalse();
      assertThat(secrets.getSecret("db")).isEmpty();
    });
  }

  @Test
  void aSafeThatDoesNotExistStopsTheContext() {
    // Without withLocalSecretService the folder has no "safe" sub-folder, so the context is
    // expected not to start.
    worker.run(context ->
        assertThat(context.getStartupFailure()).rootCause().isInstanceOf(IllegalStateException.class)
            .hasMessageContaining("provided safe [safe] isn't existed"));
  }

  @Test
  void keepsSecretsInVaultAndStopsOnARefusedLogin() throws Exception {
    // Port 0 lets the system pick a free port, which is read back from the server address on the
    // next line. These role and secret ids are the only login VaultStandIn accepts.
    HttpServer vault = VaultStandIn.start(0, "worker-role", "worker-secret", List.of("safe"));
    ApplicationContextRunner vaultWorker = worker.withPropertyValues("wf.sms.vault.auth.approle.roleid=worker-role",
        "wf.sms.vault.uri=http://127.0.0.1:" + vault.getAddress().getPort());
    try {
      vaultWorker.withPropertyValues("wf.sms.vault.auth.approle.secretid=worker-secret").run(context -> {
        SecretService secrets = context.getBean(SecretService.class);
        assertThat(secrets.createSecret("db", "user", "s3cret")).isTrue();
        assertThat(secrets.getSecret("db").orElseThrow()).extracting("key", "value").containsExactly("user", "s3cret");
        assertThat(secrets.getSecret("db").orElseThrow().getLastUpdateDate()).isCloseTo(new Date(), 60_000);
        assertThat(secrets.updateSecret("db", "user", "new")).isTrue();
        assertThat(secrets.getSecret("db").orElseThrow().getValue()).isEqualTo("new");
        assertThat(secrets.deleteSecret("db")).isTrue();
        assertThat(secrets.getSecret("db")).isEmpty();
      });
      // VaultStandIn answers this login with 400, and the failure is expected at startup, so the
      // login happens while the context is built.
      vaultWorker.withPropertyValues("wf.sms.vault.auth.approle.secretid=wrong").run(context ->
          assertThat(context.getStartupFailure()).rootCause().isInstanceOf(IllegalStateException.class)
              .hasMessageStartingWith("Secret service can't be initialized"));
    } finally {
      // In finally so the server stops even when an assertion fails; 0 means it does not wait for
      // open exchanges.
      vault.stop(0);
    }
  }
}
