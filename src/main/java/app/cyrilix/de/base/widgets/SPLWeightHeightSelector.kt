/*
 * Provides a compound view that lets the user pick a height and a weight, each from a NumberPicker
 * whose unit is chosen with a SegmentedButton. The picker never holds a measurement itself: its
 * value is an index into one of four prebuilt lists, and getSelectedArray chooses the list from
 * the checked unit radio button. The value properties read and write through that index, and the
 * unit listeners rebuild the picker range and labels before resetting to a default. A styleable
 * attribute decides whether the height row, the weight row or both are shown.
 */
package app.cyrilix.de.base.widgets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.NumberPicker
import android.widget.RadioButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.health.CalorieHeightUnit
import app.cyrilix.de.base.enums.health.CalorieWeightUnit
import app.cyrilix.de.base.utils.Log
import app.cyrilix.de.base.view.extension.rounded
import app.cyrilix.de.base.widgets.segmentedButton.SegmentedButton

class SPLWeightHeightSelector : ConstraintLayout {
    /**
     * Each constructor inflates before applying the selector type, because initSelectorType looks
     * up llWeight and llHeight, which exist only after inflation.
     */
    constructor(context: Context) : super(context) {
        this.inflateView(context)
        this.initSelectorType(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.inflateView(context)
        this.initSelectorType(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.inflateView(context)
        this.initSelectorType(context, attrs)
    }

    /**
     * Kotlin runs these initializers before any secondary constructor body, so the lists already
     * exist when inflateView fills them.
     */
    private val FTArray = mutableListOf<Double>()
    private val CMArray = mutableListOf<Double>()

    private val KGArray = mutableListOf<Double>()
    private val POArray = mutableListOf<Double>()
    /**
     * The picker is matched by reference against height_picker, and any other picker gets a weight
     * list; within each pair the checked radio button decides the unit.
     */
    private fun getSelectedArray(pickerView: NumberPicker): List<Double> {
        return if (pickerView == findViewById<NumberPicker>(R.id.height_picker)) {
            if (findViewById<RadioButton>(R.id.rb_height_cm).isChecked) {
                CMArray
            } else {
                FTArray
            }
        } else {
            if (findViewById<RadioButton>(R.id.rb_weight_kg).isChecked) {
                KGArray
            } else {
                POArray
            }
        }
    }


    var heightValue: Double
        get() {
            val array = getSelectedArray(findViewById(R.id.height_picker))
            // The picker's value is an index, valid because minValue is 0 and maxValue is the
            // selected list's size minus one.
            return array[findViewById<NumberPicker>(R.id.height_picker).value]
        }
        set(value) {
            // The lookup uses exact Double equality, so a value not in the current unit's list
            // leaves the picker where it was instead of failing.
            val index = getSelectedArray(findViewById(R.id.height_picker)).indexOfFirst {
                it == value
            }
            if (index >= 0) {
                findViewById<NumberPicker>(R.id.height_picker).value = index
            }
        }

    var heightUnit: CalorieHeightUnit
        get() {
            // Any checked id other than rb_height_cm, including none, reads as FT.
            return if (findViewById<SegmentedButton>(R.id.height_picker_unit).checkedRadioButtonId == R.id.rb_height_cm) {
                CalorieHeightUnit.CM
            } else {
                CalorieHeightUnit.FT
            }
        }
        set(value) {
            val unitId = if (value == CalorieHeightUnit.CM) {
                R.id.rb_height_cm
            } else {
                R.id.rb_height_in
            }
            // When this change reaches the listener in initListeners, the height is reset to its
            // unit default, so a caller changing both should set the unit before the value.
            findViewById<SegmentedButton>(R.id.height_picker_unit).check(unitId)
        }


    var weightValue: Double
        get() {
            val array = getSelectedArray(findViewById(R.id.weight_picker))
            return array[findViewById<NumberPicker>(R.id.weight_picker).value]
        }
        set(value) {
            val index = getSelectedArray(findViewById(R.id.weight_picker)).indexOfFirst {
                it == value
            }
            if (index >= 0) {
                findViewById<NumberPicker>(R.id.weight_picker).value = index
            }
        }


    var weightUnit: CalorieWeightUnit
        get() {
            return if (findViewById<SegmentedButton>(R.id.weight_picker_unit).checkedRadioButtonId == R.id.rb_weight_kg) {
                CalorieWeightUnit.KG
            } else {
                CalorieWeightUnit.PO
            }
        }
        set(value) {
            val unitId = if (value == CalorieWeightUnit.KG) {
                R.id.rb_weight_kg
            } else {
                R.id.rb_weight_po
            }
            findViewById<SegmentedButton>(R.id.weight_picker_unit).check(unitId)
        }


    private fun inflateView(context: Context) {
        inflate(context, R.layout.layout_weight_height_selector, this)
        // Lists must be filled before initComponents sizes the pickers from them.
        this.initArrays()
        this.initComponents()
        // Listeners are attached last, so the initial check calls in initComponents do not trigger
        // the default resets, and initComponents sets the starting values itself.
        this.initListeners()
    }

    private fun initListeners() {
        // Inside these lambdas `this` is the SegmentedButton that was checked
        findViewById<SegmentedButton>(R.id.weight_picker_unit).onSegmentChecked { _ ->
            this@SPLWeightHeightSelector.reloadWeightPickerList()
            if (this.findViewById<RadioButton>(R.id.rb_weight_kg).isChecked) {
                // After a unit switch, the reload has already swapped the list, so these defaults
                // are looked up in the new unit's list.
                weightValue = 75.0
            } else {
                weightValue = 165.0
            }
        }

        findViewById<SegmentedButton>(R.id.height_picker_unit).onSegmentChecked { _ ->
            this@SPLWeightHeightSelector.reloadHeightPickerList()
            if (this.findViewById<RadioButton>(R.id.rb_height_cm).isChecked) {
                heightValue = 175.0
            } else {
                heightValue = 5.7
            }
        }
    }

    private fun initComponents() {
        findViewById<SegmentedButton>(R.id.height_picker_unit).check(R.id.rb_height_cm)
        findViewById<SegmentedButton>(R.id.weight_picker_unit).check(R.id.rb_weight_kg)

        this.reloadWeightPickerList()
        this.reloadHeightPickerList()

        // 175.0 is found at index 121 of CMArray (175 minus 54), and 75.0 at index 74 of KGArray.
        this.heightValue = 175.0
        this.weightValue = 75.0
    }


    private fun reloadHeightPickerList() {
        findViewById<NumberPicker>(R.id.height_picker).minValue = 0
        // maxValue is taken from whichever list the checked unit selects, so the selectable
        // indices cover exactly that list.
        findViewById<NumberPicker>(R.id.height_picker).maxValue =
            getSelectedArray(findViewById(R.id.height_picker)).count() - 1
        findViewById<NumberPicker>(R.id.height_picker)
            .apply {
                displayedValues =
                    getSelectedArray(findViewById(R.id.height_picker)).map {
                        // Foot values keep their decimal text, for example 5.7, while centimetres
                        // are shown through rounded(0).
                        if (this@SPLWeightHeightSelector.findViewById<RadioButton>(R.id.rb_height_in).isChecked) {
                            it.toString()
                        } else {
                            it.rounded(0)
                        }
                    }.toTypedArray()
            }
        Log.instance().i(
            "size H: " + getSelectedArray(findViewById(R.id.height_picker)).count()
        )
    }


    private fun reloadWeightPickerList() {
        findViewById<NumberPicker>(R.id.weight_picker).minValue = 0
        findViewById<NumberPicker>(R.id.weight_picker).maxValue =
            getSelectedArray(findViewById(R.id.weight_picker)).count() - 1
        findViewById<NumberPicker>(R.id.weight_picker)
            .apply {
                displayedValues =
                    getSelectedArray(findViewById(R.id.weight_picker)).map {
                        it.rounded(0)
                    }.toTypedArray()
            }
        Log.instance().i(
            "size W: " + getSelectedArray(findViewById(R.id.weight_picker)).count()
        )
    }

    private fun initArrays() {
        (generateSequence(1.8) { it + 0.1 }).takeWhile { it <= 8.2 }.forEach {
            // Each foot step is offset by 0.01, passed through rounded(1) and stored as a Double,
            // so the stored values are what the exact-equality lookup in the height setter must
            // match.
            FTArray.add((it + 0.01).rounded(1).toDouble())
        }

        (generateSequence(54.0) { it + 1.0 }).takeWhile { it <= 250.0 }.forEach {
            // Whole-number steps are exact in Double: 54 to 250 gives 197 entries, KG 1 to 700
            // gives 700 entries, and PO 2 to 1600 gives 1599 entries.
            CMArray.add(it)
        }

        (generateSequence(1.0) { it + 1.0 }).takeWhile { it <= 700.0 }.forEach {
            KGArray.add(it)
        }

        (generateSequence(2.0) { it + 1.0 }).takeWhile { it <= 1600.0 }.forEach {
            POArray.add(it)
        }


    }

    private fun initSelectorType(context: Context, attrs: AttributeSet?) {
        // The mode is read by index 0 of the styleable with default 0, and a value outside 0 to 2
        // leaves the layout's own visibility unchanged.
        val typedArray: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.SPLWeightHeightSelector)

        // 0: weight and height, 1: weight only, 2: height only
        when (typedArray.getInt(0, 0)) {
            0 -> {
                findViewById<LinearLayoutCompat>(R.id.llWeight).visibility = View.VISIBLE
                findViewById<LinearLayoutCompat>(R.id.llHeight).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<LinearLayoutCompat>(R.id.llWeight).visibility = View.VISIBLE
                findViewById<LinearLayoutCompat>(R.id.llHeight).visibility = View.GONE
            }
            2 -> {
                findViewById<LinearLayoutCompat>(R.id.llWeight).visibility = View.GONE
                findViewById<LinearLayoutCompat>(R.id.llHeight).visibility = View.VISIBLE
            }
        }


        // Recycling happens after the mode has been read, since the TypedArray must not be used
        // once returned.
        typedArray.recycle()
    }


}
