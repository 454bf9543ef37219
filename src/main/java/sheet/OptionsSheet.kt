/*
 * Base full-screen bottom sheet showing a title, an optional subtitle and a list of option
 * buttons. The views are looked up in onViewCreated, so setTitle, setSubtitle and addButton do
 * nothing if called before that. Each button click sets a flag. When the fragment detaches, the
 * flag goes to the listener's onSheetDismissed and tells whether an option was chosen.
 */
package sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.Ids
import app.glide.LayoutResources
import app.sheet.FullscreenBottomSheet

abstract class OptionsSheet(
    listener: SheetListener?
) : FullscreenBottomSheet() {
    
    private var buttonContainer: LinearLayout? = null
    private var clicked = false
    private var listener: SheetListener? = listener
    private var subtitleView: TextView? = null
    private var titleView: TextView? = null
    
    fun addButton(
        iconRes: Int,
        label: String,
        onClickListener: View.OnClickListener,
        iconPaddingRes: Int
    ) {
        // Buttons can be added only once the container exists; earlier calls are dropped without
        // notice.
        val buttonContainer = buttonContainer ?: return
        
        val button = LayoutInflater.from(context).inflate(
            LayoutResources.optionButton,
            buttonContainer,
            false
        )
        
        val iconView = button.findViewById<ImageView>(Ids.icon)!!
        // iconPaddingRes is a dimension resource; its pixel value is truncated and applied to all
        // four sides.
        val pad = resources.getDimension(iconPaddingRes).toInt()
        iconView.setPadding(pad, pad, pad, pad)
        
        val labelView = button.findViewById<TextView>(Ids.label)!!
        // A zero or negative iconRes hides the icon, leaving only the label.
        if (iconRes > 0) {
            iconView.makeVisible()
            iconView.setImageResource(iconRes)
        } else {
            iconView.makeGone()
        }
        
        labelView.text = label
        // The flag is set before the caller's listener runs, so it is already true by the time the
        // sheet is dismissed.
        button.setOnClickListener { option ->
            clicked = true
            onClickListener.onClick(option)
        }
        
        buttonContainer.addView(button)
    }
    
    fun setSubtitle(subtitle: String) {
        subtitleView?.text = subtitle
        subtitleView?.makeVisible()
    }
    
    fun setTitle(title: String) {
        titleView?.text = title
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            LayoutResources.optionsSheet,
            container,
            false
        )
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        
        // Clears click listeners on the buttons so the destroyed view tree no longer holds the
        // caller's listeners.
        buttonContainer?.children?.forEach { view ->
            val button = view
            button.setOnClickListener(null)
        }
    }
    
    override fun onDetach() {
        super.onDetach()
        listener?.onSheetDismissed(clicked)
        // Drops the listener after notifying it, so it is told only once.
        listener = null
    }
    
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(Ids.title)
        subtitleView = view.findViewById(Ids.subtitle)
        buttonContainer = view.findViewById(Ids.buttons)
    }

    companion object {
        private val log = org.slf4j.LoggerFactory.getLogger(OptionsSheet::class.java)
    }
}
