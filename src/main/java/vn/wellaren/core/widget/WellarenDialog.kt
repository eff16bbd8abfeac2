/*
 * Serves as a base dialog for subclasses that supply a layout id. In onCreate it inflates that
 * layout once, sets it as the content view and sizes the window from the display metrics. The
 * window is either full screen or a share of the width with wrapped height. Because sizing only
 * happens in onCreate, call setWidthScaleRatio before the dialog is first shown.
 */
package vn.wellaren.core.widget

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup.LayoutParams
import vn.wellaren.core.R

abstract class WellarenDialog(
    context: Context
):Dialog(context, R.style.WellarenDialogStyle){

    /**
     * The inflate happens on first access in onCreate, and later accesses reuse the same view.
     */
    private val contentView by lazy {
        layoutInflater.inflate(getLayoutResId(), null, false)
    }

    abstract fun getLayoutResId(): Int

    private var widthScaleRatio = 0.85f

    private var fullScreenSize = false

    open fun getFullScreenSize() = fullScreenSize

    /**
     * A ratio of zero or less falls back to 1, the full width. Values above 1 are passed through
     * unchanged. For example, 1080 px with the default 0.85 gives 918 px.
     */
    open fun getWidthScaleRatio() = if(widthScaleRatio <=0) 1f else widthScaleRatio

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentView)
        val displayMetrics =  DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            window?.windowManager?.defaultDisplay?.getRealMetrics(displayMetrics)
        } else {
            window?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        }
        val w = displayMetrics.widthPixels
        if(getFullScreenSize()){
            val h =  displayMetrics.heightPixels
            window?.setLayout(w, h)
        }else{
            window?.setLayout((w * getWidthScaleRatio()).toInt(), LayoutParams.WRAP_CONTENT)
        }
    }

    open fun setWidthScaleRatio(ratio: Float){
        widthScaleRatio = ratio
    }
}
