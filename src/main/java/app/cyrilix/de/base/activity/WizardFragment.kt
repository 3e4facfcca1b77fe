/*
 * Base for the pages of a step-by-step wizard hosted by WizardActivity. Pages keep no form state
 * of their own: every setter and getter reads or writes the activity's shared wizardData JSON
 * object, and getParams returns that same object. Back presses are intercepted, so the first page
 * asks the activity to end the wizard and later pages step back one page.
 */
package app.cyrilix.de.base.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback

import app.cyrilix.de.base.enums.onstreet.SportWizardType
import app.cyrilix.de.base.interfaces.OnBackPressed

import org.json.JSONObject

import java.io.Serializable

/**
 * Every member casts requireActivity() to WizardActivity, so a page must be attached to that
 * activity. A detached page makes requireActivity throw IllegalStateException, and any other host
 * makes the cast throw ClassCastException.
 */
abstract class WizardFragment : FragmentBase(), OnBackPressed {

    lateinit var rootView: View

    abstract fun isFormValid(): Boolean

    abstract fun loadFormValues()


    val wizardType: SportWizardType
        get() {
            return (requireActivity() as WizardActivity).wizardType
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // It is enabled from creation and registered with this fragment as lifecycle owner. It
        // therefore receives back presses only while the page is started and is dropped when the
        // page is destroyed.
        val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if ((requireActivity() as WizardActivity).pageIndex == 0) {
                    (requireActivity() as WizardActivity).finishWizardDialog()
                } else {
                    loadPreviousPage()
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }


    open fun loadNextPage(validation: Boolean = true) {
        (requireActivity() as WizardActivity).loadNextPage()
    }

    open fun loadPreviousPage() {
        (requireActivity() as WizardActivity).loadPreviousPage()
    }


    /**
     * JSONObject.put replaces any value already stored under the key.
     */
    open fun setValue(key: String, value: Any) {

        (requireActivity() as WizardActivity).wizardData.put(key, value)

    }

    /**
     * Like the typed getters below, this throws JSONException when the key is missing. The
     * org.json getters coerce where they can: getInt on the string "5" returns 5, while a
     * non-numeric string throws.
     */
    open fun get(key: String): Any {

        return (requireActivity() as WizardActivity).wizardData[key]

    }

    open fun getString(key: String): String {

        return (requireActivity() as WizardActivity).wizardData.getString(key)

    }


    open fun getBoolean(key: String): Boolean {

        return (requireActivity() as WizardActivity).wizardData.getBoolean(key)

    }

    open fun getDouble(key: String): Double {

        return (requireActivity() as WizardActivity).wizardData.getDouble(key)

    }

    open fun getInt(key: String): Int {

        return (requireActivity() as WizardActivity).wizardData.getInt(key)

    }


    open fun getLong(key: String): Long {

        return (requireActivity() as WizardActivity).wizardData.getLong(key)

    }

    /**
     * Returns the live shared object, not a copy, so a caller's changes are seen by every page.
     */
    open fun getParams(): JSONObject {

        return (requireActivity() as WizardActivity).wizardData


    }

    /**
     * A Fragment's own fields cannot be serialized, so a page goes through the Intent
     * (Tools.launchWizard) as its class name and is made anew, empty, on the other side.
     */
    protected fun writeReplace(): Any = PageRef(javaClass.name)

    private class PageRef(val className: String) : Serializable {
        // Class.forName and getDeclaredConstructor throw if the class cannot be found or has no
        // no-argument constructor, which makes deserialization fail.
        private fun readResolve(): Any = Class.forName(className).getDeclaredConstructor().newInstance()
    }
}
