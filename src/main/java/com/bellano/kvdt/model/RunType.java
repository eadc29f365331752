/*
 * Three run modes, SINGLE, MULTI and ALL, with no behaviour attached.
 */
package com.bellano.kvdt.model;

public enum RunType {
  SINGLE,
  MULTI,
  ALL
}
