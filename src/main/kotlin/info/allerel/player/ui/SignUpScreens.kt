/*
 * Builds the sign-up, sign-in and permissions screens and the error text they share. Each screen
 * keeps its inputs in remembered state and calls RemoteApi from a coroutine. On ApiResult.Success
 * it stores the returned token through Preferences.setAuthToken before calling its navigation
 * callback. On ApiResult.ApiError it turns the error into a title and message with texts() and
 * shows them through ErrorText. Form gives every screen the same centred column.
 */
package info.allerel.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.player.composeapp.generated.resources.Res
import app.player.composeapp.generated.resources.permission_none
import info.allerel.player.Dimens
import info.allerel.player.Strings
import info.allerel.player.domain.Preferences
import info.allerel.player.domain.RemoteApi
import info.allerel.player.models.ApiResult
import info.allerel.player.models.BusinessType
import info.allerel.player.models.MusicStyle
import info.allerel.player.theme.AppColors
import info.allerel.player.theme.AppTypography
import info.allerel.player.ui.components.CodeTextField
import info.allerel.player.ui.components.DropdownTextInput
import info.allerel.player.ui.components.RegTabBar
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/** The title and message the user is shown for an API failure (a lost connection is -1). */
suspend fun ApiResult.ApiError.texts(): Pair<String, String> {
    // Each error kind becomes one integer key. For example, an HttpError with code 404 gives 404,
    // and an UnknownError without a code gives 0. That key alone picks the pair of string
    // resources.
    val key = when (this) {
        is ApiResult.ApiError.NetworkError -> -1
        is ApiResult.ApiError.HttpError -> code
        is ApiResult.ApiError.UnknownError -> code ?: 0
        is ApiResult.ApiError.EmptyError -> 0
    }
    val (title, message) = Strings.ResourceKeys.selectKeyPair(key)
    // getString suspends to load each resource, which is why texts() is a suspend function and is
    // called only from coroutines.
    return getString(title) to getString(message)
}

@Composable
private fun ErrorText(error: Pair<String, String>?) {
    // A null pair draws nothing, so a caller hides the error by setting its state to null.
    if (error == null) return
    Text(error.first, color = AppColors.Accent.error, style = AppTypography.Title.medium())
    Text(error.second, color = AppColors.Content.secondary, style = AppTypography.Body.medium)
}

@Composable
private fun Form(content: @Composable () -> Unit) = Column(
    modifier = Modifier.fillMaxSize().padding(Dimens.Padding.large),
    verticalArrangement = Arrangement.spacedBy(Dimens.Padding.small),
    horizontalAlignment = Alignment.CenterHorizontally,
) {
    // The outer column fills the screen and centres its child. The inner one caps the content at
    // 480 dp, so fields do not stretch on wide windows.
    Column(Modifier.widthIn(max = 480.dp), verticalArrangement = Arrangement.spacedBy(Dimens.Padding.small)) { content() }
}

/** Sign-up: a business type and a music style from the API; the token it gives is stored. */
@Composable
fun BusinessTypeScreen(onSignedUp: () -> Unit, onSignIn: () -> Unit) {
    val api: RemoteApi = koinInject()
    val preferences: Preferences = koinInject()
    val scope = rememberCoroutineScope()
    var types by remember { mutableStateOf(emptyList<BusinessType>()) }
    var styles by remember { mutableStateOf(emptyList<MusicStyle>()) }
    var type by remember { mutableStateOf("") }
    var style by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<Pair<String, String>?>(null) }
    // Because the effect is keyed on Unit, it runs once when the screen enters composition. The
    // two lists load one after the other, so an error from the second request replaces one from
    // the first. No request here clears a shown error, even when a later one succeeds.
    LaunchedEffect(Unit) {
        when (val result = api.getBusinessTypes()) {
            is ApiResult.Success -> types = result.data
            is ApiResult.ApiError -> error = result.texts()
        }
        when (val result = api.getMusicStyles()) {
            is ApiResult.Success -> styles = result.data
            is ApiResult.ApiError -> error = result.texts()
        }
    }
    // The ids are looked up by the chosen name, taking the first match. A name missing from the
    // loaded list gives null.
    val typeId = types.firstOrNull { it.name == type }?.id
    val styleId = styles.firstOrNull { it.name == style }?.id
    Form {
        Text(Strings.getSign_up_title(), color = AppColors.Text.primary(), style = AppTypography.Headline.large)
        Text(Strings.getSign_up_business_type_title(), color = AppColors.Text.primary(), style = AppTypography.Title.medium())
        DropdownTextInput(value = type, values = types.map { it.name }, placeholder = Strings.getSign_up_business_type_subtitle()) { type = it }
        Text(Strings.getSign_up_genres_title(), color = AppColors.Text.primary(), style = AppTypography.Title.medium())
        DropdownTextInput(value = style, values = styles.map { it.name }, placeholder = Strings.getSign_up_genres_subtitle()) { style = it }
        ErrorText(error)
        // The button is enabled only while both ids are found, which is what makes the !! below
        // hold for the values captured in this composition.
        Button(enabled = typeId != null && styleId != null, onClick = {
            scope.launch {
                when (val result = api.signUp(typeId!!, styleId!!)) {
                    is ApiResult.Success -> {
                        // The token is the second item of the response pair. The operator name
                        // taken from the first item is stored alongside it.
                        preferences.setAuthToken(result.data.second, result.data.first.objVisInfoViewer.operatorName)
                        onSignedUp()
                    }
                    is ApiResult.ApiError -> error = result.texts()
                }
            }
        }) { Text(Strings.getButton_sign_up()) }
        TextButton(onClick = onSignIn) { Text(Strings.getSign_up_already_exist()) }
    }
}

/**
 * The number of slots the code field shows, and the exact length that starts confirmation.
 */
private const val CODE_LENGTH = 4

/** Sign-in: the phone gets a code, the code typed in gives the token, which is stored. */
@Composable
fun SplashScreen(onSignedIn: () -> Unit, onPopBackStack: () -> Unit) {
    val api: RemoteApi = koinInject()
    val preferences: Preferences = koinInject()
    val scope = rememberCoroutineScope()
    var phone by remember { mutableStateOf("") }
    // Null shows the phone step. A value shows the code step and is sent back together with the
    // code.
    var sessionId by remember { mutableStateOf<String?>(null) }
    var code by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<Pair<String, String>?>(null) }
    Column(Modifier.fillMaxSize()) {
        // Back from the code step returns to the phone step and keeps the phone number; back from
        // the phone step leaves the screen. Either way the typed code and any error are cleared,
        // so the code step starts empty.
        RegTabBar(numberStep = if (sessionId == null) 0 else 1, onPopBackStack = {
            if (sessionId == null) onPopBackStack() else sessionId = null
            code = ""
            error = null
        })
        Form {
            Text(Strings.getSign_in_title(), color = AppColors.Text.primary(), style = AppTypography.Headline.large)
            // Copied into a local val so the smart cast to String still holds inside the lambda
            // below, where sessionId itself may have changed.
            val session = sessionId
            if (session == null) {
                TextField(
                    value = phone,
                    onValueChange = { phone = it },
                    label = { Text(stringResource(Strings.ResourceKeys.signInPhone)) },
                    singleLine = true,
                    colors = AppColors.Input.textField,
                )
                // A success moves to the code step and clears any earlier error.
                Button(enabled = phone.isNotBlank(), onClick = {
                    scope.launch {
                        when (val result = api.sendConfirmationCode(phone)) {
                            is ApiResult.Success -> { sessionId = result.data; error = null }
                            is ApiResult.ApiError -> error = result.texts()
                        }
                    }
                }) { Text(Strings.getSign_up_send_code()) }
            } else {
                Text(Strings.getSign_up_code_from_sms(), color = AppColors.Text.primary(), style = AppTypography.Body.medium)
                // Each change clears the error. Confirmation starts only when the length equals
                // CODE_LENGTH exactly: typing 1, 12 or 123 does nothing, while 1234 launches
                // confirmCode with the phone and session. A failure sets the error, which also
                // marks the field through isError.
                CodeTextField(value = code, slots = CODE_LENGTH, isError = error != null, isSuccess = false) { typed ->
                    code = typed
                    error = null
                    if (typed.length == CODE_LENGTH) scope.launch {
                        when (val result = api.confirmCode(phone, typed, session)) {
                            is ApiResult.Success -> {
                                // The token is stored together with the phone number before the
                                // screen navigates away.
                                preferences.setAuthToken(result.data, phone)
                                onSignedIn()
                            }
                            is ApiResult.ApiError -> error = result.texts()
                        }
                    }
                }
            }
            ErrorText(error)
        }
    }
}

/** The desktop asks for no permissions: a notice, and on to the main screen. */
@Composable
fun PermissionsScreen(onContinue: () -> Unit) = Form {
    // Shows a fixed notice; the button does nothing but call onContinue.
    Text(stringResource(Res.string.permission_none), color = AppColors.Text.primary(), style = AppTypography.Body.medium)
    Button(onClick = onContinue) { Text(Strings.getButton_continue()) }
}
