package app.cyrilix.de.base.utils.helpers

import android.content.Context

import androidx.recyclerview.widget.LinearSnapHelper

/**
 * Snaps the item nearest the centre of a horizontal picker list to the centre once a scroll or
 * fling ends.
 */
class CustomLinearSnapHelper(context: Context) : LinearSnapHelper()
