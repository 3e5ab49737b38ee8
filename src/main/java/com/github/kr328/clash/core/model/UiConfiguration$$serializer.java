/*
 * Serializer of UiConfiguration, which holds no elements.
 */
package com.github.kr328.clash.core.model;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class UiConfiguration$$serializer implements GeneratedSerializer<UiConfiguration> {
    public static final UiConfiguration$$serializer INSTANCE = new UiConfiguration$$serializer();
    /**
     * Zero elements, so the descriptor describes an empty structure.
     */
    public static final PluginGeneratedSerialDescriptor descriptor =
            new PluginGeneratedSerialDescriptor("com.github.kr328.clash.core.model.UiConfiguration", INSTANCE, 0);

    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    public KSerializer<?>[] childSerializers() {
        // No children, so this returns an empty array, as typeParametersSerializers does.
        return new KSerializer[0];
    }

    public KSerializer<?>[] typeParametersSerializers() {
        return new KSerializer[0];
    }

    public void serialize(Encoder encoder, UiConfiguration value) {
        // Only opens and closes the structure; no element is written.
        encoder.beginStructure(descriptor).endStructure(descriptor);
    }

    public UiConfiguration deserialize(Decoder decoder) {
        CompositeDecoder in = decoder.beginStructure(descriptor);
        // Drains element indices until DECODE_DONE and ignores any it gets, since there is nothing
        // to read; with ParcelDecoder, zero elements make the first call return DECODE_DONE.
        while (in.decodeElementIndex(descriptor) != CompositeDecoder.DECODE_DONE) {
        }
        in.endStructure(descriptor);
        // Returns a new instance on every call, built without any decoded data.
        return new UiConfiguration();
    }
}
