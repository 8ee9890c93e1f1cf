// Stand-in for the maker's secret management library, which no registry serves:
// its "vault-kv2" storage, through Spring Vault. Each safe is a KV version 2 engine mounted under its name, logged
// in to with AppRole; a secret's data is its one entry key -> value.
package com.dorsadex.secretmanagement;

import static com.dorsadex.secretmanagement.SecretManagementService.call;

import com.dorsadex.secretmanagement.client.model.Secret;
import com.dorsadex.secretmanagement.exception.SecretManagementException;

import java.net.URI;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Map;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.vault.authentication.AppRoleAuthentication;
import org.springframework.vault.authentication.AppRoleAuthenticationOptions;
import org.springframework.vault.authentication.AppRoleAuthenticationOptions.RoleId;
import org.springframework.vault.authentication.AppRoleAuthenticationOptions.SecretId;
import org.springframework.vault.authentication.SimpleSessionManager;
import org.springframework.vault.client.VaultClients;
import org.springframework.vault.client.VaultEndpoint;
import org.springframework.vault.core.VaultTemplate;
import org.springframework.vault.support.Versioned;

class VaultSecretManagementService implements ISecretManagementService {
  private final VaultTemplate vaultTemplate;

  VaultSecretManagementService(Map<String, Object> configuration) {
    VaultEndpoint endpoint = VaultEndpoint.from(URI.create((String) configuration.get("wf.sms.vault.uri")));
    SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
    requestFactory.setConnectTimeout((Integer) configuration.get("wf.sms.vault.timeout.connection.milliseconds"));
    requestFactory.setReadTimeout((Integer) configuration.get("wf.sms.vault.timeout.read.milliseconds"));
    AppRoleAuthenticationOptions options = AppRoleAuthenticationOptions.builder()
        .roleId(RoleId.provided((String) configuration.get("wf.sms.vault.auth.approle.roleid")))
        .secretId(SecretId.provided((String) configuration.get("wf.sms.vault.auth.approle.secretid"))).build();
    AppRoleAuthentication authentication =
        new AppRoleAuthentication(options, VaultClients.createRestTemplate(endpoint, requestFactory));
    this.vaultTemplate = new VaultTemplate(endpoint, requestFactory, new SimpleSessionManager(authentication));
  }

  @Override
  public boolean isSafeExist(String safe) throws SecretManagementException {
    return call(() -> vaultTemplate.opsForSys().getMounts().containsKey(safe + "/"));
  }

  @Override
  public Secret readSecret(String safe, String alias) throws SecretManagementException {
    Versioned<Map<String, Object>> version = call(() -> vaultTemplate.opsForVersionedKeyValue(safe).get(alias));
    if (version == null || !version.hasData()) {
      return null;
    }
    Map.Entry<String, Object> entry = version.getRequiredData().entrySet().iterator().next();
    return new Secret(alias, entry.getKey(), String.valueOf(entry.getValue()),
        LocalDateTime.ofInstant(version.getMetadata().getCreatedAt(), ZoneOffset.UTC));
  }

  @Override
  public boolean addSecret(String safe, Secret secret) throws SecretManagementException {
    return call(() -> vaultTemplate.opsForVersionedKeyValue(safe)
        .put(secret.getAlias(), Map.of(secret.getKey(), secret.getValue())) != null);
  }

  @Override
  public boolean deleteSecret(String safe, String alias) throws SecretManagementException {
    if (readSecret(safe, alias) == null) {
      return false;
    }
    return call(() -> {
      vaultTemplate.opsForVersionedKeyValue(safe).delete(alias);
      return true;
    });
  }
}
