/*
 * Stand-in for the remote-logging client's level (see com.a.a.f).
 */
package com.a.a.a_2;

public enum h {
    DEBUG,
    ERROR,
    WARNING,
    INFO
}
