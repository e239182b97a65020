/*
 * Drives the photo screen against an isolated Koin graph that holds one PhotoRecord and one
 * PhotoRepository. Two photos share one temp PNG copied from a classpath drawable: id 5 is marked
 * as uploaded by the user, id 6 is not, and the record starts on entry 5. One test shows that the
 * native wrapper opens no window when there are no outputs. The other renders the content directly
 * and checks its pixels, the upload badge, the hint toggle and the back callback.
 */
package info.allerel.player.ui

import androidx.compose.ui.awt.ComposeDialog
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runComposeUiTest
import info.allerel.player.domain.PhotoEntry
import info.allerel.player.domain.PhotoRecord
import info.allerel.player.domain.repository.PhotoMedia
import info.allerel.player.domain.repository.PhotoRepository
import info.allerel.player.ui.components.PhotoScreenContent
import info.allerel.player.utils.OutputsProvider
import org.koin.compose.KoinIsolatedContext
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import java.awt.Window
import java.io.File
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class PhotoScreenNativeTest {
    private val record = PhotoRecord()
    private val repository = PhotoRepository()
    /**
     * koinApplication builds a graph that is not registered globally; KoinIsolatedContext hands it
     * to the composition.
     */
    private val koin = koinApplication { modules(module { single { record }; single { repository } }) }

    // A stored image track: a green square.
    private val photo = File.createTempFile("photo", ".png").apply {
        deleteOnExit()
        // The !! fails the fixture at once if the drawable is missing from the test classpath.
        writeBytes(PhotoScreenNativeTest::class.java.classLoader.getResourceAsStream(
            "composeResources/app.player.composeapp.generated.resources/drawable/image_logo.png")!!.readBytes())
    }

    init {
        repository.save(5, PhotoMedia(photo.path, uploadedByUser = true))
        repository.save(6, PhotoMedia(photo.path, uploadedByUser = false))
        record.show(PhotoEntry(5, "Beach"))
    }

    @Test
    fun onTheDesktopWithNoScreenToShowOnNoWindowOpens() = runComposeUiTest {
        setContent { KoinIsolatedContext(koin) { PhotoScreenNative(PhotoState(record)) {} } }
        waitForIdle()
        // The test expects a desktop with no outputs. With none, PhotoScreenNative leaves every
        // ComposeDialog hidden.
        assertTrue(OutputsProvider.outputs().isEmpty())
        assertTrue(Window.getWindows().filterIsInstance<ComposeDialog>().none { it.isVisible })
    }

    @Test
    fun photoContentShowsThePhotoItsUploadBadgeAndATapTogglesTheHint() = runComposeUiTest {
        var back = 0
        setContent { KoinIsolatedContext(koin) { PhotoScreenContent(PhotoState(record)) { back++ } } }
        // The reference colour is read from the file itself at pixel (48, 48), so the check needs
        // no fixed colour value.
        val green = ImageIO.read(photo).getRGB(48, 48)
        // The image can appear after the first frame, so the test polls the root's centre pixel
        // for up to five seconds until it matches.
        waitUntil(timeoutMillis = 5_000) { onRoot().captureToImage().toPixelMap().let { it[it.width / 2, it.height / 2] }.toArgb() == green }
        onNodeWithText("Uploaded by you").assertExists()
        // The title stays hidden until a tap on the root toggles the hint.
        onNodeWithText("Beach").assertDoesNotExist()
        onRoot().performClick()
        onNodeWithText("Beach").assertExists()
        onNodeWithText("Back").performClick()
        assertEquals(1, back)
        // After switching to entry 6 the title still shows without a new tap, since the hint stays
        // on. The badge goes away because that photo was not uploaded by the user.
        record.show(PhotoEntry(6, "Park"))
        onNodeWithText("Park").assertExists()
        onNodeWithText("Uploaded by you").assertDoesNotExist()
    }
}
