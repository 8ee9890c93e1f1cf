/*
 * Carries one secret's alias, key, value and last update time, built by the secret service from
 * the storage library's record; all fields are final and set once in the constructor.
 */
package com.dorsadex.spa.jnative.worker.module.secret.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * DTO represents a secret.
 */
public class SecretDto implements Serializable {
  private final String alias;
  private final String key;
  private final String value;
  /**
   * Holds the Date object passed in, and the getter returns that same object.
   */
  private final Date lastUpdateDate;

  public SecretDto(String alias, String key, String value, Date lastUpdateDate) {
    this.alias = alias;
    this.key = key;
    this.value = value;
    this.lastUpdateDate = lastUpdateDate;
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

  public Date getLastUpdateDate() {
    return lastUpdateDate;
  }

  @Override
  public String toString() {
    // value is not shown, so it does not end up in logs
    return "SecretDto [alias=" + alias + ", lastUpdateDate=" + lastUpdateDate + "]";
  }
  
}
