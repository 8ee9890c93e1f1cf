// Stand-in for the maker's secret management library, which no registry serves.
package com.dorsadex.secretmanagement;

import java.util.Map;

public class SecretManagementContext {
  private final String secretStorageType;
  private final Map<String, Object> clientConfigurations;

  private SecretManagementContext(String secretStorageType, Map<String, Object> clientConfigurations) {
    this.secretStorageType = secretStorageType;
    this.clientConfigurations = clientConfigurations;
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getSecretStorageType() {
    return secretStorageType;
  }

  public Map<String, Object> getClientConfigurations() {
    return clientConfigurations;
  }

  public static class Builder {
    private String secretStorageType;
    private Map<String, Object> clientConfigurations = Map.of();

    public Builder secretStorageType(String secretStorageType) {
      this.secretStorageType = secretStorageType;
      return this;
    }

    public Builder clientConfigurations(Map<String, Object> clientConfigurations) {
      this.clientConfigurations = clientConfigurations;
      return this;
    }

    public SecretManagementContext build() {
      return new SecretManagementContext(secretStorageType, clientConfigurations);
    }
  }
}
