/*
 * Stand-in for the proxy core's native bridge (a native engine that can't be had here). It does
 * the core's work in plain Kotlin for the members the app calls: it loads a Clash config.yaml,
 * keeps its groups, selections and tunnel mode, tests delays by TCP connect, and counts traffic
 * through a small relay (HTTP CONNECT and plain HTTP) on the config's mixed-port on 127.0.0.1.
 * The relay connects to the destination itself; it does not chain through the proxies.
 */
package com.github.kr328.clash.core.bridge

import org.yaml.snakeyaml.Yaml
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

object Bridge {
    class NativeProxy(val name: String, val type: String, val server: String, val port: Int)
    class NativeGroup(val name: String, val type: String, val proxies: List<String>, @Volatile var now: String)

    private const val TIMEOUT_MS = 3000
    private const val FAILED = 65535

    @Volatile private var proxies: Map<String, NativeProxy> = emptyMap()
    @Volatile private var groups: Map<String, NativeGroup> = emptyMap()
    @Volatile var mode: String = "rule"
        private set
    private var mixedPort = 0
    private val delays = ConcurrentHashMap<String, Int>()
    private val upload = AtomicLong()
    private val download = AtomicLong()
    private var relay: ServerSocket? = null

    /** Loads a config.yaml: its proxies, proxy groups, mode and mixed-port. */
    @Synchronized
    fun nativeLoad(config: File) {
        @Suppress("UNCHECKED_CAST")
        val root = config.inputStream().use { Yaml().load<Any?>(it) } as? Map<String, Any?>
            ?: throw IllegalArgumentException("${config.name} is not a YAML map")
        val loaded = (root["proxies"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map {
            NativeProxy(it["name"].toString(), it["type"].toString(), it["server"].toString(), (it["port"] as? Number)?.toInt() ?: 0)
        }
        proxies = loaded.associateBy { it.name }
        groups = (root["proxy-groups"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map { group ->
            val members = (group["proxies"] as? List<*>).orEmpty().map { it.toString() }
            NativeGroup(group["name"].toString(), group["type"].toString(), members, members.firstOrNull().orEmpty())
        }.associateBy { it.name }
        mode = root["mode"]?.toString()?.lowercase() ?: "rule"
        mixedPort = (root["mixed-port"] as? Number)?.toInt() ?: (root["port"] as? Number)?.toInt() ?: 0
        delays.clear()
    }

    /** Starts the relay on the loaded config's mixed-port. */
    @Synchronized
    fun nativeStart() {
        nativeStop()
        upload.set(0)
        download.set(0)
        val server = ServerSocket(mixedPort, 50, InetAddress.getLoopbackAddress())
        relay = server
        thread(isDaemon = true, name = "relay") {
            while (!server.isClosed) {
                val client = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { runCatching { client.use { serve(it) } } }
            }
        }
    }

    @Synchronized
    fun nativeStop() {
        relay?.close()
        relay = null
    }

    fun nativeQueryGroupNames(excludeNotSelectable: Boolean): List<String> =
        groups.values.filter { !excludeNotSelectable || it.type == "select" }.map { it.name }

    fun nativeQueryGroup(name: String): NativeGroup? = groups[name]

    fun nativeQueryProxy(name: String): NativeProxy? = proxies[name]

    /** The last delay test's result in ms: 0 when untested, 65535 when it failed. */
    fun nativeQueryDelay(name: String): Int = delays[name] ?: 0

    fun nativePatchSelector(group: String, name: String): Boolean {
        val target = groups[group]?.takeIf { it.type == "select" && name in it.proxies } ?: return false
        target.now = name
        return true
    }

    fun nativePatchMode(mode: String) {
        this.mode = mode.lowercase()
    }

    /** Tests each proxy of the group by a TCP connect to its server and port. */
    fun nativeHealthCheck(group: String) {
        val members = groups[group]?.proxies.orEmpty().mapNotNull { proxies[it] }
        members.map { proxy ->
            thread(isDaemon = true) {
                val start = System.nanoTime()
                delays[proxy.name] = runCatching {
                    Socket().use { it.connect(InetSocketAddress(proxy.server, proxy.port), TIMEOUT_MS) }
                    ((System.nanoTime() - start) / 1_000_000).toInt().coerceIn(1, FAILED - 1)
                }.getOrDefault(FAILED)
            }
        }.forEach { it.join() }
    }

    /** Upload in the high 32 bits, download in the low; each half a 30-bit value and a 2-bit scale in steps of 1024. */
    fun nativeQueryTrafficTotal(): Long = (pack(upload.get()) shl 32) or pack(download.get())

    private fun pack(bytes: Long): Long {
        var value = bytes
        var scale = 0L
        while (value > 0x3fffffffL && scale < 3) {
            value = value shr 10
            scale++
        }
        return (scale shl 30) or value.coerceAtMost(0x3fffffffL)
    }

    private fun serve(client: Socket) {
        val input = client.getInputStream()
        val head = readHead(input) ?: return
        val lines = head.split("\r\n")
        val (method, target) = lines[0].split(" ").let { it[0] to it[1] }
        if (method == "CONNECT") {
            val (host, port) = target.substringBeforeLast(':') to target.substringAfterLast(':').toInt()
            Socket(host, port).use { remote ->
                client.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".toByteArray())
                pipe(input, client.getOutputStream(), remote)
            }
            return
        }
        val url = java.net.URI(target)
        val port = if (url.port > 0) url.port else 80
        Socket(url.host, port).use { remote ->
            val path = (url.rawPath.ifEmpty { "/" }) + (url.rawQuery?.let { "?$it" } ?: "")
            val headers = lines.drop(1).filter { it.isNotEmpty() && !it.startsWith("Proxy-", true) && !it.startsWith("Connection:", true) }
            val request = "$method $path HTTP/1.1\r\n" + headers.joinToString("") { "$it\r\n" } + "Connection: close\r\n\r\n"
            remote.getOutputStream().write(request.toByteArray())
            upload.addAndGet(request.length.toLong())
            pipe(input, client.getOutputStream(), remote)
        }
    }

    /** Copies both ways until the remote side closes, counting the bytes. */
    private fun pipe(clientIn: InputStream, clientOut: OutputStream, remote: Socket) {
        val up = thread(isDaemon = true) { runCatching { copy(clientIn, remote.getOutputStream(), upload) } }
        runCatching { copy(remote.getInputStream(), clientOut, download) }
        remote.close()
        up.join(TIMEOUT_MS.toLong())
    }

    private fun copy(from: InputStream, to: OutputStream, counter: AtomicLong) {
        val buffer = ByteArray(8192)
        while (true) {
            val n = from.read(buffer)
            if (n < 0) break
            to.write(buffer, 0, n)
            to.flush()
            counter.addAndGet(n.toLong())
        }
    }

    private fun readHead(input: InputStream): String? {
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) {
            val c = input.read()
            if (c < 0) return null
            head.append(c.toChar())
        }
        return head.toString().trimEnd()
    }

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
