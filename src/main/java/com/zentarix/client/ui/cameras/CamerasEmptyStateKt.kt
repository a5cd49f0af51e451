/*
 * Builds the empty-state screen shown when there are no cameras: a title and description, a
 * horizontally scrolling row of feature tiles, and an add-camera button. The column's two weighted
 * spacers share the leftover height, which pushes the button toward the bottom. Each entry in the
 * module-level features list becomes one tile, and each CameraSection maps to its icon and caption
 * through two when-expressions. Colors follow the theme's isDark flag. The click callback is only
 * passed down to the button.
 */
package com.zentarix.client.ui.cameras

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ButtonColors
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zentarix.client.ColorIds
import com.zentarix.client.ResourceIds
import com.zentarix.client.ViewIds
import com.zentarix.client.common.ui.components.ZentarixButton
import com.zentarix.client.common.ui.components.ZentarixButtonDefaults
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.common.ui.theme.ThemeColors
import com.zentarix.client.ui.states.stateBody
import com.zentarix.client.ui.states.stateBodyDescription
import com.zentarix.client.ui.states.stateBodyDisplayTitle
import com.zentarix.client.utility.trimString

@Composable
fun CamerasEmptyStateBody(
    onAddCameraClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier =  modifier.stateBody()
    ) {
        // Both spacers have weight 1f, so they split the free height evenly. For example, 200dp of
        // free space puts 100dp above InfoBlock and 100dp between FeaturesBlock and ButtonBlock.
        Spacer(modifier = Modifier.weight(1f))
        InfoBlock()
        Spacer(modifier = Modifier.height(24.dp))
        FeaturesBlock(
            events = features)

        Spacer(modifier = Modifier.weight(1f))
        ButtonBlock(
            onAddCameraClick = onAddCameraClick)

    }
}

@Composable
fun InfoBlock(modifier: Modifier = Modifier) {
    // The 16dp horizontal padding matches FeaturesBlock and ButtonBlock, so the text lines up with
    // the tiles and the button.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier.padding(horizontal = 16.dp)
    ) {
        Text(
            text = stringResource(ResourceIds.camerasEmptyStateTitle),
            style = AppTheme.typography.stateBodyDisplayTitle()
        )
        Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = stringResource(ResourceIds.camerasEmptyStateDescription).trimString(),
                style = AppTheme.typography.stateBodyDescription(),
                color = AppTheme.colors.textSecondary
            )

    }
}

/**
 * The order of this list is the left-to-right order of the tiles. Five entries at 128dp each plus
 * four 4dp gaps and 32dp of padding come to 688dp, which is wider than most phone screens, so the
 * row usually scrolls.
 */
internal val features = listOf(
    CameraSection.Live,
    CameraSection.Events,
    CameraSection.Storage,
    CameraSection.Share,
    CameraSection.Analytics
)


/**
 * The padding is applied after horizontalScroll, so it sits inside the scrolled content. The 16dp
 * side margins therefore scroll with the tiles instead of staying fixed at the viewport edges.
 */
@Composable
internal fun FeaturesBlock(
    events: List<CameraSection>,
    modifier: Modifier = Modifier ) {

    Row (
        modifier = modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),

        ){
        // One tile is drawn per list element, in order. An empty list gives an empty row, and a
        // repeated section gives repeated tiles.
        for(event in events) {
            FeatureItem(
                feature = event
                )
        }
    }
}

/**
 * Each tile has a fixed width of 128dp. The 4dp side padding leaves 120dp for the 58dp circle and
 * the caption, so longer captions wrap onto more lines rather than widening the tile.
 */
@Composable
private fun FeatureItem(
    feature: CameraSection,
    modifier: Modifier = Modifier
) {

    Column(
        modifier = modifier
            .width(128.dp)
            .padding(horizontal = 4.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The icon takes its tint from the surface's content color
        Surface(
            shape = CircleShape,
            color = Color.White,
            contentColor = getFeatureIcon(AppTheme.colors),
            border = BorderStroke(width = 1.dp, color = getFeatureIconBorder(AppTheme.colors)),
            modifier = Modifier.size(58.dp)
        ) {
            // The null contentDescription makes accessibility services skip the icon, leaving the
            // caption below to describe the feature. wrapContentSize keeps the painter at its own
            // size, centered inside the circle.
            Icon(
                painter = getIconPainterFor(feature),
                contentDescription = null,
                modifier = Modifier.wrapContentSize()
            )
        }
        Text(
            text = getDescription(feature),
            style = AppTheme.typography.body1,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun ButtonBlock(
    onAddCameraClick: () -> Unit,
    modifier: Modifier = Modifier) {
    // The fixed 96dp height gives the button a stable area at the bottom, and the button is
    // centered vertically inside it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(96.dp)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        ZentarixButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = onAddCameraClick,
            colors = getButtonColors()
        ) {
            Text(
                text = stringResource(ResourceIds.addCameraButtonTitle),
            )
        }
    }
}

/**
 * The light or dark color is chosen from the app theme's isDark flag, not from the system setting.
 * The border helper below uses the same rule.
 */
@Composable
private fun getFeatureIcon(colors: ThemeColors): Color{
   val colorId =  if(colors.isDark){ ColorIds.featureIconDark } else { ColorIds.featureIconLight }
    return colorResource(colorId)
}

@Composable
private fun getFeatureIconBorder(colors: ThemeColors): Color{
    val colorId =  if(colors.isDark){ ColorIds.featureIconBorderDark } else { ColorIds.featureIconBorderLight }
    return colorResource(colorId)
}

@Composable
private fun getDescription(feature: CameraSection): String{
    // This when-expression has no else branch but is used as a return value, so the compiler
    // requires every CameraSection case to be covered. Adding a new section will fail to compile
    // until a branch exists here and in getIconPainterFor.
    return when(feature){
        CameraSection.Live -> stringResource(ResourceIds.featureLiveDescription)
        CameraSection.Events -> stringResource(ResourceIds.featureEventsDescription)
        CameraSection.Storage -> stringResource(ResourceIds.featureStorageDescription)
        CameraSection.Share -> stringResource(ResourceIds.featureShareDescription)
        CameraSection.Analytics -> stringResource(ResourceIds.featureAnalyticsDescription)
    }
}

@Composable
private fun getIconPainterFor(feature: CameraSection): Painter{
    return when(feature){
        CameraSection.Live -> painterResource(id = ViewIds.featureLiveIcon)
        CameraSection.Events -> painterResource(id = ViewIds.featureEventsIcon)
        CameraSection.Storage -> painterResource(id = ViewIds.featureStorageIcon)
        CameraSection.Share -> painterResource(id = ViewIds.featureShareIcon)
        CameraSection.Analytics -> painterResource(id = ViewIds.featureAnalyticsIcon)
    }
}

@Composable
private fun getButtonColors(): ButtonColors{
    // The dark theme uses the library's default button colors, and the light theme switches to the
    // white preset.
    return if(AppTheme.colors.isDark){
        ZentarixButtonDefaults.buttonColors()
    } else
        ZentarixButtonDefaults.WhiteButtonColors
}
