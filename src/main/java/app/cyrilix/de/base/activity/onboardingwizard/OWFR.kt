/*
 * Shows one onboarding page: the title, description and drawable resource id given to the
 * constructor are filled into the inflated ow_fr layout when the view is created.
 */
package app.cyrilix.de.base.activity.onboardingwizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.widgets.SPLTextView
import com.google.android.material.imageview.ShapeableImageView

class OWFR : FragmentBase {

    val title: String
    val description: String
    val image: Int

    constructor(title: String, description: String, image: Int) {
        this.title = title
        this.description = description
        this.image = image
    }

    companion object {
        fun newInstance(title: String, description: String, image: Int): OWFR {
            return OWFR(title, description, image)
        }
    }

    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.ow_fr, container, false)
        // initComponents looks up views through rootView, so it must run after rootView is
        // assigned.
        initComponents()
        return rootView
    }

    private fun initComponents() {
        rootView.findViewById<SPLTextView>(R.id.ow_title).text = title
        rootView.findViewById<SPLTextView>(R.id.ow_description).text = this.description
        // image is a drawable resource id. requireContext succeeds here because onCreateView runs
        // while the fragment is attached.
        rootView.findViewById<ShapeableImageView>(R.id.ow_iv).setImageDrawable(ContextCompat.getDrawable(requireContext(), image))
    }
}
