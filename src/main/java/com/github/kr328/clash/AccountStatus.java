/*
 * Enumerates the five states an account can be in, from Approved to Unknown.
 */
package com.github.kr328.clash;

public enum AccountStatus {
    Approved,
    Pending,
    Rejected,
    Invalid,
    Unknown
}
