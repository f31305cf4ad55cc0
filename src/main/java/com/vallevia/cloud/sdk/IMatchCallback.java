/*
 * Receives a match result code (0 matched, 1 network error, 2 not matched, 3 channel error) and,
 * on a match, identifier and metadata.
 */
package com.vallevia.cloud.sdk;

public interface IMatchCallback {
  public void matchCallback(int result, String identifier, String metadata);
}
