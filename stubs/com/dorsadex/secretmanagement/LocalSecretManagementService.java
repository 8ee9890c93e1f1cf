// Stand-in for the maker's secret management library, which no registry serves:
// its "local" storage. A safe is a sub-folder of the folder, a secret is one file in it holding its key and value.
package com.dorsadex.secretmanagement;

import static com.dorsadex.secretmanagement.SecretManagementService.call;

import com.dorsadex.secretmanagement.client.model.Secret;
import com.dorsadex.secretmanagement.exception.SecretManagementException;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Properties;

class LocalSecretManagementService implements ISecretManagementService {
  private final Path folder;

  LocalSecretManagementService(String folderPath) {
    this.folder = Path.of(folderPath);
  }

  @Override
  public boolean isSafeExist(String safe) {
    return Files.isDirectory(folder.resolve(safe));
  }

  @Override
  public Secret readSecret(String safe, String alias) throws SecretManagementException {
    Path file = folder.resolve(safe).resolve(alias);
    if (!Files.isRegularFile(file)) {
      return null;
    }
    return call(() -> {
      Properties properties = new Properties();
      try (Reader reader = Files.newBufferedReader(file)) {
        properties.load(reader);
      }
      return new Secret(alias, properties.getProperty("key"), properties.getProperty("value"),
          LocalDateTime.ofInstant(Files.getLastModifiedTime(file).toInstant(), ZoneOffset.UTC));
    });
  }

  @Override
  public boolean addSecret(String safe, Secret secret) throws SecretManagementException {
    return call(() -> {
      Properties properties = new Properties();
      properties.setProperty("key", secret.getKey());
      properties.setProperty("value", secret.getValue());
      try (Writer writer = Files.newBufferedWriter(folder.resolve(safe).resolve(secret.getAlias()))) {
        properties.store(writer, null);
      }
      return true;
    });
  }

  @Override
  public boolean deleteSecret(String safe, String alias) throws SecretManagementException {
    return call(() -> Files.deleteIfExists(folder.resolve(safe).resolve(alias)));
  }
}
