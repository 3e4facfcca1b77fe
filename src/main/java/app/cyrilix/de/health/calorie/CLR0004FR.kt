/*
 * Shows the calories burned on the current day and lets the user add a new entry through a bottom
 * sheet. The presenter loads entries through its delegate, which appends them to the list that the
 * RecyclerView adapter reads, and fetchData clears that list and asks the presenter again. The add
 * sheet lives in the parent CLR0005FR's view, so main must be set through newInstance before the
 * sheet is opened. Text typed in the activity field is held back by a Handler, searched through
 * the presenter, and the results fill searchList and the dropdown. addNewActivity checks the
 * picked hour, the amount and the activity, posts the entry, and then refreshes this list and the
 * parent.
 */
package app.cyrilix.de.health.calorie

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.SPLHorizontalPickerAdapter
import app.cyrilix.de.base.adapters.health.HealthCalorieBurnedAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.health.CalorieTimes
import app.cyrilix.de.base.enums.health.calorieBurnTimes
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.health.CalorieBurnedInfo
import app.cyrilix.de.base.utils.Log
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.view.extension.isValidInt
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLHorizontalPickerView
import app.cyrilix.de.health.calorie.clr0005.CLR0005FR

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView

import org.json.JSONObject

class CLR0004FR: FragmentBase(), OnScrollEndsListener {
    //region Private Vars
    private var list: MutableList<Any> = mutableListOf()
    /**
     * Kept across view recreation, since onCreateView builds a presenter only when this is still
     * null.
     */
    private var presenter: CLR0004VP? = null
    private lateinit var rootView: View
    private var calorieBurnedAdapter: HealthCalorieBurnedAdapter? = null
    //endregion
    //region MenuSheet
    private val TRIGGER_AUTO_COMPLETE = 100
    /**
     * Milliseconds the Handler waits after the last keystroke. Each keystroke cancels the pending
     * message, so typing "run" quickly sends one search, one second after the final "n".
     */
    private val AUTO_COMPLETE_DELAY: Long = 1000
    /**
     * Holds the hour number taken from the hours picker title, or -1 while none is picked.
     * addNewActivity rejects any value below 0.
     */
    private var selectedTimeIndex = -1
    /**
     * Index of the picked title in searchList, or -1 for none. It is reset whenever new search
     * results replace searchList, so a pick from an older result set cannot point into the new
     * one.
     */
    private var selectedActivityIndex = -1
    /**
     * Kept so that a reopened sheet removes the previous watcher before attaching its new one.
     */
    private var activityWatcher: TextWatcher? = null
    /**
     * Stays null until the sheet is first set up, so the ?. calls on it do nothing before then.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * Assigned in setupMenuBottomSheet from the parent's root view; every findViewById on the
     * sheet depends on that having run.
     */
    lateinit var menuBottomSheet: LinearLayout
    //endregion
    //region Internal Vars
    private var forDate = DateHelper.server.currentDateToServerString(DateHelper.inapp.currentUTCDate()).split("T")[0]
    /**
     * Recreated each time the sheet is shown. The watcher reads this property at each keystroke,
     * so it always posts to the newest Handler.
     */
    private lateinit var handler: Handler
    /**
     * Replaced by a new ArrayAdapter when search results arrive, rather than updated in place.
     */
    lateinit var searchAdapter: ArrayAdapter<String>
     /**
      * JSON objects from the last search, sorted by title length; entries are read for "Title" and
      * "ActivityId".
      */
     var searchList = mutableListOf<JSONObject>()
     /**
      * Parent fragment: its rootView hosts the add sheet, and its fetchData is called after an
      * entry is added.
      */
     private lateinit var main: CLR0005FR
    //endregion
    //region interface
    inner class CLR0004VPDelegateImpl: CLR0004VPDelegate {
        /**
         * Appends a page of results. Example: with 10 items already shown and 5 arriving,
         * firstItem is 15 - 5 = 10, so rows 10 to 14 are announced as inserted. An empty list gets
         * a full refresh instead.
         */
        override fun presenterGetListSuccess(items: List<CalorieBurnedInfo>) {
            val first = list.isEmpty()
            list.addAll(items)
            val firstItem = list.size - items.size
            setTotalText()
            if(first == false) {
                calorieBurnedAdapter?.notifyItemRangeInserted(firstItem, items.size)
            } else {
                calorieBurnedAdapter?.notifyDataSetChanged()
            }
        }

        /**
         * Only removes the adapter's progress row; the page-level loading is handled by the add
         * callbacks.
         */
        override fun hideLoading() {
            calorieBurnedAdapter?.hideProgress()

        }

        /**
         * The super@CLR0004FR qualifier reaches FragmentBase's showMessage; an unqualified call
         * here would resolve to this method itself.
         */
        override fun showMessage(text: String, title: String, messageType: MessageType) {
            super@CLR0004FR.showMessage(text, title, messageType)
        }
    }
    //endregion

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.clr0004_fr, container, false)
        // Keeps an existing presenter, whose delegate is an inner class bound to this fragment
        // instance.
        if(presenter == null) {
            presenter = CLR0004VP(this, delegate = CLR0004VPDelegateImpl())
        }
        initComponents()
        return rootView
    }


    //region Init
    private fun initComponents() {
        initList()
        initListeners()
        // Loads only when the list is empty, so a recreated view reuses the items it already holds
        // without fetching again.
        if(list.size == 0) {
            fetchData()
        }
    }

    private fun initList() {
        // The adapter is given the fragment's own list, which fetchData and the delegate change in
        // place.
        calorieBurnedAdapter = HealthCalorieBurnedAdapter(requireContext(), list = list, delegate = object : HealthCalorieBurnedAdapter.HealthCalorieBurnedListener {
            override fun onClick(burnedInfo: CalorieBurnedInfo, adapterPosition: Int) {

            }
        })
        rootView.findViewById<RecyclerView>(R.id.rv_list).adapter = calorieBurnedAdapter
        // Reaching the end of the list calls this fragment's scrollEnd.
        Tools.setScrollEndListener(rootView.findViewById(R.id.rv_list), this)
    }

    private fun initListeners() {
        rootView.findViewById<FloatingActionButton>(R.id.btn_add).setOnClickListener {
            showAddBottomSheet()
        }
    }
    //endregion
    //region Functions
    private fun fetchData() {
        // The list is cleared and the adapter notified before the progress row is shown. The later
        // result then takes the empty-list branch of presenterGetListSuccess and refreshes every
        // row.
        list.clear()
        calorieBurnedAdapter?.notifyDataSetChanged()
        calorieBurnedAdapter?.showProgress()
        presenter?.getCalorieBurnedList(forDate = forDate)
    }


    private fun showAddBottomSheet() {
        setupMenuBottomSheet(R.id.layout_add_calorie_burned_sheet)
        // Until a search runs, the dropdown offers the handyTitle of each entry already loaded.
        val listData = list.filterIsInstance<CalorieBurnedInfo>().map { data ->
            data.handyTitle
        }
        //set listener value auto complete edit text
        searchAdapter = ArrayAdapter(requireContext(), android.R.layout.select_dialog_item, listData)
        handler = Handler(object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                Log.instance().i(msg.toString(), "handleMessage")
                // Only the delayed auto-complete message starts a search; any other message falls
                // through to the return below.
                if (msg.what == TRIGGER_AUTO_COMPLETE) {
                    val text = menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_activity).text.toString()
                     val isText = searchList.find { data ->
                        data.getString("Title").equals(text)
                    }
                    // Searches only for 3 or more characters that are not exactly one of the
                    // current result titles. "ru" is skipped, "run" is searched, and picking
                    // "Running" from the dropdown does not search again.
                    if (text.isNotEmpty() && text.length > 2 && isText == null) {
                        Log.instance().i(text, "text")
                        presenter?.searchActivities(text) { data ->
                            val titles = mutableListOf<String>()
                            // A fresh list, so results from an earlier search never mix with the
                            // new ones.
                            searchList = mutableListOf()
                            selectedActivityIndex = -1
                            for (j in 0 until data.length()) {
                                searchList.add(data.getJSONObject(j))
                                searchList[j].let {
                                    Log.instance().i(it.optString("Title"), "values")
                                    titles.add(it.optString("Title"))
                                }
                            }
                            // searchList and the titles are sorted by the same key, so the
                            // dropdown shows them in the same order as searchList.
                            searchList = searchList.sortedBy {
                                it.getString("Title").length
                            }.toMutableList()
                            val listDataList = titles.sortedBy {
                                it.length
                            }.toMutableList()
                            // The adapter is swapped on the UI thread and skipped if the fragment
                            // is detached, because requireContext throws when there is no context.
                            activity?.runOnUiThread {
                                if (!isAdded) return@runOnUiThread
                                searchAdapter = ArrayAdapter(requireContext(), android.R.layout.select_dialog_item, listDataList)
                                menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_activity).setAdapter(searchAdapter)
                                searchAdapter.notifyDataSetChanged()
                            }
                        }
                    } else {
                        // Short or already matching text keeps the current suggestions and only
                        // refreshes them.
                        activity?.runOnUiThread {
                            searchAdapter.notifyDataSetChanged()
                        }
                    }
                }
                return false
            }
        })
        menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_activity).setAdapter(searchAdapter)
        menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_activity).setOnItemClickListener { parent, view, position, id ->
            // The position is in the filtered dropdown, so the picked title is looked up in searchList.
            selectedActivityIndex = searchList.indexOfFirst { it.getString("Title") == parent.getItemAtPosition(position) }
        }
        // restart the delayed search on every text change
        activityWatcher?.let { menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_activity).removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Removing the pending message before posting a new one makes only the last
                // keystroke within the delay start a search.
                handler.removeMessages(TRIGGER_AUTO_COMPLETE)

                handler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY)
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        }
        activityWatcher = watcher
        menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_activity).addTextChangedListener(watcher)

        // The switch only changes the amount hint between the two placeholder strings.
        menuBottomSheet.findViewById<SwitchCompat>(R.id.sw_not_in_list).setOnCheckedChangeListener { _, value ->
            menuBottomSheet.findViewById<SPLEditText>(R.id.edt_amount).setHint(if(value) getString(R.string.CalorieBurnIsHandyPlaceHolder) else getString(R.string.CalorieBurnNotIsHandyPlaceHolder))
        }

        //trigger to add calories
        menuBottomSheet.findViewById<SPLButton>(R.id.menu_update_btn).setOnClickListener { addNewActivity() }

        val hsv_time = menuBottomSheet.findViewById<SPLHorizontalPickerView>(R.id.hpvTime)
        // The time picker lists the first element of each calorieBurnTimes pair. Picking one fills
        // the hours picker with the CalorieTimes for that pair's ids.
        hsv_time.titles = calorieBurnTimes.map { it.first }.toMutableList()
        menuBottomSheet.findViewById<SPLHorizontalPickerView>(R.id.hpvTime).listener = object : SPLHorizontalPickerAdapter.SPLHorizontalPickerListener {
            override fun onClick(title: String, position: Int) {
                val times = calorieBurnTimes[position].second.map {
                    CalorieTimes.byId(it)
                }.toMutableList<Any>()
                menuBottomSheet.findViewById<SPLHorizontalPickerView>(R.id.hpvHours).titles = times
            }
        }

        val hsv_hours = menuBottomSheet.findViewById<SPLHorizontalPickerView>(R.id.hpvHours)
        // Before any time group is picked, the hours picker shows the first group's entries.
        val first = calorieBurnTimes.first().second.map { CalorieTimes.byId(it) }.toMutableList<Any>()
        hsv_hours.titles = first

        menuBottomSheet.findViewById<SPLHorizontalPickerView>(R.id.hpvHours).listener = object : SPLHorizontalPickerAdapter.SPLHorizontalPickerListener {
            override fun onClick(title: String, position: Int) {
                // The hour itself (1 to 24) is kept; it is the id CalorieTimes reads back.
                selectedTimeIndex = title.substringBefore(":").toInt()
            }
        }
        // The sheet is expanded only after every listener above is wired.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun setupMenuBottomSheet(layoutId: Int) {
        // Throws if main was never set, because the sheet and the dim background belong to the
        // parent's layout.
        menuBottomSheet = main.rootView.findViewById(layoutId)
        val bottomSheetHelper = BottomSheetHelper(menuBottomSheet)
        main.rootView.findViewById<View>(R.id.dim_background).setOnClickListener {
            hideBottomSheet()
        }
        bottomSheetBehavior = bottomSheetHelper.setupBottomSheet(main.rootView.findViewById(R.id.dim_background))
    }


    private fun hideBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }


    private fun addNewActivity() {
        // Checks run in order: hour, then amount, then activity, and each failure shows its own
        // error message.
        if (selectedTimeIndex < 0) {
            showMessage(getString(R.string.Error_CalorieAddBurnTime), "", MessageType.Error)
            return
        }
        val value = menuBottomSheet.findViewById<SPLEditText>(R.id.edt_amount).text.toString()
        // Empty text, or text that fails isValidInt, is rejected before any request is sent.
        if (value.isEmpty() || value.isValidInt() == false) {
            showMessage(getString(R.string.Error_CalorieAddBurnValue), "", MessageType.Error)
            return
        }
        val text = menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_activity).text.toString()
        // selectedActivityIndex is the picked title's index in searchList. An id is required only
        // for a listed activity; an entry by hand (switch on) needs just its title.
        val id: String = if (selectedActivityIndex >= 0 && searchList.count() > selectedActivityIndex) searchList[selectedActivityIndex].getString("ActivityId") else ""
        // Example: with "Yoga" typed but not picked from the list, id is "", so the entry passes
        // only when the switch is on.
        if (text.isEmpty() || (id.isEmpty() && !menuBottomSheet.findViewById<SwitchCompat>(R.id.sw_not_in_list).isChecked)) {
            showMessage(getString(R.string.Error_CalorieAddBurnText), "", MessageType.Error)
            return
        }

        // Both callbacks hide the loading state and the sheet, but only a success reloads this
        // list and the parent.
        showLoading()
        // The picked hour is sent as the time. The switch chooses between a free-text entry and a
        // listed activity id.
        if (menuBottomSheet.findViewById<SwitchCompat>(R.id.sw_not_in_list).isChecked) presenter?.addBurnedCalorieHandy(text, value, selectedTimeIndex, forDate, {
            super.hideLoading()
            hideBottomSheet()
            fetchData()
            main.fetchData()


        }) {
            super@CLR0004FR.hideLoading()
            hideBottomSheet()
        }
        else presenter?.addBurnedCalorie(activityId = id.toInt(), value = value, time = selectedTimeIndex, forDate = forDate, onSuccess = {
            super.hideLoading()
            hideBottomSheet()
            fetchData()
            main.fetchData()


        }) {
            super@CLR0004FR.hideLoading()
            hideBottomSheet()
        }
    }


    /**
     * A back press first closes an expanded sheet; otherwise it leaves the page.
     */
    private fun onBackPressed() {
        if(bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            hideBottomSheet()
        } else {
            finishPage()
        }
    }
    //endregion
    //region UI

    private fun setTotalText() {
    }
    //endregion
    //region interfaces
    override fun scrollEnd() {
    }
    //endregion
    companion object {
        /**
         * Sets the parent that the add sheet and the post-add refresh depend on.
         */
        fun newInstance( fragment: CLR0005FR): CLR0004FR {
            val fr = CLR0004FR()
            fr.main = fragment
            return fr
        }
    }
}
