/*
 * Maps readable names to generated Compose drawable resources, in three groups: icons, raw vectors
 * and images. Most Icon and Image members are @Composable getters that call painterResource and
 * return a Painter, so they can only be read during composition. defaultVector and every Vectors
 * member return the DrawableResource handle itself, which a caller can hold outside composition
 * and turn into a Painter later. The getters look up their resource again on every read, while the
 * stored Vectors fields are set once, when that object is initialized.
 */
package info.allerel.player

import androidx.compose.runtime.Composable

import org.jetbrains.compose.resources.painterResource

import app.player.composeapp.generated.resources.*

internal object Drawables {

    // Each @Composable getter calls painterResource on every read, so it can only be read during
    // composition and yields a Painter, not the resource.
    object Icon {

        /**
         * The suppression only silences an IDE spelling inspection; it changes nothing at runtime,
         * and the same holds for each repeat of it below.
         */
        @Suppress("SpellCheckingInspection")
        val visibilityOn @Composable get() = painterResource(Res.drawable.material_icon_visibility)

        @Suppress("SpellCheckingInspection")
        val visibilityOff @Composable get() = painterResource(Res.drawable.material_icon_visibilityoff)

        /**
         * arrowDown loads ic_icon_arrow_down, a differently prefixed resource from the other
         * arrows, so it may not match them in style.
         */
        val arrowDown @Composable get() = painterResource(Res.drawable.ic_icon_arrow_down)

        @Suppress("SpellCheckingInspection")
        val check @Composable get() = painterResource(Res.drawable.material_icon_check)

        @Suppress("SpellCheckingInspection")
        val attention @Composable get() = painterResource(Res.drawable.material_icon_attention)

        @Suppress("SpellCheckingInspection")
        val arrowLeft @Composable get() = painterResource(Res.drawable.material_icon_arrow_left)

        val arrowUp @Composable get() = painterResource(Res.drawable.material_icon_arrow_up)

        /**
         * arrowBottom and arrowDown load different resources, so swapping one for the other can
         * change what is drawn.
         */
        val arrowBottom @Composable get() = painterResource(Res.drawable.material_icon_arrow_bottom)

        val search @Composable get() = painterResource(Res.drawable.material_icon_search)

        val cross @Composable get() = painterResource(Res.drawable.material_icon_cross)

        /**
         * The Res.drawable identifier must match the generated resource name exactly; the property
         * name does not have to.
         */
        val download @Composable get() = painterResource(Res.drawable.material_icon_dowload)

        @Suppress("SpellCheckingInspection")
        val arrowRight @Composable get() = painterResource(Res.drawable.material_icon_arrow_right)

        val roundedButton @Composable get() = painterResource(Res.drawable.material_icon_rounded_button)

        val equalizer @Composable get() = painterResource(Res.drawable.material_icon_equalizer)

        val defaultVector get() = Res.drawable.empty_drawable

        val trash @Composable get() = painterResource(Res.drawable.material_icon_trash)

        val businessType @Composable get() = painterResource(Res.drawable.material_icon_business_type)

        @Suppress("SpellCheckingInspection")
        val volume @Composable get() = painterResource(Res.drawable.material_icon_volume)

        @Suppress("SpellCheckingInspection")
        val volumeUp @Composable get() = painterResource(Res.drawable.material_icon_volume_up)

        @Suppress("SpellCheckingInspection")
        val volumeDown @Composable get() = painterResource(Res.drawable.material_icon_volume_down)

        // Raw drawable resources; the first group is looked up on every access, the second is kept in fields.
        object Vectors {
            // These are DrawableResource handles, not Painters; a composable must still pass them
            // to painterResource before drawing.
            val constructionWorld get() = Res.drawable.material_icon_construction_world

            @Suppress("SpellCheckingInspection")
            val biologIcon get() = Res.drawable.material_icon_biolog_icon

            val construction get() = Res.drawable.material_icon_construction

            val cityServices get() = Res.drawable.material_icon_city_services

            val customVector get() = Res.drawable.material_icon_custom_vector

            val disaster get() = Res.drawable.material_icon_disaster

            val streets get() = Res.drawable.material_icon_streets

            val utilities get() = Res.drawable.material_icon_utilities

            // Same resource as Icon.defaultVector, still read through a getter, so it is not part
            // of the one-time initialization below.
            val emptyDrawable get() = Res.drawable.empty_drawable

            // Reading any member of Vectors initializes all the stored fields below at once.
            val internetAndCommunications = Res.drawable.material_icon_internet_and_communications

            val safety = Res.drawable.material_icon_safety

            val service = Res.drawable.material_icon_service

            val waste = Res.drawable.material_icon_waste

            // vector1 to vector7 are stored fields like those above, so each keeps the handle it
            // got when Vectors was initialized.
            val vector1 = Res.drawable.material_icon_vector1

            val vector2 = Res.drawable.material_icon_vector2

            val vector3 = Res.drawable.material_icon_vector3

            val vector4 = Res.drawable.material_icon_vector4

            val vector5 = Res.drawable.material_icon_vector5

            val vector6 = Res.drawable.material_icon_vector6

            val vector7 = Res.drawable.material_icon_vector7
        }
    }

    // Same pattern as Icon: each read loads a Painter and must happen inside composition.
    object Image {

        /**
         * Each read of logo is a separate painterResource call inside the current composition.
         */
        val logo @Composable get() = painterResource(Res.drawable.image_logo)

        val objectPlaceholder @Composable get() = painterResource(Res.drawable.image_mobile_object_placeholder)

        /**
         * Here the suppression annotates the getter rather than the property; either placement
         * only affects the IDE inspection.
         */
        val predefinedPlaylistImage @Suppress("SpellCheckingInspection") @Composable get() = painterResource(Res.drawable.image_predefined_playlist_large)

        @Suppress("SpellCheckingInspection")
        val playlistPlaceHolder @Composable get() = painterResource(Res.drawable.image_playlist_white)

        /**
         * "UNUSED" only hides the unused-symbol warning; the property stays public and callable,
         * and like the others it needs composition.
         */
        @Suppress("UNUSED", "SpellCheckingInspection")
        val musicPlaceHolder
            @Composable get() = painterResource(Res.drawable.image_music_placeholder)
    }
}
