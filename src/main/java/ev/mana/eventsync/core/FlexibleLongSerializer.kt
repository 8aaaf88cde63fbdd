package ev.mana.eventsync.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.long
import kotlinx.serialization.json.jsonPrimitive

/**
 * Long-Serializer, der beim JSON-Decoding beide Repräsentationen akzeptiert:
 * - Zahl — direkt als Long gelesen.
 * - `String` (parseable als Long) — parsen wir hier.
 *
 * Bei Garbage wird explizit gefailt statt einen Wert zu raten.
 */
internal object FlexibleLongSerializer : KSerializer<Long> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FlexibleLong", PrimitiveKind.LONG)

    override fun serialize(encoder: Encoder, value: Long) {
        encoder.encodeLong(value)
    }

    override fun deserialize(decoder: Decoder): Long {
        // Only JSON input may carry the value as a string; any other decoder must supply a plain
        // long.
        val json = decoder as? JsonDecoder ?: return decoder.decodeLong()
        // Throws if the element is an object or array rather than a primitive.
        val element = json.decodeJsonElement().jsonPrimitive
        return when {
            // "42" becomes 42L. A non-numeric or out-of-range string such as "4x" throws
            // NumberFormatException instead of yielding a value.
            element.isString -> element.content.toLong()
            else -> element.long
        }
    }
}
