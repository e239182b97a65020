package info.allerel.player.domain.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.ConcurrentHashMap

/** The file a photo was saved to, and whether the user uploaded it. */
data class PhotoMedia(val localPath: String, val uploadedByUser: Boolean)

/** What is known of one photo now. */
class PhotoModel(private val media: PhotoMedia) {
    fun media() = media
}

/** One photo's model as it changes. */
class PhotoSource(private val model: StateFlow<PhotoModel>) {
    fun modelFlow() = model
}

/** One photo of the repository. */
class PhotoDetails(private val source: PhotoSource) {
    fun flowSource() = source
}

/**
 * The stored photos, the image tracks the program keeps, by their code, each with its file. A code
 * not stored yet has no file; storing it later reaches whoever watches that code.
 */
class PhotoRepository {
    private val models = ConcurrentHashMap<Long, MutableStateFlow<PhotoModel>>()

    fun save(code: Long, media: PhotoMedia) {
        model(code).value = PhotoModel(media)
    }

    fun getDetails(code: Long) = PhotoDetails(PhotoSource(model(code)))

    private fun model(code: Long) =
        models.computeIfAbsent(code) { MutableStateFlow(PhotoModel(PhotoMedia(localPath = "", uploadedByUser = false))) }
}
