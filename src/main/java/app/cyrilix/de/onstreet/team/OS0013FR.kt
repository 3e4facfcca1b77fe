/*
 * Runs a wizard step where the user enters a team's unique name and a character name, picks a
 * gender from a bottom sheet and sets a privacy switch. Text typed into the unique-name field
 * first passes a character filter. A text watcher then either decides the status locally or asks
 * OS0013VP whether the name exists, and the presenter answers through the inner delegate, which
 * updates uniqueNameStatus and the status icon. Gender, uniqueName and uniqueNameStatus live in
 * fields, so loadFormValues can redraw them on a new view. Moving forward runs isFormValid, then
 * stores the values with setValue before handing over to the base wizard.
 */
package app.cyrilix.de.onstreet.team

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat

import app.cyrilix.de.R
import app.cyrilix.de.base.Shared
import app.cyrilix.de.base.activity.WizardFragment
import app.cyrilix.de.base.enums.LinkNameCheckStatus
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.utils.TimerTextWatcher
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.view.extension.hideKeyboard
import app.cyrilix.de.base.view.extension.isValidLinkname
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLTextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView

class OS0013FR : WizardFragment() {
    /**
     * Last unique-name text the watcher acted on; new text is compared with it, and the delegate
     * reads it again when the server answers.
     */
    private var uniqueName: String = ""
    /**
     * Drives the status icon and gates isFormValid; only AVAILABLE lets the step proceed.
     */
    private var uniqueNameStatus: LinkNameCheckStatus = LinkNameCheckStatus.EMPTY
    /**
     * Stays null until a sheet button is picked; the buttons store 2, 1 or 3, which loadFormValues
     * maps back to the Male, Female or Unspecific label.
     */
    private var gender: Int? = null
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var menuBottomSheet: LinearLayout
    private var presenter: OS0013VP? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.os0013_fr, container, false)

        // The presenter is created only the first time, so a view rebuilt for the same fragment
        // keeps the existing presenter and its delegate.
        if (presenter == null)
            presenter = OS0013VP(requireContext(), OS0013VPDelegateImpl())

        initComponents()

        return rootView
    }

    /**
     * Checks run in a fixed order and only the first failure shows a warning: a gender is chosen,
     * then the unique name is AVAILABLE, then the character name length lies within the
     * os_team_charname_name min and max, both ends inclusive.
     */
    override fun isFormValid(): Boolean {
        return if (gender == null) {
            false.also {
                showMessage(
                    getString(R.string.OS0013GenderInputWarn),
                    messageType = MessageType.Warning
                )
            }
        } else if (uniqueNameStatus != LinkNameCheckStatus.AVAILABLE) {
            false.also {
                showMessage(
                    getString(R.string.OS0013TeamNameWarn),
                    messageType = MessageType.Warning
                )
            }
        } else if (tfn.length < resources.getInteger(R.integer.os_team_charname_name_min) || tfn.length > resources.getInteger(
                R.integer.os_team_charname_name_max
            )
        ) {
            false.also {
                showMessage(
                    getString(R.string.OS0013TeamCharsNameWarn),
                    messageType = MessageType.Warning
                )
            }
        } else true
    }

    /**
     * Redraws state kept in fields onto a freshly inflated view; a null gender matches no branch
     * and leaves the label as the layout has it.
     */
    override fun loadFormValues() {
        when (gender) {
            2 -> rootView.findViewById<SPLTextView>(R.id.gender_picker_tv).text =
                getString(R.string.Male)
            1 -> rootView.findViewById<SPLTextView>(R.id.gender_picker_tv).text =
                getString(R.string.Female)
            3 -> rootView.findViewById<SPLTextView>(R.id.gender_picker_tv).text =
                getString(R.string.Unspecific)
        }
        changeUniqueNameStatus(uniqueNameStatus)
    }

    /**
     * With validation off, nothing is checked or stored and the base class moves on directly.
     */
    override fun loadNextPage(validation: Boolean) {
        if (validation) {
            if (!isFormValid())
                return

            setValue("uniqueName", uniqueName)
            setValue("charName", tfn)
            setValue("isPrivate", rootView.findViewById<SwitchCompat>(R.id.private_team_switch).isChecked)
            // isFormValid returns true only once gender is set, so the non-null assertion holds on
            // this path.
            setValue("gender", gender!!)
        }

        super.loadNextPage(validation)
    }

    override fun onBackPressed(): Boolean = false

    /**
     * setupGenderBottomSheet assigns the lateinit bottomSheetBehavior that the picker button's
     * listener uses, so it must run before any tap reaches that listener.
     */
    private fun initComponents() {
        loadFormValues()
        setupGenderBottomSheet()
        initListeners()
    }



    private fun initListeners() {
        rootView.findViewById<LinearLayout>(R.id.gender_picker_btn).setOnClickListener {
            hideKeyboard(this, rootView)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        rootView.findViewById<SPLButton>(R.id.back_btn).setOnClickListener {
            loadPreviousPage()
        }

        rootView.findViewById<SPLButton>(R.id.next_btn).setOnClickListener {
            loadNextPage()
        }

        // The length filter runs first; the second filter appends the inserted text to the whole
        // current text and, if isValidLinkname rejects the result, shakes the field and drops the
        // insertion by returning an empty string.
        rootView.findViewById<SPLEditText>(R.id.team_unique_name_et).filters = arrayOf(
            InputFilter.LengthFilter(resources.getInteger(R.integer.username_character_max)),
            InputFilter { source, _, _, _, _, _ ->
                source.let { it ->
                    if (it == "")
                        // An empty source, as in a deletion, passes through unchecked.
                        return@InputFilter it

                    val str = rootView.findViewById<SPLEditText>(R.id.team_unique_name_et).text.toString() + it
                    if(!isValidLinkname(str)) {
                        Shared.instance(requireContext()).shake(rootView.findViewById<SPLEditText>(R.id.team_unique_name_et))
                        return@InputFilter ""
                    }
                }

                return@InputFilter source
            }
        )

        rootView.findViewById<SPLEditText>(R.id.team_unique_name_et).addTextChangedListener(
            object : TimerTextWatcher() {
                override fun onTextChanged(text: String) {
                    // Text equal to uniqueName is ignored, so a repeat triggers no status change
                    // or server call.
                    if (text != uniqueName) {
                        uniqueName = text
                        activity?.runOnUiThread {
                            // Skips the update once the fragment's view is gone.
                            if (view == null) return@runOnUiThread
                            // LOADING shows the spinner; empty text then switches to EMPTY, and a
                            // name shorter than os_team_unique_name_min becomes NOT_AVAILABLE
                            // without a server call. Only longer names keep the spinner until the
                            // presenter replies.
                            changeUniqueNameStatus(LinkNameCheckStatus.LOADING)
                            if (text.isEmpty()) {
                                changeUniqueNameStatus(LinkNameCheckStatus.EMPTY)
                            } else if (text.length < resources.getInteger(R.integer.os_team_unique_name_min)) {
                                changeUniqueNameStatus(LinkNameCheckStatus.NOT_AVAILABLE)
                            } else {
                                presenter?.isUniqueNameExist(text)
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Stores the status first so isFormValid sees it, then shows either the spinner or the icon in
     * the status row; EMPTY hides the whole row instead.
     */
    private fun changeUniqueNameStatus(status: LinkNameCheckStatus) {
        uniqueNameStatus = status
        when (status) {
            LinkNameCheckStatus.LOADING -> {
                rootView.findViewById<RelativeLayout>(R.id.unique_name_status_lyt).visibility =
                    View.VISIBLE
                rootView.findViewById<ProgressBar>(R.id.unique_name_check_pb).visibility =
                    View.VISIBLE
                rootView.findViewById<ShapeableImageView>(R.id.unique_name_status_ic).visibility =
                    View.GONE
            }
            LinkNameCheckStatus.AVAILABLE -> {
                rootView.findViewById<RelativeLayout>(R.id.unique_name_status_lyt).visibility =
                    View.VISIBLE
                rootView.findViewById<ProgressBar>(R.id.unique_name_check_pb).visibility =
                    View.GONE
                rootView.findViewById<ShapeableImageView>(R.id.unique_name_status_ic).visibility =
                    View.VISIBLE
                rootView.findViewById<ShapeableImageView>(R.id.unique_name_status_ic)
                    .setImageResource(R.drawable.ic_baseline_available_24)
            }
            LinkNameCheckStatus.NOT_AVAILABLE -> {
                rootView.findViewById<RelativeLayout>(R.id.unique_name_status_lyt).visibility =
                    View.VISIBLE
                rootView.findViewById<ProgressBar>(R.id.unique_name_check_pb).visibility =
                    View.GONE
                rootView.findViewById<ShapeableImageView>(R.id.unique_name_status_ic).visibility =
                    View.VISIBLE
                rootView.findViewById<ShapeableImageView>(R.id.unique_name_status_ic)
                    .setImageResource(R.drawable.ic_baseline_not_available_24)
            }
            LinkNameCheckStatus.EMPTY -> rootView.findViewById<RelativeLayout>(R.id.unique_name_status_lyt).visibility =
                View.GONE
        }
    }

    /**
     * Character name, read fresh from the field on each access.
     */
    private val tfn: String
        get() {
            return rootView.findViewById<SPLEditText>(R.id.team_chars_name_et).text.toString()
        }

    /**
     * Picking a gender stores its code, sets the label and hides the sheet; tapping the dim
     * background hides the sheet without a choice.
     */
    private fun setupGenderBottomSheet() {
        menuBottomSheet = rootView.findViewById(R.id.gender_sheet)
        val bottomSheetHelper = BottomSheetHelper(menuBottomSheet)
        rootView.findViewById<View>(R.id.dim_background).setOnClickListener { view ->
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        rootView.findViewById<LinearLayout>(R.id.male_btn).setOnClickListener {
            gender = 2
            rootView.findViewById<SPLTextView>(R.id.gender_picker_tv).text = getString(R.string.Male)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        rootView.findViewById<LinearLayout>(R.id.female_btn).setOnClickListener {
            gender = 1
            rootView.findViewById<SPLTextView>(R.id.gender_picker_tv).text = getString(R.string.Female)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        rootView.findViewById<LinearLayout>(R.id.unspecific_btn).setOnClickListener {
            gender = 3
            rootView.findViewById<SPLTextView>(R.id.gender_picker_tv).text = getString(R.string.Unspecific)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Assigned after the listeners that use it; they run only on later taps.
        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(rootView.findViewById<View>(R.id.dim_background))
    }

    inner class OS0013VPDelegateImpl : OS0013VPDelegate {
        override fun isUniqueNameExistChecked(isExist: Boolean) {
            // Judges the current uniqueName rather than the text that was sent, so if the field
            // was cleared in the meantime the result becomes EMPTY. The upper bound
            // os_team_unique_name_max is checked only here, and a name outside the range counts as
            // NOT_AVAILABLE even when the server reports it free.
            if (uniqueName.isNotEmpty()) {
                if (isExist || uniqueName.length < resources.getInteger(R.integer.os_team_unique_name_min) || uniqueName.length > resources.getInteger(
                        R.integer.os_team_unique_name_max
                    )
                ) {
                    changeUniqueNameStatus(LinkNameCheckStatus.NOT_AVAILABLE)
                } else {
                    changeUniqueNameStatus(LinkNameCheckStatus.AVAILABLE)
                }
            } else {
                changeUniqueNameStatus(LinkNameCheckStatus.EMPTY)
            }
        }

        override fun hideLoading() {
            this@OS0013FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0013FR.showMessage(text, title, messageType)
        }
    }
}
