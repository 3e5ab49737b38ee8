/*
 * An encoder and decoder that write a serializable value straight into an Android Parcel and read
 * it back, with no field names or type tags. The reading side must therefore use the same
 * serializer and read in exactly the order written. The decoder reads sequentially and starts a
 * fresh ParcelDecoder over the same parcel for each nested structure.
 */
package com.github.kr328.clash.core.model

import android.os.Parcel
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

/**
 * Writes a serializable value into a Parcel in element order: primitives as themselves, enums by
 * ordinal, nullable values behind a presence flag and collections behind their size.
 */
class ParcelEncoder(private val parcel: Parcel) : AbstractEncoder() {
    /**
     * No contextual or polymorphic serializers are registered.
     */
    override val serializersModule: SerializersModule = EmptySerializersModule()

    /**
     * Booleans, shorts and chars all travel as ints, and the decoder narrows them back.
     */
    override fun encodeBoolean(value: Boolean) = parcel.writeInt(if (value) 1 else 0)
    override fun encodeByte(value: Byte) = parcel.writeByte(value)
    override fun encodeShort(value: Short) = parcel.writeInt(value.toInt())
    override fun encodeInt(value: Int) = parcel.writeInt(value)
    override fun encodeLong(value: Long) = parcel.writeLong(value)
    override fun encodeFloat(value: Float) = parcel.writeFloat(value)
    override fun encodeDouble(value: Double) = parcel.writeDouble(value)
    override fun encodeChar(value: Char) = parcel.writeInt(value.code)
    override fun encodeString(value: String) = parcel.writeString(value)
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) = parcel.writeInt(index)
    /**
     * Example: a nullable String "ab" writes the int 1 and then the string, while null writes the
     * int 0 and nothing else.
     */
    override fun encodeNull() = parcel.writeInt(0)
    override fun encodeNotNullMark() = parcel.writeInt(1)
    /**
     * A list of three ints becomes 3 followed by the three ints; the decoder reads that size
     * first.
     */
    override fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int) =
        super.beginCollection(descriptor, collectionSize).also { parcel.writeInt(collectionSize) }
}

/** Reads back what ParcelEncoder wrote, element by element in the same order. */
class ParcelDecoder(private val parcel: Parcel) : AbstractDecoder() {
    override val serializersModule: SerializersModule = EmptySerializersModule()
    /**
     * The counter belongs to one structure, which is why beginStructure hands back a new decoder.
     */
    private var index = 0

    override fun decodeSequentially() = true
    /**
     * Counts 0, 1, and so on up to elementsCount, then returns DECODE_DONE; a type with zero
     * elements is done at once.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor) =
        if (index < descriptor.elementsCount) index++ else CompositeDecoder.DECODE_DONE
    override fun beginStructure(descriptor: SerialDescriptor) = ParcelDecoder(parcel)
    override fun decodeCollectionSize(descriptor: SerialDescriptor) = parcel.readInt()
    /**
     * Any non-zero int reads as true.
     */
    override fun decodeBoolean() = parcel.readInt() != 0
    override fun decodeByte() = parcel.readByte()
    override fun decodeShort() = parcel.readInt().toShort()
    override fun decodeInt() = parcel.readInt()
    override fun decodeLong() = parcel.readLong()
    override fun decodeFloat() = parcel.readFloat()
    override fun decodeDouble() = parcel.readDouble()
    override fun decodeChar() = parcel.readInt().toChar()
    override fun decodeString() = parcel.readString()!!
    override fun decodeEnum(enumDescriptor: SerialDescriptor) = parcel.readInt()
    override fun decodeNotNullMark() = parcel.readInt() != 0
}
