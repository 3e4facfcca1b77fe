package app.cyrilix.de.base.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

/**
 * The app's ViewPager, for pages declared in layouts.
 */
class SPLViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs)
