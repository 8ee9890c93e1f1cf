// Stand-in for the maker's secret management library, which no registry serves.
package com.dorsadex.secretmanagement;

import com.dorsadex.secretmanagement.exception.SecretManagementException;

import java.util.Map;
import java.util.concurrent.Callable;

public final class SecretManagementService {

  private SecretManagementService() {
  }

  /** @return the storage that the context names: "local" (a folder) or "vault-kv2" */
  public static ISecretManagementService create(SecretManagementContext context) throws SecretManagementException {
    Map<String, Object> configuration = context.getClientConfigurations();
    if ("local".equals(context.getSecretStorageType())) {
      return new LocalSecretManagementService((String) configuration.get("wf.sms.local.file.path"));
    }
    if ("vault-kv2".equals(context.getSecretStorageType())) {
      return new VaultSecretManagementService(configuration);
    }
    throw new SecretManagementException("Unknown secret storage type: " + context.getSecretStorageType(), null);
  }

  /** Runs a storage call, turning its failure into a SecretManagementException with the cause's message. */
  static <T> T call(Callable<T> storageCall) throws SecretManagementException {
    try {
      return storageCall.call();
    } catch (Exception e) {
      throw new SecretManagementException(e.getMessage(), e);
    }
  }
}
