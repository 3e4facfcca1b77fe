/*
 * Shows a saved image above a grid of selectable backgrounds. On submit it captures the composed
 * container as a bitmap and offers it through a bottom-sheet menu, either to post in the app or to
 * share to another app. View creation builds the presenter with an inner delegate, then sets up
 * the bottom sheet, the form and the button listeners in that order. The menu's listeners are
 * rebound on every submit so they act on the newest capture. The service type and id set by
 * newInstance travel only into the in-app post intent.
 */
package app.cyrilix.de.cyrilix

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.PosterBackgroundAdapter
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.utils.SM
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.spannedGridLayoutManager.SpannedGridLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView

class SP0046FR : FragmentBase() {
    companion object {
        @JvmStatic
        fun newInstance(serviceType: EnumServiceType, serviceId: Any?) =
            SP0046FR().apply {
                this.serviceType = serviceType
                this.serviceId = serviceId
            }
    }

    internal lateinit var rootView: View
    private var serviceType: EnumServiceType = EnumServiceType.NONE
    private var serviceId: Any? = null
    private lateinit var presenter: SP0046VP
    /**
     * Six names handed, as a mutable copy, to the background adapter as its items.
     */
    private var images: Array<String> =
        arrayOf("fans-02", "fans-03", "fans-04", "fans-05", "fans-06", "fans-07")
    private var posterBackgroundAdapter: PosterBackgroundAdapter? = null
    private var image: Bitmap? = null
    private lateinit var menuBottomSheet: LinearLayout
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.sp0046_fr, container, false)
        presenter = SP0046VP(this, SP0046DelegateImpl())
        initComponents()
        return rootView
    }

    private fun initComponents() {
        // Runs first because it assigns menuBottomSheet and bottomSheetBehavior, which the menu
        // methods use.
        setupMenuBottomSheet()
        initForm()
        initListeners()
    }

    private fun initForm() {
        // Reads a file from app-private storage; openFileInput throws if the file is absent, and
        // decodeStream gives null for data it cannot decode, which leaves the image view empty.
        image =
            requireContext().openFileInput("poster_target_image").use { BitmapFactory.decodeStream(it) }
        rootView.findViewById<ShapeableImageView>(R.id.sp0046_image).setImageBitmap(image)
        posterBackgroundAdapter =
            object : PosterBackgroundAdapter(requireContext(), images.toMutableList()) {
                override fun onPosterItemSelected(bitmap: Bitmap) {
                    rootView.findViewById<ShapeableImageView>(R.id.sp0046_selectedBackground)
                        .setImageBitmap(bitmap)
                }
            }
        rootView.findViewById<RecyclerView>(R.id.sp0046_rv_background).adapter =
            posterBackgroundAdapter
        // Lays the background items out in a vertical grid three spans wide.
        val layoutManager = SpannedGridLayoutManager(SpannedGridLayoutManager.Orientation.VERTICAL, 3)
        rootView.findViewById<RecyclerView>(R.id.sp0046_rv_background).layoutManager = layoutManager
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.sp0046_btn_back).setOnClickListener {
            finishPage()
        }
        rootView.findViewById<SPLButton>(R.id.sp0046_btn_submit).setOnClickListener {
            submitImage()
        }
    }

    private fun setupMenuBottomSheet() {
        menuBottomSheet =
            rootView.findViewById(R.id.layout_sp0046_share_menu_sheet)
        val bottomSheetHelper =
            BottomSheetHelper(menuBottomSheet)

        // Tapping the dimmed layer outside the sheet closes the menu.
        rootView.findViewById<View>(R.id.dim_background).setOnClickListener {
            hideMenu()
        }

        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(rootView.findViewById(R.id.dim_background))
    }

    private fun showMenu(bitmap: Bitmap) {

        // Listeners are replaced on each call so every button acts on this bitmap; the share
        // buttons hide the menu after their action starts.
        menuBottomSheet.findViewById<LinearLayout>(R.id.sp0046_menu_cancel_btn).setOnClickListener {
            hideMenu()
        }

        menuBottomSheet.findViewById<LinearLayout>(R.id.sp0046_menu_share_on_profile_btn).setOnClickListener {
            shareImageToProfile(bitmap)
            hideMenu()
        }

        menuBottomSheet.findViewById<LinearLayout>(R.id.sp0046_menu_share_to_external_app_btn).setOnClickListener {
            shareImageToExternalApp(bitmap)
            hideMenu()
        }

        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hideMenu() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun submitImage() {
        val targetView = rootView.findViewById<ConstraintLayout>(R.id.sp0046_container)
        // Captures the container view as one bitmap; a null capture ends the submit with no menu
        // and no message.
        val bitmap = SM.FILE.viewToBitmap(targetView) ?: return
        showMenu(bitmap)
    }

    private fun shareImageToProfile(bitmap: Bitmap) {
        // The next screen opens only when saving returns true; a failed save does nothing visible.
        val saved =
            SM.FILE.saveBitmapToFile(bitmap, "send_post_target_image")
        if (saved) {
            val intent =
                Intent(context, SP0015AC::class.java)
            // The post links back to the match or event the poster was made for.
            intent.putExtra("send_post_target_service_type", serviceType.value)
            // The id is sent as a string and is left out entirely when null.
            serviceId?.let { intent.putExtra("send_post_target_service_id", it.toString()) }
            requireActivity().startActivity(intent)
        }
    }

    private fun shareImageToExternalApp(bitmap: Bitmap) {
        // A null URI ends the share quietly; otherwise a send intent carrying the image as its
        // stream opens a chooser with no title.
        val uri = SM.FILE.generateImageUriFromBitmap(bitmap) ?: return
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = "image/*"
        startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Bridges presenter callbacks to this fragment: success shows a long toast and closes the
     * page, and messages always hide loading before they are shown.
     */
    inner class SP0046DelegateImpl : SP0046VPDelegate {
        override fun feedbackSuccess() {
            Toast.makeText(
                requireContext(),
                getString(R.string.FeedbackSuccessMessage),
                Toast.LENGTH_LONG
            ).show()
            finishPage()
        }

        override fun hideLoading() {
            this@SP0046FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@SP0046FR.hideLoading()
            this@SP0046FR.showMessage(text = text, title = title, messageType = messageType)
        }
    }
}
