// Stand-in for the maker's secret management library, which no registry serves.
package com.dorsadex.secretmanagement.client.model;

import java.time.LocalDateTime;

public class Secret {
  private final String alias;
  private final String key;
  private final String value;
  private final LocalDateTime lastUpdated;

  public Secret(String alias, String key, String value) {
    this(alias, key, value, null);
  }

  public Secret(String alias, String key, String value, LocalDateTime lastUpdated) {
    this.alias = alias;
    this.key = key;
    this.value = value;
    this.lastUpdated = lastUpdated;
  }

  public String getAlias() {
    return alias;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public LocalDateTime getLastUpdated() {
    return lastUpdated;
  }
}
