/*
 * Identifies a camera by a server id and an integer camera id, written as text "server:camera".
 * Instances come only from create or parse, and create puts "<unknown>" in place of a null server
 * id.
 */
package app.camera

class CameraId private constructor(
    val serverId: String,
    val cameraId: Int,
) {

    val serverIdValue: String
        get() = serverId

    val cameraIdValue: Int
        get() = cameraId

    /** val (serverId, cameraId) = CameraId.parse(...) */
    operator fun component1(): String = serverId

    operator fun component2(): Int = cameraId

    override fun toString(): String {
        return "$serverId:$cameraId"
    }

    companion object Factory {

        @JvmStatic
        fun format(serverId: String?, cameraId: Int): String = create(serverId, cameraId).toString()

        @JvmStatic
        fun parse(cameraId: String): CameraId {
            val split = cameraId.split(':')
            return if (split.size > 1) {
                CameraId(split[0], split[1].toInt())
            } else {
                CameraId(cameraId, 0)
            }
        }

        @JvmStatic
        fun create(serverId: String?, cameraId: Int): CameraId {
            return CameraId(serverId ?: "<unknown>", cameraId)
        }
    }
}
