// Stand-in for MaterialEditText 2.1.4's MaterialAutoCompleteTextView (the served one extends android.support.v7
// classes whose appcompat-v7 22.2.0 is not served): a plain AppCompatAutoCompleteTextView.
package com.rengwuxian.materialedittext

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

open class MaterialAutoCompleteTextView : AppCompatAutoCompleteTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
