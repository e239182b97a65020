package info.allerel.player.models

/** The kind of a media file. */
enum class FileType {
    AUDIO,
    VIDEO,
    IMAGE,
    UNKNOWN;

    companion object {
        /** The API's name of a type ("audio"...); an unknown name throws. */
        fun from(value: String): FileType = valueOf(value.uppercase())
    }
}

/** Tells a file's type by the extension of its name or path. */
object FileTypeDetector {
    private val extensions = mapOf(
        FileType.AUDIO to setOf("mp3", "wav", "ogg", "flac", "aac", "m4a"),
        FileType.VIDEO to setOf("mp4", "mkv", "avi", "mov", "webm"),
        FileType.IMAGE to setOf("jpg", "jpeg", "png", "gif", "bmp", "webp"),
    )

    fun detect(name: String): FileType {
        val extension = name.substringAfterLast('/').substringAfterLast('.', "").lowercase()
        return extensions.entries.firstOrNull { extension in it.value }?.key ?: FileType.UNKNOWN
    }
}
