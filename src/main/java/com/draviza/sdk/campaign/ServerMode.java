/*
 * The reply's string must match a constant exactly, case included; "testing" is refused with
 * IllegalArgumentException.
 */
package com.draviza.sdk.campaign;

/**
 * The "mode" of a session reply.
 */
public enum ServerMode {
    Testing,
    Production
}
