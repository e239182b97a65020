/*
 * Maps on-screen text for the player to generated Compose Multiplatform string resources, so
 * screens ask this object for text instead of naming resource keys themselves. The outer object
 * resolves text on the spot in two call styles, short @Composable properties and get-prefixed
 * @Composable functions, and several of these point at the same key. A few more functions take
 * caller values and pass them into a resource as format arguments. The nested ResourceKeys object
 * hands out unresolved StringResource handles instead, and its selectKeyPair turns a numeric error
 * code into a title and message handle pair. Every member is a val or a function with no mutable
 * state, so call order does not matter beyond the composition requirement.
 */
package info.allerel.player

import androidx.compose.runtime.Composable

import app.player.composeapp.generated.resources.*

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Each getter calls stringResource, so it only works during composition and re-reads when the
 * locale or resource environment changes. Res.string accessors are generated from the resource key
 * names, so renaming a key breaks compilation here rather than failing at runtime.
 */
object Strings {
    /**
     * volume resolves tooltip_volume, the same key as getTooltip_volume, so both give identical
     * text and editing that resource changes both call sites at once.
     */
    val volume @Composable get() = stringResource(Res.string.tooltip_volume)

    /**
     * shuffle, repeat and queue have no get-prefixed twin in this object, so these properties are
     * the only composable route to those three tooltip keys.
     */
    val shuffle @Composable get() = stringResource(Res.string.tooltip_shuffle)

    val repeat @Composable get() = stringResource(Res.string.tooltip_repeat)

    val queue @Composable get() = stringResource(Res.string.tooltip_queue)

    /**
     * retry resolves button_retry, which is not the key behind getUpdate_retry (update_retry), so
     * the two retry texts can differ. ResourceKeys.buttonRetry holds a handle to this same key for
     * use outside composition.
     */
    val retry @Composable get() = stringResource(Res.string.button_retry)

    /**
     * tracksEmptyText resolves content_no_tracks, the same key as getContent_no_tracks. The next
     * property, playlistsEmptyText, likewise shares content_no_playlists with
     * getContent_no_playlists.
     */
    val tracksEmptyText @Composable get() = stringResource(Res.string.content_no_tracks)

    val playlistsEmptyText @Composable get() = stringResource(Res.string.content_no_playlists)

    /**
     * settingsTitle reads the navbar_settings key, the same one behind getNavbar_settings and
     * ResourceKeys.navbarSettings, rather than a settings_ key. Changing the navbar label
     * therefore changes this title too.
     */
    val settingsTitle @Composable get() = stringResource(Res.string.navbar_settings)

    /**
     * theme and the three option properties below resolve the same keys as getSettings_theme,
     * getSettings_theme_as_system, getSettings_theme_light and getSettings_theme_dark.
     * getSettings_theme_title is a separate key with no property here.
     */
    val theme @Composable get() = stringResource(Res.string.settings_theme)

    val themeSystem @Composable get() = stringResource(Res.string.settings_theme_as_system)

    val themeLight @Composable get() = stringResource(Res.string.settings_theme_light)

    val themeDark @Composable get() = stringResource(Res.string.settings_theme_dark)

    /**
     * footerAction resolves settings_logout, the same key as getSettings_logout. It is a different
     * key from the one getNavbar_logout uses (navbar_logout), so the footer and navbar logout
     * texts can read differently.
     */
    val footerAction @Composable get() = stringResource(Res.string.settings_logout)

    /**
     * settingsAbout, account, quality, notifications and licenses have no get-prefixed twin.
     * licenses uses settings_licenses, which is not the navbar_license key behind
     * getNavbar_license.
     */
    val settingsAbout @Composable get() = stringResource(Res.string.settings_about)

    val account @Composable get() = stringResource(Res.string.settings_account)

    val quality @Composable get() = stringResource(Res.string.settings_quality)

    /**
     * cache and language resolve the same keys that ResourceKeys.settingsCache and
     * ResourceKeys.settingsLanguage hold. A handle passed through non-composable code and resolved
     * later shows the same text as these getters.
     */
    val cache @Composable get() = stringResource(Res.string.settings_cache)

    val language @Composable get() = stringResource(Res.string.settings_language)

    val notifications @Composable get() = stringResource(Res.string.settings_notifications)

    val licenses @Composable get() = stringResource(Res.string.settings_licenses)

    /**
     * visualizer resolves settings_show_visualizer. The property name and the key differ, so trace
     * this text by its key, not by the property name.
     */
    val visualizer @Composable get() = stringResource(Res.string.settings_show_visualizer)

    /**
     * getLogo returns a String from the logo key, not an image resource, so callers receive text
     * in the current locale.
     */
    @Composable
    fun getLogo(): String = stringResource(Res.string.logo)

    /**
     * From here on the accessors are functions rather than properties. Each one still calls
     * stringResource on every invocation, and this object keeps no cached copy of any result.
     */
    @Composable
    fun getApp_name(): String = stringResource(Res.string.app_name)

    @Composable
    fun getInformation(): String =
        stringResource(Res.string.information)

    /**
     * getCommon_expand and getCommon_hide use separate keys. A control that switches between
     * expanded and hidden labels must call the matching getter for its own current state.
     */
    @Composable
    fun getCommon_expand(): String =
        stringResource(Res.string.common_expand)

    @Composable
    fun getCommon_hide(): String =
        stringResource(Res.string.common_hide)

    /**
     * getCommon_close uses common_close, which is not the key behind getTooltip_close
     * (tooltip_close), so a close button's label and its tooltip can differ.
     */
    @Composable
    fun getCommon_close(): String =
        stringResource(Res.string.common_close)

    /**
     * The sign_in_country, sign_in_error and sign_in_phone keys have no composable getter in this
     * object. They are reachable only as handles in ResourceKeys, and getSign_in_choose_country is
     * a different key from sign_in_country.
     */
    @Composable
    fun getSign_in_login(): String =
        stringResource(Res.string.sign_in_login)

    @Composable
    fun getSign_in_password(): String =
        stringResource(Res.string.sign_in_password)

    /**
     * getSign_in_title and getButton_sign_in resolve different keys, so a screen heading and its
     * action button can carry different wording.
     */
    @Composable
    fun getSign_in_title(): String =
        stringResource(Res.string.sign_in_title)

    @Composable
    fun getSign_in_subtitle(): String =
        stringResource(Res.string.sign_in_subtitle)

    @Composable
    fun getSign_in_without_account(): String =
        stringResource(Res.string.sign_in_without_account)

    @Composable
    fun getSign_in_choose_country(): String =
        stringResource(Res.string.sign_in_choose_country)

    @Composable
    fun getSign_in_support(): String =
        stringResource(Res.string.sign_in_support)

    /**
     * sign_up_name, sign_up_code, sign_up_contact, sign_up_company and sign_up_next exist only as
     * ResourceKeys handles. Only sign_up_business_type_title is reachable both from a getter here
     * and from a handle.
     */
    @Composable
    fun getSign_up_title(): String =
        stringResource(Res.string.sign_up_title)

    @Composable
    fun getSign_up_create_new(): String =
        stringResource(Res.string.sign_up_create_new)

    @Composable
    fun getSign_up_phone_number(): String =
        stringResource(Res.string.sign_up_phone_number)

    @Composable
    fun getSign_up_city(): String =
        stringResource(Res.string.sign_up_city)

    @Composable
    fun getSign_up_already_exist(): String =
        stringResource(Res.string.sign_up_already_exist)

    /**
     * getSign_up_code_from_sms is a fixed label. The texts that carry a phone number or a time
     * value come from smsSendToNumber and requestSmsAgain, which take arguments.
     */
    @Composable
    fun getSign_up_code_from_sms(): String =
        stringResource(Res.string.sign_up_code_from_sms)

    @Composable
    fun getSign_up_change_number(): String =
        stringResource(Res.string.sign_up_change_number)

    @Composable
    fun getSign_up_send_code(): String =
        stringResource(Res.string.sign_up_send_code)

    @Composable
    fun getSign_up_not_delivered_sms(): String =
        stringResource(Res.string.sign_up_not_delivered_sms)

    /**
     * getSign_up_request_again takes no argument, unlike requestSmsAgain, so it cannot include a
     * remaining time. A caller that wants a number shown must switch to requestSmsAgain.
     */
    @Composable
    fun getSign_up_request_again(): String =
        stringResource(Res.string.sign_up_request_again)

    @Composable
    fun getSign_up_business_type_title(): String =
        stringResource(Res.string.sign_up_business_type_title)

    @Composable
    fun getSign_up_business_type_subtitle(): String =
        stringResource(Res.string.sign_up_business_type_subtitle)

    @Composable
    fun getSign_up_genres_title(): String =
        stringResource(Res.string.sign_up_genres_title)

    @Composable
    fun getSign_up_genres_subtitle(): String =
        stringResource(Res.string.sign_up_genres_subtitle)

    @Composable
    fun getSign_up_success_title(): String =
        stringResource(Res.string.sign_up_success_title)

    @Composable
    fun getSign_up_success_subtitle(): String =
        stringResource(Res.string.sign_up_success_subtitle)

    @Composable
    fun getChoose_object_title(): String =
        stringResource(Res.string.choose_object_title)

    /**
     * The key keeps the sub_title spelling. A search for subtitle alone, which matches the sign-in
     * and sign-up keys, will miss this one.
     */
    @Composable
    fun getChoose_object_sub_title(): String =
        stringResource(Res.string.choose_object_sub_title)

    @Composable
    fun getChoose_object_search_object(): String =
        stringResource(Res.string.choose_object_search_object)

    /**
     * Button keys carry their own button_ prefix and are separate from the matching title keys.
     * For example, button_sign_up is not sign_up_title, so editing one leaves the other unchanged.
     */
    @Composable
    fun getButton_sign_up(): String =
        stringResource(Res.string.button_sign_up)

    @Composable
    fun getButton_sign_in(): String =
        stringResource(Res.string.button_sign_in)

    @Composable
    fun getButton_call_to_support(): String =
        stringResource(Res.string.button_call_to_support)

    @Composable
    fun getButton_select(): String =
        stringResource(Res.string.button_select)

    @Composable
    fun getButton_skip(): String =
        stringResource(Res.string.button_skip)

    @Composable
    fun getButton_ok(): String =
        stringResource(Res.string.button_ok)

    /**
     * getButton_update, getButton_confirm and getButton_cancel share their keys with
     * ResourceKeys.buttonUpdate, buttonConfirm and buttonCancel, so the composable and handle
     * paths show the same text.
     */
    @Composable
    fun getButton_update(): String =
        stringResource(Res.string.button_update)

    @Composable
    fun getButton_confirm(): String =
        stringResource(Res.string.button_confirm)

    @Composable
    fun getButton_cancel(): String =
        stringResource(Res.string.button_cancel)

    /**
     * getButton_save and getButton_clear have no ResourceKeys handle, so non-composable code
     * cannot pick them as a StringResource from this object.
     */
    @Composable
    fun getButton_save(): String =
        stringResource(Res.string.button_save)

    @Composable
    fun getButton_clear(): String =
        stringResource(Res.string.button_clear)

    @Composable
    fun getButton_return_to_main(): String =
        stringResource(Res.string.button_return_to_main)

    @Composable
    fun getButton_shared(): String =
        stringResource(Res.string.button_shared)

    @Composable
    fun getButton_continue(): String =
        stringResource(Res.string.button_continue)

    @Composable
    fun getButton_more(): String =
        stringResource(Res.string.button_more)

    /**
     * getUpload_by_user is its own key. upload_success and upload_error exist only as ResourceKeys
     * handles and have no composable getter here.
     */
    @Composable
    fun getUpload_by_user(): String =
        stringResource(Res.string.upload_by_user)

    /**
     * getNavbar_license and getNavbar_settings resolve keys that ResourceKeys also exposes. The
     * navbar schedule, objects, update, playlists and player keys exist only as handles, and
     * navbar_logout exists only through getNavbar_logout.
     */
    @Composable
    fun getNavbar_license(): String =
        stringResource(Res.string.navbar_license)

    @Composable
    fun getNavbar_settings(): String =
        stringResource(Res.string.navbar_settings)

    @Composable
    fun getNavbar_logout(): String =
        stringResource(Res.string.navbar_logout)

    /**
     * getPlayer_title and getPlayer_playlist_not_selected are the only player_ keys with
     * composable getters in this file. Every other player_ key used here is a ResourceKeys handle
     * only.
     */
    @Composable
    fun getPlayer_title(): String =
        stringResource(Res.string.player_title)

    @Composable
    fun getPlayer_playlist_not_selected(): String =
        stringResource(Res.string.player_playlist_not_selected)

    /**
     * The license getters return field labels only. license_valid_until and license_title appear
     * solely as ResourceKeys handles.
     */
    @Composable
    fun getLicense_download_certificate(): String =
        stringResource(Res.string.license_download_certificate)

    @Composable
    fun getLicense_object_code(): String =
        stringResource(Res.string.license_object_code)

    @Composable
    fun getLicense_object(): String =
        stringResource(Res.string.license_object)

    @Composable
    fun getLicense_organization(): String =
        stringResource(Res.string.license_organization)

    @Composable
    fun getLicense_contract_number(): String =
        stringResource(Res.string.license_contract_number)

    @Composable
    fun getLicense_object_address(): String =
        stringResource(Res.string.license_object_address)

    @Composable
    fun getLog_title(): String =
        stringResource(Res.string.log_title)

    @Composable
    fun getSettings_controls_disabled(): String =
        stringResource(Res.string.settings_controls_disabled)

    @Composable
    fun getSettings_playback_sequence(): String =
        stringResource(Res.string.settings_playback_sequence)

    /**
     * Random order has three keys, one each for music, video and photo. Each media type's toggle
     * therefore gets its own label, and editing one leaves the other two unchanged.
     */
    @Composable
    fun getSettings_music_random(): String =
        stringResource(Res.string.settings_music_random)

    @Composable
    fun getSettings_video_random(): String =
        stringResource(Res.string.settings_video_random)

    @Composable
    fun getSettings_photo_random(): String =
        stringResource(Res.string.settings_photo_random)

    @Composable
    fun getSettings_sound(): String =
        stringResource(Res.string.settings_sound)

    /**
     * getSettings_music_crossfade is a fixed label. The numeric interval text comes from
     * crossfadeInterval, and the fade labels and hints come from the four getters further down.
     */
    @Composable
    fun getSettings_music_crossfade(): String =
        stringResource(Res.string.settings_music_crossfade)

    /**
     * getSettings_schedule_update labels the setting but carries no value. The text that includes
     * the interval number comes from updateInterval.
     */
    @Composable
    fun getSettings_schedule_update(): String =
        stringResource(Res.string.settings_schedule_update)

    /**
     * getSettings_video_photo, getSettings_photo and getSettings_video_photo_device are three
     * separate keys. The text that includes a photo duration number comes from photoDuration.
     */
    @Composable
    fun getSettings_video_photo(): String =
        stringResource(Res.string.settings_video_photo)

    @Composable
    fun getSettings_photo(): String =
        stringResource(Res.string.settings_photo)

    @Composable
    fun getSettings_video_photo_device(): String =
        stringResource(Res.string.settings_video_photo_device)

    @Composable
    fun getSettings_sound_device(): String =
        stringResource(Res.string.settings_sound_device)

    /**
     * getSettings_autorun and getSettings_autorun_app are distinct keys with no value. The delay
     * text that includes a number comes from delayAutostart.
     */
    @Composable
    fun getSettings_autorun(): String =
        stringResource(Res.string.settings_autorun)

    @Composable
    fun getSettings_autorun_app(): String =
        stringResource(Res.string.settings_autorun_app)

    @Composable
    fun getSettings_minimize_on_start(): String =
        stringResource(Res.string.settings_minimize_on_start)

    @Composable
    fun getSettings_autoplay_on_app_start(): String =
        stringResource(Res.string.settings_autoplay_on_app_start)

    @Composable
    fun getSettings_autoplay_video_photo(): String =
        stringResource(Res.string.settings_autoplay_video_photo)

    @Composable
    fun getSettings_minimize_to_tray(): String =
        stringResource(Res.string.settings_minimize_to_tray)

    @Composable
    fun getSettings_open_logs(): String =
        stringResource(Res.string.settings_open_logs)

    /**
     * This is the label only. The value text comes from downloadSpeedKbps, downloadSpeedMbps or
     * getSettings_download_speed_limit_unlimited, depending on which one the caller picks.
     */
    @Composable
    fun getSettings_download_speed_limit(): String =
        stringResource(Res.string.settings_download_speed_limit)

    /**
     * A separate fixed text, not produced by downloadSpeedKbps or downloadSpeedMbps, so the caller
     * decides when to show it instead of a number.
     */
    @Composable
    fun getSettings_download_speed_limit_unlimited(): String =
        stringResource(Res.string.settings_download_speed_limit_unlimited)

    /**
     * Accessor names follow the resource keys exactly, so the mixed casing of fadeIn here and the
     * lower-case fadeout below must stay as they are in the resource file.
     */
    @Composable
    fun getSettings_crossfade_fadeIn_label(): String =
        stringResource(Res.string.settings_crossfade_fadeIn_label)

    /**
     * Each fade direction has its own label key and hint key, four in all, and none of them takes
     * an argument. crossfadeInterval is the only crossfade text here that carries a number.
     */
    @Composable
    fun getSettings_crossfade_fadeIn_hint(): String =
        stringResource(Res.string.settings_crossfade_fadeIn_hint)

    @Composable
    fun getSettings_crossfade_fadeout_label(): String =
        stringResource(Res.string.settings_crossfade_fadeout_label)

    @Composable
    fun getSettings_crossfade_fadeout_hint(): String =
        stringResource(Res.string.settings_crossfade_fadeout_hint)

    /**
     * The number is inserted as given, with no unit conversion: downloadSpeedKbps(1500) shows 1500
     * in the kbps text, not 1.5 in the Mbps text. The caller chooses which unit to use.
     */
    @Composable
    fun downloadSpeedKbps(kbps: Int): String = stringResource(Res.string.settings_download_speed_kbps, kbps)

    /**
     * Takes a whole Int, so a fractional rate cannot be shown here; 1.5 must be rounded or shown
     * through downloadSpeedKbps.
     */
    @Composable
    fun downloadSpeedMbps(mbps: Int): String = stringResource(Res.string.settings_download_speed_mbps, mbps)

    @Composable
    fun getSettings_exit(): String =
        stringResource(Res.string.settings_exit)

    @Composable
    fun getSettings_use_external_storage(): String =
        stringResource(Res.string.settings_use_external_storage)

    /**
     * getSettings_logout shares settings_logout with the footerAction property, so both always
     * resolve to the same text.
     */
    @Composable
    fun getSettings_logout(): String =
        stringResource(Res.string.settings_logout)

    @Composable
    fun getSettings_theme(): String =
        stringResource(Res.string.settings_theme)

    /**
     * getSettings_theme_title is a separate key from getSettings_theme, so a screen heading and a
     * settings row label for the theme can read differently.
     */
    @Composable
    fun getSettings_theme_title(): String =
        stringResource(Res.string.settings_theme_title)

    @Composable
    fun getSettings_theme_dark(): String =
        stringResource(Res.string.settings_theme_dark)

    @Composable
    fun getSettings_theme_light(): String =
        stringResource(Res.string.settings_theme_light)

    @Composable
    fun getSettings_theme_as_system(): String =
        stringResource(Res.string.settings_theme_as_system)

    /**
     * getEqualizer resolves equalizer. The preset and enabled texts exist only as ResourceKeys
     * handles, and the open and close tooltips are separate getters further down.
     */
    @Composable
    fun getEqualizer(): String =
        stringResource(Res.string.equalizer)

    @Composable
    fun getContent_title(): String =
        stringResource(Res.string.content_title)

    @Composable
    fun getContent_own_playlists(): String =
        stringResource(Res.string.content_own_playlists)

    @Composable
    fun getContent_stock_playlists(): String =
        stringResource(Res.string.content_stock_playlists)

    /**
     * getContent_all has no ResourceKeys handle. getContent_own_playlists and
     * getContent_stock_playlists do have handles, as noted in ResourceKeys.
     */
    @Composable
    fun getContent_all(): String =
        stringResource(Res.string.content_all)

    @Composable
    fun getContent_no_playlists(): String =
        stringResource(Res.string.content_no_playlists)

    @Composable
    fun getContent_no_tracks(): String =
        stringResource(Res.string.content_no_tracks)

    /**
     * getContent_set_on_object and getContent_unset_on_object are fixed labels. The dialog texts
     * that name a playlist and an address come from setPlaylistOnObjectDialog and
     * unSetPlaylistOnObjectDialog.
     */
    @Composable
    fun getContent_set_on_object(): String =
        stringResource(Res.string.content_set_on_object)

    @Composable
    fun getContent_unset_on_object(): String =
        stringResource(Res.string.content_unset_on_object)

    /**
     * objects_search and objects_empty are handles in ResourceKeys only, so a search hint or an
     * empty-list message for objects is not available as a composable getter.
     */
    @Composable
    fun getObjects_title(): String =
        stringResource(Res.string.objects_title)

    @Composable
    fun getObjects_select_other(): String =
        stringResource(Res.string.objects_select_other)

    /**
     * schedule_weekend and schedule_weekdays exist only as ResourceKeys handles, while the
     * individual days use the seven getters that follow.
     */
    @Composable
    fun getSchedule_title(): String =
        stringResource(Res.string.schedule_title)

    /**
     * Seven separate getters cover indices 0 to 6. There is no lookup by number here, so a caller
     * mapping a day index to text must branch itself, and anything outside 0 to 6 has no string.
     */
    @Composable
    fun getSchedule_day_0(): String =
        stringResource(Res.string.schedule_day_0)

    @Composable
    fun getSchedule_day_1(): String =
        stringResource(Res.string.schedule_day_1)

    @Composable
    fun getSchedule_day_2(): String =
        stringResource(Res.string.schedule_day_2)

    @Composable
    fun getSchedule_day_3(): String =
        stringResource(Res.string.schedule_day_3)

    @Composable
    fun getSchedule_day_4(): String =
        stringResource(Res.string.schedule_day_4)

    @Composable
    fun getSchedule_day_5(): String =
        stringResource(Res.string.schedule_day_5)

    @Composable
    fun getSchedule_day_6(): String =
        stringResource(Res.string.schedule_day_6)

    /**
     * getSchedule_time_playback and getSchedule_volume take no values. Any time or volume number
     * shown beside them is formatted by the caller, not here.
     */
    @Composable
    fun getSchedule_time_playback(): String =
        stringResource(Res.string.schedule_time_playback)

    @Composable
    fun getSchedule_volume(): String =
        stringResource(Res.string.schedule_volume)

    @Composable
    fun getSchedule_music_playlist(): String =
        stringResource(Res.string.schedule_music_playlist)

    @Composable
    fun getSchedule_video_playlist(): String =
        stringResource(Res.string.schedule_video_playlist)

    @Composable
    fun getSchedule_photo_playlist(): String =
        stringResource(Res.string.schedule_photo_playlist)

    /**
     * getSchedule_playlist_not_set is a separate key from getPlayer_playlist_not_selected, so the
     * schedule and the player can word a missing playlist differently.
     */
    @Composable
    fun getSchedule_playlist_not_set(): String =
        stringResource(Res.string.schedule_playlist_not_set)

    @Composable
    fun getAds_title(): String =
        stringResource(Res.string.ads_title)

    @Composable
    fun getAds_not_set(): String =
        stringResource(Res.string.ads_not_set)

    @Composable
    fun getAds_info(): String =
        stringResource(Res.string.ads_info)

    @Composable
    fun getAds_description(): String =
        stringResource(Res.string.ads_description)

    @Composable
    fun getAds_track_author(): String =
        stringResource(Res.string.ads_track_author)

    /**
     * getAds_tab_schedule shares ads_tab_schedule with ResourceKeys.adsTabSchedule. The tracks tab
     * key ads_tab_tracks exists only as a handle.
     */
    @Composable
    fun getAds_tab_schedule(): String =
        stringResource(Res.string.ads_tab_schedule)

    @Composable
    fun getAds_schedule_empty(): String =
        stringResource(Res.string.ads_schedule_empty)

    @Composable
    fun getAds_schedule_interrupt(): String =
        stringResource(Res.string.ads_schedule_interrupt)

    @Composable
    fun getAds_schedule_block(): String =
        stringResource(Res.string.ads_schedule_block)

    /**
     * getAds_schedule_track and getAds_schedule_tracks are separate keys and take no count. The
     * caller must pick singular or plural itself, for example track for 1 and tracks for 3.
     */
    @Composable
    fun getAds_schedule_track(): String =
        stringResource(Res.string.ads_schedule_track)

    @Composable
    fun getAds_schedule_tracks(): String =
        stringResource(Res.string.ads_schedule_tracks)

    @Composable
    fun getAds_schedule_datetime(): String =
        stringResource(Res.string.ads_schedule_datetime)

    /**
     * Yes and no are separate keys with no boolean lookup. A caller showing a flag must branch to
     * getAds_schedule_yes or getAds_schedule_no.
     */
    @Composable
    fun getAds_schedule_yes(): String =
        stringResource(Res.string.ads_schedule_yes)

    @Composable
    fun getAds_schedule_no(): String =
        stringResource(Res.string.ads_schedule_no)

    @Composable
    fun getAds_schedule_show_all(): String =
        stringResource(Res.string.ads_schedule_show_all)

    @Composable
    fun getTooltip_dislike(): String =
        stringResource(Res.string.tooltip_dislike)

    @Composable
    fun getTooltip_like(): String =
        stringResource(Res.string.tooltip_like)

    /**
     * getTooltip_play and getTooltip_stop are separate keys. A button that toggles between them
     * must choose by its own state on each composition.
     */
    @Composable
    fun getTooltip_play(): String =
        stringResource(Res.string.tooltip_play)

    @Composable
    fun getTooltip_stop(): String =
        stringResource(Res.string.tooltip_stop)

    @Composable
    fun getTooltip_next(): String =
        stringResource(Res.string.tooltip_next)

    @Composable
    fun getTooltip_prev(): String =
        stringResource(Res.string.tooltip_prev)

    @Composable
    fun getTooltip_schedule(): String =
        stringResource(Res.string.tooltip_schedule)

    @Composable
    fun getTooltip_update(): String =
        stringResource(Res.string.tooltip_update)

    @Composable
    fun getTooltip_ads(): String =
        stringResource(Res.string.tooltip_ads)

    /**
     * Opening and closing the equalizer use two keys, so a single toggle must switch getters as
     * its state changes.
     */
    @Composable
    fun getTooltip_open_equalizer(): String =
        stringResource(Res.string.tooltip_open_equalizer)

    @Composable
    fun getTooltip_close_equalizer(): String =
        stringResource(Res.string.tooltip_close_equalizer)

    @Composable
    fun getTooltip_close(): String =
        stringResource(Res.string.tooltip_close)

    @Composable
    fun getTooltip_back(): String =
        stringResource(Res.string.tooltip_back)

    @Composable
    fun getTooltip_clear_logs(): String =
        stringResource(Res.string.tooltip_clear_logs)

    /**
     * getTooltip_logs_up and getTooltip_logs_bottom are two keys, one for each scroll direction in
     * the log view.
     */
    @Composable
    fun getTooltip_logs_up(): String =
        stringResource(Res.string.tooltip_logs_up)

    @Composable
    fun getTooltip_logs_bottom(): String =
        stringResource(Res.string.tooltip_logs_bottom)

    /**
     * This resolves the same key as the volume property near the top of the object. Either
     * accessor can be used with the same result.
     */
    @Composable
    fun getTooltip_volume(): String =
        stringResource(Res.string.tooltip_volume)

    /**
     * These getters resolve the same keys as the private update handles in ResourceKeys. Since
     * those handles are private, code outside the nested object reaches this text only through
     * these functions.
     */
    @Composable
    fun getUpdate_install(): String =
        stringResource(Res.string.update_install)

    @Composable
    fun getUpdate_download(): String =
        stringResource(Res.string.update_download)

    @Composable
    fun getUpdate_downloading(): String =
        stringResource(Res.string.update_downloading)

    @Composable
    fun getUpdate_verifying(): String =
        stringResource(Res.string.update_verifying)

    @Composable
    fun getUpdate_retry(): String =
        stringResource(Res.string.update_retry)

    /**
     * Update failures are split across four keys: download, md5, save and install. Choosing which
     * one to show is left entirely to the caller.
     */
    @Composable
    fun getUpdate_error_download(): String =
        stringResource(Res.string.update_error_download)

    @Composable
    fun getUpdate_error_md5(): String =
        stringResource(Res.string.update_error_md5)

    @Composable
    fun getUpdate_error_save(): String =
        stringResource(Res.string.update_error_save)

    @Composable
    fun getUpdate_error_install(): String =
        stringResource(Res.string.update_error_install)

    @Composable
    fun getUpdate_minimize(): String =
        stringResource(Res.string.update_minimize)

    /**
     * versionName is inserted as the only format argument, unchanged; any prefix or formatting
     * must already be in the string or the resource text.
     */
    @Composable
    fun updateAvailable(versionName: String): String = stringResource(
        Res.string.update_available,
        versionName
    )

    /**
     * The parameter shares the function's name. The resource text decides where the value appears.
     */
    @Composable
    fun versionName(versionName: String): String =
        stringResource(Res.string.version_name, versionName)

    /**
     * The Int is inserted as-is. Any unit shown comes from the resource text, not from this
     * function.
     */
    @Composable
    fun crossfadeInterval(value: Int): String = stringResource(Res.string.settings_crossfade_interval, value)

    /**
     * Same pattern: value becomes the single format argument with no scaling.
     */
    @Composable
    fun updateInterval(value: Int): String = stringResource(
        Res.string.settings_update_interval,
        value
    )

    /**
     * value is passed straight through; no bounds are checked, so 0 or a negative number is
     * displayed as given.
     */
    @Composable
    fun photoDuration(value: Int): String = stringResource(
        Res.string.settings_photo_duration,
        value
    )

    /**
     * value is passed straight through as the only format argument.
     */
    @Composable
    fun delayAutostart(value: Int): String = stringResource(
        Res.string.settings_delay_autostart,
        value
    )

    /**
     * name is the first format argument and address the second. Swapping the parameters at a call
     * site swaps them in the displayed text, and the compiler cannot catch that because both are
     * String.
     */
    @Composable
    fun setPlaylistOnObjectDialog(name: String, address: String): String =
        stringResource(Res.string.content_set_on_object_dialog, name, address)

    /**
     * Same argument order as setPlaylistOnObjectDialog: name first, then address.
     */
    @Composable
    fun unSetPlaylistOnObjectDialog(name: String, address: String): String =
        stringResource(Res.string.content_unset_on_object_dialog, name, address)

    /**
     * number is inserted unchanged as the only format argument. Any spacing, masking or country
     * prefix must already be part of the string passed in.
     */
    @Composable
    fun smsSendToNumber(number: String): String =
        stringResource(Res.string.sign_up_sms_send_to_number, number)

    /**
     * time is inserted as-is; no conversion or countdown happens here, so the caller passes the
     * value it wants shown and recomposes to update it.
     */
    @Composable
    fun requestSmsAgain(time: Int): String = stringResource(
        Res.string.sign_up_request_sms_again,
        time
    )

    /**
     * Holds StringResource handles without resolving them, so non-composable code can pick a text
     * and hand the key to the UI to resolve later. Reading these values needs no composition.
     */
    object ResourceKeys {
        // These are plain references into the generated Res.string, so every access to a given key
        // returns the same resource.
        val signInCountry: StringResource = Res.string.sign_in_country
        // signInError is one fixed handle. Numeric error codes go through selectKeyPair instead,
        // which returns a title and message pair.
        val signInError: StringResource = Res.string.sign_in_error
        val signInPhone: StringResource = Res.string.sign_in_phone
        val signUpName: StringResource = Res.string.sign_up_name
        val signUpCode: StringResource = Res.string.sign_up_code
        val signUpContact: StringResource = Res.string.sign_up_contact
        val signUpCompany: StringResource = Res.string.sign_up_company
        // Same resource as getSign_up_business_type_title.
        val signUpBusinessTypeTitle: StringResource = Res.string.sign_up_business_type_title
        val signUpNext: StringResource = Res.string.sign_up_next
        val commonBack: StringResource = Res.string.common_back
        // loading and search are generic handles without a screen prefix, and the outer object has
        // no composable getter for either.
        val loading: StringResource = Res.string.loading
        val search: StringResource = Res.string.search
        // commonError is a different key from unknownErrorTitle and from every pair selectKeyPair
        // returns, so a generic error text and a coded error title can differ.
        val commonError: StringResource = Res.string.common_error
        val navbarSchedule: StringResource = Res.string.navbar_schedule
        val navbarObjects: StringResource = Res.string.navbar_objects
        val navbarUpdate: StringResource = Res.string.navbar_update
        val navbarPlaylists: StringResource = Res.string.navbar_playlists
        val navbarPlayer: StringResource = Res.string.navbar_player
        // Same resource as getNavbar_license, so both resolve to one text.
        val navbarLicense: StringResource = Res.string.navbar_license
        val navbarSettings: StringResource = Res.string.navbar_settings
        // Same resource as getButton_ok; editing the text changes both the key path and the
        // composable getter.
        val buttonOk: StringResource = Res.string.button_ok
        val buttonUpdate: StringResource = Res.string.button_update
        val buttonCancel: StringResource = Res.string.button_cancel
        val buttonConfirm: StringResource = Res.string.button_confirm
        val buttonRetry: StringResource = Res.string.button_retry
        // The player_ handles from here down have no composable getter in the outer object. They
        // must be resolved with stringResource, or a similar call, wherever they are used.
        val playerMusic: StringResource = Res.string.player_music
        val playerLoading: StringResource = Res.string.player_loading
        val playerPlaylist: StringResource = Res.string.player_playlist
        val playerPlaying: StringResource = Res.string.player_playing
        // uploadSuccess and uploadError pair with getUpload_by_user above but only exist as
        // handles.
        val uploadSuccess: StringResource = Res.string.upload_success
        val uploadError: StringResource = Res.string.upload_error
        val playerAds: StringResource = Res.string.player_ads
        val playerVideo: StringResource = Res.string.player_video
        val playerPaused: StringResource = Res.string.player_paused
        val playerVolume: StringResource = Res.string.player_volume
        val playerPhoto: StringResource = Res.string.player_photo
        val playerNoContent: StringResource = Res.string.player_no_content
        val playerNextTrack: StringResource = Res.string.player_next_track
        val playerSchedule: StringResource = Res.string.player_schedule
        val playerError: StringResource = Res.string.player_error
        val playerDownloading: StringResource = Res.string.player_downloading
        val playerTracks: StringResource = Res.string.player_tracks
        val playerNoTracks: StringResource = Res.string.player_no_tracks
        val playerTrack: StringResource = Res.string.player_track
        val playerDownload: StringResource = Res.string.player_download
        val playerBuffering: StringResource = Res.string.player_buffering
        val playerArtist: StringResource = Res.string.player_artist
        // settingsCache and settingsLanguage resolve the same keys as the cache and language
        // properties. The other settings_ handles here have no composable twin.
        val settingsMedia: StringResource = Res.string.settings_media
        val settingsMain: StringResource = Res.string.settings_main
        val settingsCache: StringResource = Res.string.settings_cache
        val settingsLanguage: StringResource = Res.string.settings_language
        val settingsLogLevel: StringResource = Res.string.settings_log_level
        val settingsStorage: StringResource = Res.string.settings_storage
        val settingsSchedule: StringResource = Res.string.settings_schedule
        val settingsPlayer: StringResource = Res.string.settings_player
        val equalizerPreset: StringResource = Res.string.equalizer_preset
        val equalizerEnabled: StringResource = Res.string.equalizer_enabled
        // contentTracks and contentTrack are separate keys for plural and singular. As with the
        // ads track texts, the caller picks one by count.
        val contentTracks: StringResource = Res.string.content_tracks
        val contentType: StringResource = Res.string.content_type
        val contentTrack: StringResource = Res.string.content_track
        val contentImages: StringResource = Res.string.content_images
        val contentAudio: StringResource = Res.string.content_audio
        val contentMusic: StringResource = Res.string.content_music
        // Same resource as getContent_own_playlists; the next entry likewise matches
        // getContent_stock_playlists.
        val contentOwnPlaylists: StringResource = Res.string.content_own_playlists
        val contentStockPlaylists: StringResource = Res.string.content_stock_playlists
        val objectsSearch: StringResource = Res.string.objects_search
        val objectsEmpty: StringResource = Res.string.objects_empty
        val scheduleWeekend: StringResource = Res.string.schedule_weekend
        val scheduleWeekdays: StringResource = Res.string.schedule_weekdays
        // adsTabTracks has no composable getter. adsTabSchedule matches getAds_tab_schedule.
        val adsTabTracks: StringResource = Res.string.ads_tab_tracks
        val adsTabSchedule: StringResource = Res.string.ads_tab_schedule
        val licenseValidUntil: StringResource = Res.string.license_valid_until
        val licenseTitle: StringResource = Res.string.license_title
        // Private, so this key and those below it cannot be reached from outside ResourceKeys.
        private val objectsAddress: StringResource = Res.string.objects_address
        private val permissionTitle: StringResource = Res.string.permission_title
        private val permissionMessage: StringResource = Res.string.permission_message
        private val permissionDenied: StringResource = Res.string.permission_denied
        private val offlineTitle: StringResource = Res.string.offline_title
        private val offlineMessage: StringResource = Res.string.offline_message
        // Inside ResourceKeys, the name updateAvailable means this private property, not the
        // Strings.updateAvailable function that formats the same resource with a version name.
        private val updateAvailable: StringResource = Res.string.update_available
        private val updateInstall: StringResource = Res.string.update_install
        private val updateDownload: StringResource = Res.string.update_download
        private val updateDownloading: StringResource = Res.string.update_downloading
        private val updateVerifying: StringResource = Res.string.update_verifying
        private val updateRetry: StringResource = Res.string.update_retry
        private val updateMinimize: StringResource = Res.string.update_minimize
        // emptyState is public again after the private group, because each val carries its own
        // modifier and its place in the list has no effect on visibility.
        val emptyState: StringResource = Res.string.empty_state
        // This is the same resource selectKeyPair returns as the title for any unlisted code, so
        // both paths show identical text.
        val unknownErrorTitle: StringResource = Res.string.error_unknown_title

        // Resolves the pair of string resources for an error code; unlisted codes get the fallback pair.
        fun selectKeyPair(key: Int): Pair<StringResource, StringResource> = when (key) {
            -1 -> Res.string.error_connection_title to Res.string.error_connection_message
            // Codes are matched exactly, one branch each, with no grouping by prefix or range. The
            // -1 branch above yields the connection title and message. 403009 has no branch, so it
            // falls to the unknown pair, as 999999 does.
            400000 -> Res.string.error_400000_title to Res.string.error_400000_message
            // selectKeyPair is not @Composable, so it can run anywhere and returns handles only.
            // For key = 401001, first is error_401001_title and second is error_401001_message, so
            // callers must read the title from first and the message from second.
            401000 -> Res.string.error_401000_title to Res.string.error_401000_message
            401001 -> Res.string.error_401001_title to Res.string.error_401001_message
            403000 -> Res.string.error_403000_title to Res.string.error_403000_message
            403001 -> Res.string.error_403001_title to Res.string.error_403001_message
            403002 -> Res.string.error_403002_title to Res.string.error_403002_message
            403003 -> Res.string.error_403003_title to Res.string.error_403003_message
            403004 -> Res.string.error_403004_title to Res.string.error_403004_message
            403005 -> Res.string.error_403005_title to Res.string.error_403005_message
            403006 -> Res.string.error_403006_title to Res.string.error_403006_message
            403007 -> Res.string.error_403007_title to Res.string.error_403007_message
            403008 -> Res.string.error_403008_title to Res.string.error_403008_message
            403010 -> Res.string.error_403010_title to Res.string.error_403010_message
            403011 -> Res.string.error_403011_title to Res.string.error_403011_message
            403012 -> Res.string.error_403012_title to Res.string.error_403012_message
            403013 -> Res.string.error_403013_title to Res.string.error_403013_message
            // The 404 branches run without gaps from 404000 to 404007. A key of 404008 matches no
            // branch and gets the unknown title and message.
            404000 -> Res.string.error_404000_title to Res.string.error_404000_message
            404001 -> Res.string.error_404001_title to Res.string.error_404001_message
            404002 -> Res.string.error_404002_title to Res.string.error_404002_message
            404003 -> Res.string.error_404003_title to Res.string.error_404003_message
            404004 -> Res.string.error_404004_title to Res.string.error_404004_message
            404005 -> Res.string.error_404005_title to Res.string.error_404005_message
            404006 -> Res.string.error_404006_title to Res.string.error_404006_message
            404007 -> Res.string.error_404007_title to Res.string.error_404007_message
            // This is the last explicit code. Any other value, 500001 included, gets
            // error_unknown_title and error_unknown_message.
            500000 -> Res.string.error_500000_title to Res.string.error_500000_message
            else -> Res.string.error_unknown_title to Res.string.error_unknown_message
        }
    }
}
