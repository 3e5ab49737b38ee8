/*
 * Serializer of TunnelState: one element, "mode", encoded with the Mode enum's serializer.
 */
package com.github.kr328.clash.core.model;

import com.github.kr328.clash.remote.Remote$$ExternalSyntheticLambda0;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class TunnelState$$serializer implements GeneratedSerializer<TunnelState> {
    /**
     * The single shared instance, which the descriptor also names as its owner.
     */
    public static final TunnelState$$serializer INSTANCE = new TunnelState$$serializer();
    public static final PluginGeneratedSerialDescriptor descriptor;
    /**
     * Looked up once at class load and reused as element 0's serializer by childSerializers,
     * serialize and deserialize.
     */
    private static final KSerializer<TunnelState$Mode> mode =
            (KSerializer<TunnelState$Mode>) new Remote$$ExternalSyntheticLambda0(5).invoke();

    static {
        // One element, in a descriptor named after TunnelState's full class name.
        descriptor = new PluginGeneratedSerialDescriptor("com.github.kr328.clash.core.model.TunnelState", INSTANCE, 1);
        // false marks the element as not optional.
        descriptor.addElement("mode", false);
    }

    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    public KSerializer<?>[] childSerializers() {
        return new KSerializer[]{mode};
    }

    public KSerializer<?>[] typeParametersSerializers() {
        return new KSerializer[0];
    }

    public void serialize(Encoder encoder, TunnelState value) {
        CompositeEncoder out = encoder.beginStructure(descriptor);
        // Writes the single element at index 0 between beginStructure and endStructure.
        out.encodeSerializableElement(descriptor, 0, mode, value.mode);
        out.endStructure(descriptor);
    }

    public TunnelState deserialize(Decoder decoder) {
        CompositeDecoder in = decoder.beginStructure(descriptor);
        int seen = 0;
        TunnelState$Mode value = null;
        // Reads element indices until DECODE_DONE; any index other than 0 is rejected with
        // UnknownFieldException.
        for (int index; (index = in.decodeElementIndex(descriptor)) != CompositeDecoder.DECODE_DONE; ) {
            if (index != 0) throw new UnknownFieldException(index);
            // The previous value is passed in, which is null on the first read.
            value = in.decodeSerializableElement(descriptor, 0, mode, value);
            // Bit 0 records that mode arrived: reading one element gives seen 1 and its value,
            // while reading none gives seen 0 and null, and both are passed to the constructor.
            seen |= 1;
        }
        in.endStructure(descriptor);
        return new TunnelState(seen, value);
    }
}
