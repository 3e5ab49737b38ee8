/*
 * Supplier picked by id for the lazily built serializers; id 5 gives the serializer of
 * TunnelState$Mode.
 */
package com.github.kr328.clash.remote;

import com.github.kr328.clash.core.model.TunnelState$Mode;

import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.EnumsKt;

public final class Remote$$ExternalSyntheticLambda0 implements Function0 {
    public final int f$0;

    public Remote$$ExternalSyntheticLambda0(int id) {
        this.f$0 = id;
    }

    public final Object invoke() {
        switch (this.f$0) {
            case 5:
                return EnumsKt.createSimpleEnumSerializer("com.github.kr328.clash.core.model.TunnelState.Mode", TunnelState$Mode.values());
            default:
                throw new IllegalArgumentException("no supplier " + this.f$0);
        }
    }
}
