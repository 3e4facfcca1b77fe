/*
 * Settings screen fragment: it inflates its layout, shows the current language on a button and
 * wires each row to a page or a dialog. An instance must be built through getInstance, which sets
 * personInfo before the edit-profile row reads it. Choosing a language stores it in Config,
 * rebuilds App.context with that locale and restarts from SplashActivity. Profile editing goes
 * through a result launcher, and a RESULT_OK from that activity is passed up to the host activity
 * before this page closes.
 */
package app.cyrilix.de.base.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.App
import app.cyrilix.de.R
import app.cyrilix.de.SplashActivity
import app.cyrilix.de.base.Config
import app.cyrilix.de.base.activity.BA0017AC
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.LanguageAdapter
import app.cyrilix.de.base.enums.EnumTermsLinks
import app.cyrilix.de.base.enums.Language
import app.cyrilix.de.base.model.PersonInfo
import app.cyrilix.de.base.utils.FragmentLoader
import app.cyrilix.de.base.utils.helpers.LocaleHelper
import app.cyrilix.de.base.widgets.SPLButton

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton

class BA0020FR : FragmentBase() {
    private lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        rootView = inflater.inflate(R.layout.ba0020_fr, container, false)
        // The result launcher is registered here in onCreateView, which runs before the fragment
        // starts, as the Activity Result API requires.
        initComponents()
        return rootView
    }

    private fun initComponents() {
        // A successful edit is passed on to the host activity so that its caller also receives
        // RESULT_OK. A cancelled edit leaves the page open.
        editProfileLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()){result->
                if (result.resultCode == RESULT_OK) {
                    requireActivity().setResult(RESULT_OK, Intent())
                    finishPage()
                }
            }

        val languageButton = rootView.findViewById<MaterialButton>(R.id.btnSelectLanguage)
        // Shows the title of the language whose value matches Config.defaultLanguage, or the
        // generic language label if none matches.
        val currentLanguage =
            Language.toList().firstOrNull { it.value == Config.defaultLanguage }?.title()
                ?: getString(R.string.language)
        languageButton.text = currentLanguage

        languageButton.setOnClickListener {
            showLanguageSelectionDialog()
        }
        initListeners()
    }


    private fun showLanguageSelectionDialog() {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        // Inflated with a null parent because the bottom sheet provides its own container through
        // setContentView.
        val dialogView = layoutInflater.inflate(R.layout.layout_language_selection_dialog, null)

        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recyclerViewLanguages)

        val dataList = Language.toList()

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = LanguageAdapter(dataList) { selectedItem ->
            // Apply the chosen language and restart from the splash screen
            Config.defaultLanguage = selectedItem.value
            // requireContext() is still valid here because finish() is only called after the new
            // activity has been started.
            App.context = LocaleHelper.setLocale(requireContext(), Config.defaultLanguage)
            val intent = Intent(requireContext(), SplashActivity::class.java)
            startActivity(intent)
            // Finishing removes this activity from the back stack, so pressing back from the
            // splash screen does not return to the page in the old language.
            requireActivity().finish()
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.setContentView(dialogView)
        bottomSheetDialog.show()
    }

    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.back_btn).setOnClickListener {
            finishPage()
        }
        rootView.findViewById<RelativeLayout>(R.id.edit_profile_btn).setOnClickListener {
            val intent = Intent(requireContext(), BA0017AC::class.java)
            // personInfo must already have been set by getInstance; otherwise this read throws
            // UninitializedPropertyAccessException.
            intent.putExtra("personInfo", personInfo)
            // Launching through the registered launcher delivers the result to the callback set up
            // in initComponents.
            editProfileLauncher.launch(intent)
        }
        rootView.findViewById<RelativeLayout>(R.id.manage_account_btn).setOnClickListener {
            FragmentLoader.Authentication.loadManageAccountPage(requireContext())
        }
        rootView.findViewById<RelativeLayout>(R.id.feedback_btn).setOnClickListener {
            FragmentLoader.SP.loadFeedBackPage(requireContext())
        }
        rootView.findViewById<RelativeLayout>(R.id.terms_btn).setOnClickListener {
            FragmentLoader.SP.loadWebPage(
                requireContext(),
                EnumTermsLinks.SPRegister.value
            )
        }
        rootView.findViewById<RelativeLayout>(R.id.privacy_btn).setOnClickListener {
            FragmentLoader.SP.loadWebPage(
                requireContext(),
                EnumTermsLinks.SPPrivacyPolicy.value
            )
        }

    }

    /**
     * Set only by getInstance and never written to arguments or saved state. The edit-profile
     * click depends on it.
     */
    private lateinit var personInfo: PersonInfo
    private lateinit var editProfileLauncher: ActivityResultLauncher<Intent>



    companion object {
        // Factory that attaches the person to be edited; the no-arg constructor on its own leaves
        // personInfo uninitialized.
        fun getInstance(personInfo: PersonInfo): BA0020FR {
            val fr = BA0020FR()
            fr.personInfo = personInfo
            return fr
        }
    }
}
