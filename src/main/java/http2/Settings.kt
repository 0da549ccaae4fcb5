/*
 * Stores HTTP/2 connection settings in a ten-slot array indexed by setting id. An Int bitmask
 * records which ids have been assigned. Readers check an id's bit before they use its slot and
 * fall back to a fixed default when the bit is clear. merge copies only the assigned entries of
 * another instance into this one.
 */
package http2

/**
 * HTTP/2 连接的设置项，按 id 保存对应的值。
 */
class Settings {
    /**
     * Bit n is 1 once id n has been assigned. For example, setting ids 4 and 7 gives 0b10010000
     * (144), and size() then returns 2.
     */
    private var presence: Int = 0
    private val values: IntArray = IntArray(10)

    /**
     * stream 的最大帧大小，未设置时返回 [defaultValue]。
     */
    fun getMaxFrameSize(defaultValue: Int): Int {
        return if (presence and (1 shl MAX_FRAME_SIZE) != 0) values[MAX_FRAME_SIZE] else defaultValue
    }

    /** 请求头信息表的最大值，未设置时为 -1 */
    val headerTableSize: Int
        get() {
            return if (presence and (1 shl HEADER_TABLE_SIZE) != 0) values[HEADER_TABLE_SIZE]
            else -1
        }
    /**
     * stream 的初始窗口大小，以字节为单位，未设置时为 65535。
     */
    val initialWindowSize: Int
        get() {
            return if (presence and (1 shl INITIAL_WINDOW_SIZE) != 0) values[INITIAL_WINDOW_SIZE] else 65535
        }

    /**
     * 最大并发 stream 的数量，未设置时为 Int.MAX_VALUE。
     */
    val maxConcurrentStreams: Int
        get() {
            return if (presence and (1 shl MAX_CONCURRENT_STREAMS) != 0)
                values[MAX_CONCURRENT_STREAMS] else Int.MAX_VALUE
        }
    /**
     * Ids outside 0..9 are ignored, but this is still returned so that chained calls keep working.
     * Assigning the same id again overwrites the earlier value.
     */
    operator fun set(id: Int, value: Int): Settings {
        if (id >= 0 && id < values.size) {
            presence = presence or (1 shl id)
            values[id] = value
        }

        return this
    }

    fun isSet(id: Int): Boolean {
        val bit = 1 shl id
        return presence and bit != 0
    }

    /**
     * Reads the slot without checking presence, so an unset id in range returns 0. Call isSet
     * first to tell the two cases apart.
     */
    operator fun get(id: Int): Int {
        return values[id]
    }

    /** 已设置的项数 */
    fun size(): Int {
        return Integer.bitCount(presence)
    }

    /**
     * Copies only the entries set in other. Entries set only here stay untouched, and ids set in
     * both take other's value.
     */
    fun merge(other: Settings) {
        for (i in 0 until other.values.size) {
            if (other.isSet(i)) set(i, other[i])
        }
    }

    companion object {
        val HEADER_TABLE_SIZE: Int = 1
        val MAX_CONCURRENT_STREAMS: Int = 4
        val INITIAL_WINDOW_SIZE: Int = 7
        val MAX_FRAME_SIZE: Int = 5
    }
}
