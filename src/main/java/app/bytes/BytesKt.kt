/*
 * Decodes big-endian numbers, single bytes and UTF-8 text from a byte array at given offsets.
 */
package app.bytes

internal fun ByteArray.readShort(offset: Int): Short {
  // Infix and/shl apply left to right, so bytes 0x12, 0x34 give 0x1234, and 0xFF, 0xFF gives -1 as
  // a Short.
  val value = ((this[offset].toInt() and 0xFF shl 8) or (this[offset + 1].toInt() and 0xFF))
  return value.toShort()
}

internal fun ByteArray.readInt(offset: Int): Int =
  ((this[offset].toInt() and 0xFF shl 24)
      or (this[offset + 1].toInt() and 0xFF shl 16)
      or (this[offset + 2].toInt() and 0xFF shl 8)
      or (this[offset + 3].toInt() and 0xFF))

internal fun ByteArray.readString(
  offset: Int,
  length: Int,
): String = copyOfRange(offset, offset + length).toString(Charsets.UTF_8)

internal fun ByteArray.readByte(offset: Int): Byte = this[offset]
