/*
 * Shows the day's received-calorie entries and a bottom sheet for adding one. onCreateView creates
 * the presenter, binds the list and add button, and loads entries for forDate; results come back
 * through the inner delegate, which appends them to the shared list. The add sheet lives in the
 * host fragment's root view: typing in the food field waits out a 1000 ms debounce, then searches
 * foods and fills searchList and the dropdown; picking a result parses its units, and the
 * meal-group and hour pickers set the time. addNewFood checks the input, sends it through the
 * presenter, then reloads this list and the host's. newInstance must be used so that main is set
 * before the sheet is opened.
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
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.SPLHorizontalPickerAdapter
import app.cyrilix.de.base.adapters.health.HealthCalorieReceivedAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.health.CalorieTimes
import app.cyrilix.de.base.enums.health.calorieReceiveTimes
import app.cyrilix.de.base.interfaces.OnScrollEndsListener
import app.cyrilix.de.base.model.health.CalorieReceivedInfo
import app.cyrilix.de.base.utils.Log
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.utils.helpers.BottomSheetHelper
import app.cyrilix.de.base.utils.helpers.DateHelper
import app.cyrilix.de.base.view.extension.isValidInt
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLHorizontalPickerView
import app.cyrilix.de.base.widgets.SPLPickerView
import app.cyrilix.de.base.widgets.SPLTextView
import app.cyrilix.de.health.calorie.clr0005.CLR0005FR

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView

import org.json.JSONObject

class CLR0003FR : FragmentBase(), OnScrollEndsListener {
    private lateinit var rootView: View
    /**
     * Set by setupMenuBottomSheet, so the handler, watcher and click code that read it only work
     * after showAddBottomSheet has run.
     */
    lateinit var menuBottomSheet: LinearLayout
    /**
     * The adapter gets this same instance, so every change must be followed by a notify call; it
     * can also hold a non-entry loading row.
     */
    private val list: MutableList<Any> = ArrayList()
    /**
     * Created once in onCreateView and kept if the view is recreated.
     */
    private var presenter: CLR0003VP? = null
    private var calorieReceivedAdapter: HealthCalorieReceivedAdapter? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * Recreated each time the sheet opens; the text watcher reads this field, so it always posts
     * to the newest handler.
     */
    private var handler: Handler? = null
    /**
     * Each text change removes the pending message with this id and posts it again, so a search
     * runs only 1000 ms after the last keystroke.
     */
    private val TRIGGER_AUTO_COMPLETE = 100
    private val AUTO_COMPLETE_DELAY: Long = 1000
    lateinit var searchAdapter: ArrayAdapter<String>
    /**
     * Set only in newInstance; gives the root view that hosts the sheet and the fetchData that is
     * called again after a save.
     */
    private lateinit var main: CLR0005FR
    /**
     * -1 means no hour picked, and addNewFood refuses to save; otherwise it holds the hour read
     * from the hpvHours title.
     */
    private var selectedTimeIndex = -1
    /**
     * Index into searchList; reset to -1 whenever new search results arrive, so a stale index
     * never points into a new list.
     */
    private var selectedFoodIndex = -1
    /**
     * The number paired with the chosen unit name, not its position in the picker; -1 blocks a
     * catalog save.
     */
    private var selectedUnit = -1
    /**
     * Name and number pairs parsed from the chosen food's Units string, in the order they appear
     * there.
     */
    private var selectedFoodUnits = mutableListOf<Pair<String, Int>>()
    /**
     * Kept so that reopening the sheet removes the old watcher before adding a new one, leaving
     * one watcher on the field.
     */
    private var foodWatcher: TextWatcher? = null
    /**
     * The part before the first "T" of the current UTC time in server format, so only the day is
     * sent to the presenter.
     */
    private var forDate =
        DateHelper.server.currentDateToServerString(DateHelper.inapp.currentUTCDate()).split("T")[0]

    companion object {
        /**
         * The only place main is set; a fragment built any other way throws when the add sheet
         * opens.
         */
        fun newInstance(fragment: CLR0005FR): CLR0003FR {
            return CLR0003FR().apply {
                this.main = fragment
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.clr0003_fr, container, false)
        if (presenter == null) {
            presenter = CLR0003VP(this, CLR0003VPDelegateImpl())
        }

        initComponents()

        return rootView
    }

    private fun initComponents() {
        initList()
        initListeners()

        // Loads only when the list is empty, so a list kept from an earlier view is not fetched
        // again.
        if (list.size == 0) {
            fetchData()
        }
    }

    private fun initList() {
        // The adapter's click callback is left empty, so tapping an entry does nothing.
        calorieReceivedAdapter =
            HealthCalorieReceivedAdapter(requireContext(), list,
                object : HealthCalorieReceivedAdapter.HealthCalorieReceivedListener {
                    override fun onClick(burnedInfo: CalorieReceivedInfo, adapterPosition: Int) {

                    }
                })
        rootView.findViewById<RecyclerView>(R.id.rv_list).adapter = calorieReceivedAdapter
        // Registers this fragment's scrollEnd for the list.
        Tools.setScrollEndListener(rootView.findViewById<RecyclerView>(R.id.rv_list), this)
    }

    private fun initListeners() {
        rootView.findViewById<FloatingActionButton>(R.id.btn_add).setOnClickListener {
            showAddBottomSheet()
        }
    }

    /**
     * Clears and notifies before the progress row is shown, so old rows vanish at once; the reply
     * reaches presenterGetListSuccess, which sees an empty list and redraws everything.
     */
    private fun fetchData() {
        list.clear()
        calorieReceivedAdapter?.notifyDataSetChanged()
        calorieReceivedAdapter?.showProgress()
        presenter?.getCalorieReceivedList(forDate)
    }

    /**
     * The latest search results, sorted by name length; each object is read for its Name, Units
     * and FoodId keys.
     */
    var searchList = mutableListOf<JSONObject>()
    private fun showAddBottomSheet() {
        // Every opening rebinds the adapter, handler and all listeners in the sheet.
        setupMenuBottomSheet(R.id.layout_add_calorie_received_sheet)

        // Before any search, the suggestions are the titles of entries already received (a
        // loading row in the list is skipped).
        val data = list.filterIsInstance<CalorieReceivedInfo>().map { it.handyTitle }

        searchAdapter =
            ArrayAdapter<String>(
                requireContext(),
                android.R.layout.select_dialog_item,
                data
            )
        // Handler(Callback) binds to the looper of the thread that builds it, so messages are
        // handled there.
        handler = Handler(object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                Log.instance().i(msg.toString(), "handleMessage")
                if (msg.what == TRIGGER_AUTO_COMPLETE) {
                    val text =
                        menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_food).text.toString()
                    // A text that exactly matches a result name (as after picking a suggestion)
                    // does not search again.
                    val isFound = searchList.firstOrNull { it.getString("Name") == text }
                    // Needs at least three characters: "egg" searches, "eg" does not.
                    if (text.length > 2 && isFound == null) {
                        Log.instance().i(text, "text")
                        presenter?.searchFoods(text, onSuccess = { foods ->
                            //Get values
                            val values = mutableListOf<String>()
                            searchList = mutableListOf()
                            selectedFoodIndex = -1
                            for (index in 0..foods.length() - 1) {
                                val value = foods.getJSONObject(index)
                                searchList.add(value)
                                Log.instance().i(value.optString("Name"), "values")
                                values.add(value.optString("Name"))
                            }
                            searchList = searchList.sortedBy { it.getString("Name").length }
                                .toMutableList()
                            val sortedList = values.sortedBy { it.length }.toMutableList()
                            activity?.runOnUiThread {
                                // requireContext would throw once the fragment is detached, so a
                                // late reply is dropped.
                                if (!isAdded) return@runOnUiThread
                                searchAdapter = ArrayAdapter<String>(
                                    requireContext(),
                                    android.R.layout.select_dialog_item,
                                    sortedList
                                )
                                menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_food)
                                    .setAdapter(searchAdapter)
                                searchAdapter.notifyDataSetChanged()
                            }
                        })
                    } else activity?.runOnUiThread {
                        searchAdapter.notifyDataSetChanged()
                    }
                    return false
                }
                return false
            }
        })
        menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_food)
            .setAdapter(searchAdapter)
        menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_food)
            .setOnItemClickListener { parent, view, position, id ->
                // The position is in the filtered dropdown, so the picked name is looked up in
                // searchList. A suggestion from today's entries is not in searchList and picks nothing.
                selectedFoodIndex = searchList.indexOfFirst { it.getString("Name") == parent.getItemAtPosition(position) }
                if (selectedFoodIndex < 0) return@setOnItemClickListener
                val unitStrings = searchList[selectedFoodIndex].getString("Units")
                // A Units string such as "g":1,"cup":2 becomes ("g",1) and ("cup",2) once the
                // quotes are removed; a part without ":" or with a non-integer number throws.
                val units = if (unitStrings.contains(","))
                    unitStrings.split(",").toMutableList()
                else mutableListOf(unitStrings)
                val parsedUnits = units.map { unit ->
                    val splitData = unit.replace("\"", "").split(":")
                    Pair(splitData[0], splitData[1].toInt())
                }
                // Units of a previously selected food must not carry over
                selectedFoodUnits.clear()
                selectedFoodUnits.addAll(parsedUnits)
                // The first unit becomes the default shown and selected.
                if (selectedFoodUnits.size > 0) {
                    menuBottomSheet.findViewById<SPLTextView>(R.id.tv_unit)
                        .setText(selectedFoodUnits[0].first)
                    selectedUnit = selectedFoodUnits[0].second
                }
            }
        foodWatcher?.let {
            menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_food)
                .removeTextChangedListener(it)
        }
        menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_food)
            .addTextChangedListener(
                object : TextWatcher{
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // Moves the pending search forward on every change (the debounce described at
                // TRIGGER_AUTO_COMPLETE).
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    handler!!.removeMessages(TRIGGER_AUTO_COMPLETE)
                    handler!!.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY)
                }

                override fun afterTextChanged(p0: Editable?) {
                }
            }.also { foodWatcher = it })

        // When checked, the food is entered as free text: the unit row hides and the amount hint
        // changes.
        menuBottomSheet.findViewById<SwitchCompat>(R.id.sw_not_in_list)
            .setOnCheckedChangeListener { compoundButton, boolean ->
                menuBottomSheet.findViewById<SPLEditText>(R.id.edt_amount).setHint(
                    if (boolean) getString(R.string.CalorieReceiveIsHandyPlaceHolder)
                    else getString(R.string.CalorieReceiveNotIsHandyPlaceHolder)
                )
                menuBottomSheet.findViewById<LinearLayout>(R.id.ll_pick_unit)
                    .visibility = if (boolean) View.GONE else View.VISIBLE
            }

        menuBottomSheet.findViewById<SPLButton>(R.id.menu_update_btn).setOnClickListener {
            addNewFood()
        }

        menuBottomSheet.findViewById<RelativeLayout>(R.id.btn_pick_unit).setOnClickListener {
            showUnitPicker()
        }

        menuBottomSheet.findViewById<SPLHorizontalPickerView>(R.id.hpvTime)
            .titles = calorieReceiveTimes.map { calorie -> calorie.first }.toMutableList()
        // Choosing a meal group replaces the hour titles with that group's entries.
        // selectedTimeIndex holds the hour picked in hpvHours, not a position in the group list.
        menuBottomSheet.findViewById<SPLHorizontalPickerView>(R.id.hpvTime).listener =
            object : SPLHorizontalPickerAdapter.SPLHorizontalPickerListener {
                // position indexes calorieReceiveTimes; that group's ids are turned into hour
                // titles through CalorieTimes.byId.
                override fun onClick(title: String, position: Int) {
                    menuBottomSheet.findViewById<SPLHorizontalPickerView>(R.id.hpvHours)
                        .titles = calorieReceiveTimes[position].second.map { CalorieTimes.byId(it) }
                            .toMutableList()
                }
            }
        // Until a group is chosen, the hour picker shows the first group's entries.
        menuBottomSheet.findViewById<SPLHorizontalPickerView>(R.id.hpvHours)
            .titles = calorieReceiveTimes.first().second.map { CalorieTimes.byId(it) }
                .toMutableList()
        menuBottomSheet.findViewById<SPLHorizontalPickerView>(R.id.hpvHours)
            .listener =
                object : SPLHorizontalPickerAdapter.SPLHorizontalPickerListener {
                    override fun onClick(title: String, position: Int) {
                        // A title such as "14:30" gives 14.
                        selectedTimeIndex = title.substringBefore(":").toInt()
                    }
                }
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Checks the time, then the amount, then the food text with either a search match or the
     * switch on; the unit is checked last, after loading is already shown.
     */
    private fun addNewFood() {
        if (selectedTimeIndex < 0) {
            showMessage(getString(R.string.Error_CalorieAddReceiveTime), "", MessageType.Error)
            return
        }
        val amount = menuBottomSheet.findViewById<SPLEditText>(R.id.edt_amount).text.toString()
        if (amount.isEmpty() || amount.isValidInt() == false) {
            showMessage(getString(R.string.Error_CalorieAddReceiveValue), "", MessageType.Error)
            return
        }
        val inListFood =
            menuBottomSheet.findViewById<MaterialAutoCompleteTextView>(R.id.edt_food).text.toString()
        // The size check keeps the lookup inside the current searchList.
        val foodId = if (selectedFoodIndex >= 0 && searchList.size > selectedFoodIndex)
            searchList[selectedFoodIndex].getString("FoodId")
        else ""
        // Typed text that no search result matches is refused unless the switch is on.
        if (inListFood.isEmpty() || (foodId.isEmpty() && !menuBottomSheet.findViewById<SwitchCompat>(R.id.sw_not_in_list).isChecked)) {
            showMessage(getString(R.string.Error_CalorieAddReceiveText), "", MessageType.Error)
            return
        }
        showLoading()
        if (menuBottomSheet.findViewById<SwitchCompat>(R.id.sw_not_in_list).isChecked) {
            // The time is sent as the picked hour (1 to 24), the id CalorieTimes reads back.
            presenter?.addReceivedCalorieHandy(
                inListFood,
                amount,
                selectedTimeIndex,
                forDate,
                onSuccess = {
                    super.hideLoading()
                    hideBottomSheet()
                    fetchData()
                    main.fetchData()
                },
                onFailure = {
                    super.hideLoading()
                    hideBottomSheet()
                }
            )
        } else {
            // Loading was already shown above, so it is hidden before the message.
            if (selectedUnit < 0) {
                super.hideLoading()
                showMessage(getString(R.string.Error_CalorieAddReceiveUnit), "", MessageType.Error)
                return
            }
            // FoodId arrives as a string in the search JSON and is parsed here.
            presenter?.addReceivedCalorie(
                foodId.toInt(),
                amount,
                selectedUnit,
                selectedTimeIndex,
                forDate,
                onSuccess = {
                    super.hideLoading()
                    hideBottomSheet()
                    fetchData()
                    main.fetchData()
                },
                onFailure = {
                    super.hideLoading()
                    hideBottomSheet()
                }
            )
        }
    }

    /**
     * The picked index maps back into selectedFoodUnits, so the picker shows that list in the same
     * order.
     */
    private fun showUnitPicker() {
        val listener = object : SPLPickerView.SPLPickerViewListener {
            override fun onItemSelectedListener(item: String, index: Int) {
                menuBottomSheet.findViewById<SPLTextView>(R.id.tv_unit).setText(item)
                selectedUnit = selectedFoodUnits[index].second
            }
        }
        SPLPickerView(
            "",
            selectedFoodUnits.map { it.first }.toMutableList(),
            selectedTimeIndex,
            listener
        ).show(parentFragmentManager, "datePicker")
    }

    /**
     * The sheet and dim background are looked up in main's root view, not this fragment's; tapping
     * the dim area hides the sheet.
     */
    private fun setupMenuBottomSheet(layoutId: Int) {
        menuBottomSheet = main.rootView.findViewById(layoutId)
        val helper = BottomSheetHelper(menuBottomSheet)
        main.rootView.findViewById<View>(R.id.dim_background).setOnClickListener {
            hideBottomSheet()
        }
        bottomSheetBehavior =
            helper.setupBottomSheet(main.rootView.findViewById<View>(R.id.dim_background))

    }

    private fun hideBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * An open sheet is closed first; otherwise the page is finished.
     */
    private fun onBackPressed() {
        if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            hideBottomSheet()
        } else finishPage()
    }

    private fun setTotalText() {
    }

    override fun scrollEnd() {

    }

    //#region Delegate Implementation
    inner class CLR0003VPDelegateImpl : CLR0003VPDelegate {

        /**
         * Example: with 10 rows and 5 new items, scrollIndex is 10 and rows 10 to 14 are
         * announced; an empty list gets a full redraw.
         */
        override fun presenterGetListSuccess(items: List<CalorieReceivedInfo>) {
            val isEmpty = list.size == 0
            list.addAll(items)
            val scrollIndex = list.size - items.size
            setTotalText()
            if (!isEmpty) calorieReceivedAdapter?.notifyItemRangeInserted(
                scrollIndex,
                items.size
            )
            else calorieReceivedAdapter?.notifyDataSetChanged()
        }

        /**
         * Hides the adapter's progress row, separate from the fragment's loading shown in
         * addNewFood.
         */
        override fun hideLoading() {
            calorieReceivedAdapter?.hideProgress()
        }

        /**
         * Forwards to the fragment's own showMessage, since this name inside the inner class
         * refers to the delegate method.
         */
        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@CLR0003FR.showMessage(text, title, messageType)
        }
    }
    //#endregion
}
