/*
 * Builds Material 3 top app bars whose actions row always ends with a cast route button and a
 * remote-control button. topBar puts an optional leading icon before a single-line title, while
 * topBarWithNavigation adds a back arrow and one icon button per ScreenAction. remoteControlButton
 * watches remote-control models from a RemoteViewModel LiveData and either opens RemoteActivity
 * directly or opens a dropdown to pick one. castButton wraps a ColoredMediaRouteButton Android
 * view, composed only when cast is available, and schedules an introductory overlay on it. Both
 * helper buttons require the composition's LocalContext to be an Activity.
 */
package ui.common

import android.app.Activity
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.welvelia.android.gen8.core.app.cast.ColoredMediaRouteButton
import com.welvelia.android.gen8.core.app.cast.Gen8MediaRouteActionProvider
import com.welvelia.android.gen8.core.app.remote.RemoteActivity
import com.welvelia.android.gen8.core.app.remote.RemoteViewModel
import app.cast.CastViewModel
import app.deeplink2.ScreenAction
import app.activityhelper.ThemeAttributes
import res.ColorRes
import app.glide.NotificationIconRes
import app.glide.ResStyles
import res.StringResources
import ui.theme.Gen8Sizes
import icons.IconRes

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun topBar(title: String, modifier: Modifier = Modifier) {
    TopAppBar(
        title = {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The leading icon is drawn only when IconRes.iconRes() yields a resource id;
                // Color.Unspecified leaves the drawable's own colors untinted.
                IconRes.iconRes()?.let {
                    Icon(
                        painterResource(it),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(end = Gen8Sizes.paddingS)
                            .size(32.dp),
                        tint = Color.Unspecified
                    )
                }

                // One line with an ellipsis keeps a long title from wrapping and growing the bar's
                // height.
                Text(
                    title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall
                )
            }
        },
        modifier = modifier,
        actions = {
            castButton()
            remoteControlButton()
        }
    )
}
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun topBarWithNavigation(
    title: String,
    onNavigationIconClick: () -> Unit,
    modifier: Modifier = Modifier,
    actions: List<ScreenAction> = emptyList()
) {
    // The caller's list is read on each composition, so a new list and its click handlers replace
    // the old ones while this bar stays in composition (ScreenAction equality ignores onClick, so a
    // keyed remember could keep stale handlers).
    val menuItems = actions
    TopAppBar(
        title = {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall
                )
            }
        },
        modifier = modifier,
        navigationIcon = {
            IconButton(onClick = onNavigationIconClick) {
                // The auto-mirrored arrow flips direction in right-to-left layouts.
                Icon(
                    imageVector = Icons.AutoMirrored.Default.ArrowBack,
                    contentDescription = null
                )
            }
        },
        actions = {
            castButton()
            remoteControlButton()
            menuItems.forEach {
                // Each button calls its own action's onClick, but the icon and content description
                // come only from the action's type, so two actions of the same type look
                // identical.
                IconButton(onClick = it.onClick) {
                    Icon(
                        painter = painterResource(it.type.iconResId),
                        contentDescription = stringResource(it.type.titleResId)
                    )
                }
            }
        }
    )
}

@Composable
fun remoteControlButton() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so every bar
    // composed under the same owner shares one RemoteViewModel.
    val remoteViewModel: RemoteViewModel = viewModel(factory = RemoteViewModel.factory)
    // Precondition: the context must be the Activity itself, because RemoteActivity.launch is
    // handed this value.
    val activity: Activity = LocalContext.current as Activity
    // Until the LiveData emits, the list is empty, so a click before the first value takes the
    // zero-model branch.
    val menuItems by remoteViewModel.remoteControlModelsLiveData.observeAsState(initial = emptyList())
    val expanded = remember { mutableStateOf(false) }

    IconButton(
        onClick = {
            when (menuItems.size) {
                0 -> RemoteActivity.launch(activity)
                1 -> RemoteActivity.launch(activity, menuItems[0].label())
                else -> expanded.value = true
            }
        }
    ) {
        // When no icon resource exists, the button stays clickable but shows nothing.
        IconRes.remote.iconRes()?.let {
            Icon(
                painter = painterResource(it),
                contentDescription = null
            )
        }
    }

    // The open state lives in remember, so it survives recomposition but resets to closed when the
    // activity is recreated.
    DropdownMenu(
        expanded = expanded.value,
        onDismissRequest = { expanded.value = false },
    ) {
        menuItems.forEach {
            // A null label is shown as empty text, yet the null itself is still passed to
            // RemoteActivity.launch.
            DropdownMenuItem(
                text = {
                    Text(
                        text = it.label().orEmpty(),
                        style = MaterialTheme.typography.bodyMedium
                    )
                },
                onClick = {
                    expanded.value = false
                    RemoteActivity.launch(activity, it.label())
                }
            )
        }
    }
}

@Composable
internal fun castButton(castViewModel: CastViewModel = viewModel(factory = CastViewModel.getViewModelFactory())) {
    val activity: Activity = LocalContext.current as Activity
    val applicationContext = LocalContext.current.applicationContext
    // When cast is unavailable nothing is composed here, so the row holds only the remaining
    // buttons.
    if (castViewModel.isCastAvailable()) {
        // The factory runs once when this view enters composition, and there is no update block,
        // so the theme, color and dialog factory set here are not reapplied on recomposition.
        AndroidView(
            factory = {
                val btn = ColoredMediaRouteButton(it)
                it.setTheme(ResStyles.castButtonTheme)
                val color = ThemeAttributes.getThemeColor(it, ColorRes.castButtonColor)
                btn.setCastButtonColor(color)
                CastButtonFactory.setUpMediaRouteButton(applicationContext, btn)
                btn.setDialogFactory(Gen8MediaRouteActionProvider.ChooserDialogFactory())
                val introductoryOverlay = IntroductoryOverlay.Builder(activity, btn)
                   .setOverlayColor(NotificationIconRes.castOverlayColor)
                    .setTitleText(
                        activity.getString(
                            StringResources.castOverlayTitle,
                            activity.getString(StringResources.castOverlayTitleArg)
                        )
                    )
                    .setSingleTime()
                    .build()
                btn.postDelayed({
                    // The 200 ms delay lets the button be attached and laid out before the overlay
                    // targets it, and setSingleTime has the Cast framework show it only once.
                    introductoryOverlay.show()
                }, 200)
                btn
            }
        )
    }
}
