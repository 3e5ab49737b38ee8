/*
 * Stand-in for the proxy core's native bridge (a native engine that can't be had here). It does
 * the core's work in plain Kotlin for the members the app calls.
 */
package com.github.kr328.clash.core.bridge

object Bridge {
    private const val AGE_HRP = "age-secret-key-"
    private const val CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l"

    /** True when every non-blank line is an age X25519 secret key: Bech32, upper case, 32 bytes. */
    fun nativeVeritySecretKeys(keys: String): Boolean =
        keys.lines().map { it.trim() }.filter { it.isNotEmpty() }.let { lines ->
            lines.isNotEmpty() && lines.all(::isAgeSecretKey)
        }

    private fun isAgeSecretKey(key: String): Boolean {
        if (key != key.uppercase()) return false
        val lower = key.lowercase()
        val separator = lower.lastIndexOf('1')
        if (separator < 0 || lower.substring(0, separator) != AGE_HRP) return false
        val data = lower.substring(separator + 1).map { CHARSET.indexOf(it) }
        // 32 bytes are 52 five-bit groups, then six for the checksum.
        if (data.size != 58 || data.any { it < 0 }) return false
        val values = AGE_HRP.map { it.code shr 5 } + 0 + AGE_HRP.map { it.code and 31 } + data
        return polymod(values) == 1
    }

    private fun polymod(values: List<Int>): Int {
        val generator = intArrayOf(0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3)
        var checksum = 1
        for (value in values) {
            val top = checksum ushr 25
            checksum = (checksum and 0x1ffffff) shl 5 xor value
            for (i in 0 until 5) if ((top shr i) and 1 == 1) checksum = checksum xor generator[i]
        }
        return checksum
    }
}
