/*
 * Lets the user pick a base group category, from a personal or an organization tab, as one step of
 * a registration wizard, or propose a new group through a popup form. Creating the view inflates
 * the layout, builds the presenter with an inner delegate and wires the click handlers. After
 * that, loadData either redraws cached category lists or asks the presenter to fetch them. The
 * fetch arrives back through the delegate, which stores both lists and calls initializeGroups to
 * attach the adapter and style the tabs. A tapped group is recorded by onGroupSelected, and Next
 * writes it into the wizard's registerData and Auth.personInfo before moving on.
 */
package app.cyrilix.de.authentication

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.adapters.UserGroupCategoryListAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.GroupCategory
import app.cyrilix.de.base.view.extension.textColor
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLTextView

/**
 * Segment values passed to changeSelectedTab and the adapter's switchSegment; PERSONAL_GROUP_SEG
 * equals the segmentCategory 0 that onNextClick checks.
 */
private const val PERSONAL_GROUP_SEG = 0
private const val ORGANIZATION_GROUP_SEG = 1
class AU0004FR : RegisterWizardFragmentBase()
    , UserGroupCategoryListAdapter.OnGroupSelectListener
{
    // Set only by newInstance and cleared in onDetach; onNextClick dereferences it with !!, so it
    // must be set before Next can be pressed.
    private var listener: RegisterWizardActivity.OnFragmentInteractionListener? = null
    private lateinit var parentActivity: RegisterWizardActivity
    private lateinit var rootView: View
    private var presenter: AU0004VP? = null

    // Cached results of the category fetch, so loadData can rebuild the list on a new view of the
    // same fragment instance without another request.
    private var personalGroups: List<GroupCategory>? = null
    private var organizationGroups: List<GroupCategory>? = null
    private var adapter: UserGroupCategoryListAdapter? = null
    // -1 means nothing picked yet; onNextClick treats any id of zero or below as no selection.
    private var selectedCategoryId = -1

    // Held so the delegate's submit-success callback can close the suggestion popup.
    private var suggestGroupDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.au0004_fr, container, false)

        // The presenter reports back through the inner delegate, which can reach this fragment's
        // fields and methods.
        this.presenter = AU0004VP(this, AU0004VPDelegateImpl())

        // The cast fails with ClassCastException under any other host activity; registerData and
        // updateAU0005Ui are reached through it.
        parentActivity = activity as RegisterWizardActivity

        rootView.findViewById<SPLButton>(R.id.au0004_btn_back).setOnClickListener {

            // Going back from this step ends the current session before the wizard moves to the
            // previous page.
            Auth.logout()
            listener?.back()
        }

        initListeners()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading waits until after onCreateView, so rootView exists when initializeGroups looks
        // up the RecyclerView.
        loadData()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        presenter = null

    }

    inner class AU0004VPDelegateImpl : AU0004VPDelegate {

        override fun hideLoading() {
            this@AU0004FR.hideLoading()
        }

        override fun showMessage(
            text: String,
            title: String,
            messageType: MessageType
        ) {
            this@AU0004FR.showMessage(text, title, messageType)
        }

        override fun presenterGetCategoriesSuccess(
            personalGroups: List<GroupCategory>,
            organizationGroups: List<GroupCategory>
        ) {
            // Both lists are stored before initializeGroups, which dereferences them with !!.
            this@AU0004FR.personalGroups = personalGroups
            this@AU0004FR.organizationGroups = organizationGroups
            initializeGroups()
        }

        override fun presenterSuggestGroupSubmitSuccess() {
            suggestGroupDialog?.dismiss()

            this@AU0004FR.showMessage(getString(R.string.SuggestNewBaseGroupSuccessMessage))
        }
    }

    override fun onGroupSelected(groupCategory: GroupCategory) {
        // Only the id is kept; onNextClick reads the adapter's current segment when Next is
        // pressed to derive the parent id.
        selectedCategoryId = groupCategory.id
    }

    private fun onNextClick() {

        // Example: with no group tapped, selectedCategoryId is still -1, so the error is shown and
        // neither the data nor the navigation changes.
        if (selectedCategoryId <= 0) {

            showMessage(
                    parentActivity.getString(R.string.AU0004Error_NoCategorySelected)
                    , "", MessageType.Error
            )
            return
        }

        parentActivity.registerData.baseGroupId = selectedCategoryId

        // Parent id 1000 for the personal segment, 2000 otherwise
        parentActivity.registerData.baseGroupParentId =
                if (adapter?.segmentCategory == 0) 1000 else 2000

        // The value returned by put is assigned back to Auth.personInfo, once for each key.
        Auth.personInfo = Auth.personInfo.put(
            "BaseGroupId"
            , parentActivity.registerData.baseGroupId
        )

        Auth.personInfo = Auth.personInfo.put(
            "BaseGroupParentId"
            , parentActivity.registerData.baseGroupParentId
        )
        // The next page's UI is refreshed from the new data before the wizard moves to it.
        parentActivity.updateAU0005Ui()

        listener!!.next()
    }

    private fun onSuggestGroupClick() {

        // showPopupDialog hands back the dialog and its inflated content view as a pair.
        val (dialog, view) = showPopupDialog(R.layout.au0004_new_group, null)

        suggestGroupDialog = dialog

        view.findViewById<SPLButton>(R.id.btn_add_group_confirm).setOnClickListener {

            val title = view.findViewById<SPLEditText>(R.id.group_title_et).text.toString()

            val description = view.findViewById<SPLEditText>(R.id.group_description_et).text.toString()

            // The title is checked first, so with both fields empty only the title error appears;
            // the popup stays open in both error cases.
            when {
                title.isEmpty() -> {
                    showMessage(
                        getString(R.string.ErrorP0001_RequiredTitle)
                        , "", MessageType.Error
                    )
                    return@setOnClickListener
                }

                description.isEmpty() -> {
                    showMessage(
                        getString(R.string.ErrorP0001_RequiredComment)
                        , "", MessageType.Error
                    )
                    return@setOnClickListener
                }

                else -> {


                    // The popup closes before the request starts, and the loading indicator covers
                    // the wait.
                    dialog.dismiss()

                    showLoading(getString(R.string.PleaseWait))
                    // The first callback hides the loading indicator and shows a success message;
                    // the second shows a retry error.
                    presenter?.submitSuggestForm(title, description, {
                        hideLoading()

                        showMessage(
                            getString(R.string.SuggestNewBaseGroupSuccessMessage),
                            "", MessageType.Success
                        )

                    }, {
                        showMessage(
                                getString(R.string.ERROR_OCCURRED_TRY_AGAIN)
                                , "", MessageType.Error
                        )
                    })

                }
            }
        }
    }

    private fun initListeners() {

        rootView.findViewById<RelativeLayout>(R.id.personal_groups_tab).setOnClickListener {
            changeSelectedTab(PERSONAL_GROUP_SEG)
        }

        rootView.findViewById<RelativeLayout>(R.id.organization_group_tab).setOnClickListener {
            changeSelectedTab(ORGANIZATION_GROUP_SEG)
        }

        rootView.findViewById<SPLButton>(R.id.btnNext).setOnClickListener {
            onNextClick()
        }

        rootView.findViewById<SPLButton>(R.id.btnSuggestGroup).setOnClickListener {
            onSuggestGroupClick()
        }
    }

    private fun initializeGroups() {
        // The adapter is built only once per fragment instance; both callers guarantee the two
        // lists are non-null here, because loadData checks them and the delegate sets them first.
        if (adapter == null) {
            adapter = UserGroupCategoryListAdapter(parentActivity.baseContext
                , spanCount = 3
                , personalList = personalGroups!!
                , organizationList = organizationGroups!!)
        }

        this.rootView.findViewById<RecyclerView>(R.id.groups_rv).adapter = adapter

        // A fresh adapter starts with segmentCategory 0, the personal tab, three groups a row. A
        // reused adapter keeps whatever segment was last chosen.
        this.changeSelectedTab(adapter!!.segmentCategory)

        // The listener is attached after the segment is switched, so taps from then on update
        // selectedCategoryId.
        adapter?.onGroupSelectListener = this
    }

    private fun changeSelectedTab(segment: Int) {
        // The adapter's segment changes first; if no adapter exists yet, only the tab styling
        // changes.
        this.adapter?.switchSegment(segment)
        // Any segment other than PERSONAL_GROUP_SEG takes the organization styling and title.
        if (segment == PERSONAL_GROUP_SEG) {
            this.rootView.findViewById<RelativeLayout>(R.id.personal_groups_tab).background =
            ContextCompat.getDrawable(parentActivity.baseContext, R.drawable.tab_selected_round_bg)
            this.rootView.findViewById<SPLTextView>(R.id.personal_tv)
                .textColor(parentActivity.baseContext, R.color.black)

            this.rootView.findViewById<RelativeLayout>(R.id.organization_group_tab).background =
                null
            this.rootView.findViewById<SPLTextView>(R.id.organization_tv)
                .textColor(parentActivity.baseContext, R.color.slc_sc30)

            rootView.findViewById<SPLTextView>(R.id.select_group_title).text =
                getString(R.string.AU0004Description)
        } else {
            this.rootView.findViewById<RelativeLayout>(R.id.personal_groups_tab).background =
                null
            this.rootView.findViewById<SPLTextView>(R.id.personal_tv)
                .textColor(parentActivity.baseContext, R.color.slc_sc30)

            rootView.findViewById<SPLTextView>(R.id.select_group_title).text =
                getString(R.string.AU0004Description)

            this.rootView.findViewById<RelativeLayout>(R.id.organization_group_tab).background =
            ContextCompat.getDrawable(parentActivity.baseContext, R.drawable.tab_selected_round_bg)
            this.rootView.findViewById<SPLTextView>(R.id.organization_tv)
                .textColor(parentActivity.baseContext, R.color.black)

            rootView.findViewById<SPLTextView>(R.id.select_group_title).text =
                getString(R.string.AU0004OrganizationGroupSelectionTitle)
        }
    }

    private fun loadData() {
        // Both lists must be cached to skip the fetch; for example, on returning to this step with
        // the same instance, the stored lists are redrawn and getCategories is not called.
        if (personalGroups != null && organizationGroups != null)
            initializeGroups()
        else
            presenter!!.getCategories()
    }

    companion object {

        @JvmStatic
        fun newInstance(_listener: RegisterWizardActivity.OnFragmentInteractionListener): AU0004FR {
            val fr = AU0004FR()
            fr.listener = _listener
            return fr
        }
    }

    override fun onBackPressed(): Boolean {
        return true
    }
}
