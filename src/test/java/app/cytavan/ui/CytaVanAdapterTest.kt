package app.cytavan.ui

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.glide.Ids
import app.glide.StringResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream

/**
 * The included channels of a TV option as its details sheet lists them (MetaOptionDetailsDialog:
 * a grid of the stores adapter then the contents adapter): a header row, one cell per channel
 * showing its logo, or its name when the logo can't be had, and empty cells filling the last row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CytaVanAdapterTest {

    @Test
    fun headerThenLogoOrNameThenFillerCells() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val stores = CytaVanAdapter(3, StringResources.includedChannelsTitle,
            listOf(CytaVan("Canal A", pngDataUrl()), CytaVan("Canal B", "http://127.0.0.1:9/none.png")))
        val contents = CytaVanAdapter(3, StringResources.includedContentsTitle, emptyList())
        val list = RecyclerView(activity).apply {
            layoutManager = GridLayoutManager(activity, 3)
            adapter = ConcatAdapter(stores, contents)
        }
        activity.setContentView(list)

        // header + 2 channels + 1 filler cell; no contents: nothing, not even their header
        assertEquals(4, stores.itemCount)
        assertEquals(0, contents.itemCount)
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 900, 2000)
        assertEquals("Included channels", (list.getChildAt(0).findViewById<TextView>(Ids.headerTitle)).text.toString())

        val logoCell = list.getChildAt(1)
        val nameCell = list.getChildAt(2)
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline &&
            (logoCell.findViewById<ImageView>(Ids.logoImage).drawable == null || nameCell.findViewById<TextView>(Ids.logoName).visibility != View.VISIBLE)) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // the first channel's logo is drawn and its name hidden; the second shows its name
        assertNotNull(logoCell.findViewById<ImageView>(Ids.logoImage).drawable)
        assertEquals(View.GONE, logoCell.findViewById<TextView>(Ids.logoName).visibility)
        assertEquals(View.VISIBLE, nameCell.findViewById<TextView>(Ids.logoName).visibility)
        assertEquals("Canal B", nameCell.findViewById<TextView>(Ids.logoName).text.toString())
    }

    private fun pngDataUrl(): String {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
