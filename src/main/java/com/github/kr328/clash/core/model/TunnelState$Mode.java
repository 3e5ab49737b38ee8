/*
 * Lists the four modes a TunnelState can hold; TunnelState compares them by identity, so each
 * constant is one shared instance.
 */
package com.github.kr328.clash.core.model;

import com.github.kr328.clash.remote.Remote$$ExternalSyntheticLambda0;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public enum TunnelState$Mode {
    Direct,
    Global,
    Rule,
    Script;

    static {
        LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new Remote$$ExternalSyntheticLambda0(5));
    }
}
