/*
 * Wizard page where the user enters a team name and picks a sport. When the view is created it
 * either shows the sport already chosen or starts a fetch of the person's sports. The presenter
 * passes that list to a sport-selector screen opened for a result, and the OSSportInfo sent back
 * is stored and shown. On Next the form is validated, then sportId, sportParentId and fullName are
 * saved with setValue before the wizard moves on.
 */
package app.cyrilix.de.onstreet.team

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.activity.result.contract.ActivityResultContracts

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.WizardFragment
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSSportInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLTextView

class OS0012FR : WizardFragment() {

    private var presenter: OS0012VP? = null
    private var selectedSport: OSSportInfo? = null
    /**
     * Read from the edit text on each access, so it is only valid after onCreateView has set
     * rootView.
     */
    private val fullName: String
        get() = rootView.findViewById<SPLEditText>(R.id.team_name_et).text.toString()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.os0012_fr, container, false)
        rootView = view
        // Built with each view: a wizard page that comes back (Back) has a new lifecycle, so its
        // result launcher must be registered again.
        presenter = OS0012VP(
            requireContext(),
            OS0012VPDelegateImpl()
        )
        initComponents()
        return rootView
    }

    override fun isFormValid(): Boolean {
        // Both bounds come from integer resources and are inclusive, so a name exactly at the
        // minimum or maximum length passes.
        if (fullName.length < resources.getInteger(R.integer.os_team_full_name_min) ||
            fullName.length > resources.getInteger(R.integer.os_team_full_name_max)
        ) {
            showMessage(getString(R.string.OS0012TeamFullNameWarn), messageType = MessageType.Warning)
            return false
        }
        if (selectedSport == null) {
            showMessage(getString(R.string.OS0012SelectSportWarn), messageType = MessageType.Warning)
            return false
        }
        return true
    }

    /**
     * On the first visit, with no sport chosen, the picker flow starts at once; on a return visit
     * only the stored title is shown again.
     */
    override fun loadFormValues() {
        if (selectedSport != null) {
            val tv = rootView.findViewById<SPLTextView>(R.id.sport_picker_tv)
            tv.text = selectedSport?.title
        } else
            selectSport()
    }


    override fun loadNextPage(validation: Boolean) {
        if (!isFormValid()) return
        // The !! depends on isFormValid having already rejected a null selectedSport.
        setValue("sportId", selectedSport!!.baseGroupsId)
        setValue("sportParentId", selectedSport!!.parentId)
        setValue("fullName", fullName)
        super.loadNextPage(validation)
    }

    private fun initComponents() {
        loadFormValues()
        initListeners()
    }

    private fun initListeners() {
        rootView.findViewById<LinearLayout>(R.id.sport_picker_btn).setOnClickListener {
            selectSport()
        }
        rootView.findViewById<SPLButton>(R.id.back_btn).setOnClickListener {
            loadPreviousPage()
        }
        rootView.findViewById<SPLButton>(R.id.next_btn).setOnClickListener {
            loadNextPage()
        }
    }

    private fun selectSport() {
        // The loader is hidden later by the delegate, when the presenter reports the sports or an
        // error.
        showLoading(getString(R.string.PleaseWait))
        presenter?.getPersonSports()
    }

    /**
     * Declared as an inner class so it can use the fragment's registerForActivityResult, rootView
     * and selectedSport, and pass loader and message calls on to the fragment.
     */
    inner class OS0012VPDelegateImpl : OS0012VPDelegate {
        /**
         * Registered when this delegate is constructed, in each onCreateView.
         */
        private val resultLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) {
                // Any other result code, such as a cancel, leaves the previous selection and its
                // label unchanged.
                if (it.resultCode == Activity.RESULT_OK) {
                    // The "selectedSports" extra is cast straight to OSSportInfo, so an OK result
                    // without that extra throws.
                    selectedSport =
                        it.data?.extras?.get("selectedSports") as OSSportInfo
                    val tv = rootView.findViewById<SPLTextView>(R.id.sport_picker_tv)
                    tv.text = selectedSport?.title
                }
            }

        override fun personSports(sports: List<OSSportInfo>) {
            // The fetched list goes to the selector page, and its result comes back through
            // resultLauncher.
            FragmentLoader.OS.loadSportSelectorPage(requireContext(), resultLauncher, sports, true)
        }

        override fun hideLoading() {
            this@OS0012FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0012FR.showMessage(text, title, messageType)
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
