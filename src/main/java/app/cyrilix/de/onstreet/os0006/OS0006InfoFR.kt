/*
 * Shows a cup's details as rows in a RecyclerView. The fragment must be built through getInstance
 * so that cup is set before onCreateView runs. Creating the view binds the adapter to the list
 * field, shows loading and asks the presenter for the cup's rows. The presenter answers through
 * the inner delegate, which replaces the list contents and refreshes the adapter.
 */
package app.cyrilix.de.onstreet.os0006

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.adapters.onstreet.OS0006InfoAdapter
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSCupInfo

class OS0006InfoFR : FragmentBase() {
	private lateinit var rootView: View
	private var presenter: OS0006InfoVP? = null
	private lateinit var oS0006InfoAdapter: OS0006InfoAdapter
	
	/**
	 * The adapter holds this same list instance, so its contents are changed in place and the list
	 * is never reassigned.
	 */
	private val list = ArrayList<Any>()
	private lateinit var cup: OSCupInfo
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		rootView = inflater.inflate(R.layout.os0006_info_fr, container, false)
		// When the view is recreated for the same fragment instance, the existing presenter is
		// kept.
		if (presenter == null) {
			presenter = OS0006InfoVP(requireContext(), OS0006InfoVPDelegateImpl())
		}
		initComponents()
		return rootView
	}
	
	override fun onPause() {
		super.onPause()
	}
	
	override fun onResume() {
		super.onResume()
	}
	
	override fun onLowMemory() {
		super.onLowMemory()
	}
	
	private fun initComponents() {
		initList()
		fetchData()
	}
	
	private fun initList() {
		oS0006InfoAdapter = OS0006InfoAdapter(requireContext(), list)
		
		val listView: RecyclerView = rootView.findViewById(R.id.rv_list)
		listView.adapter = oS0006InfoAdapter
	}
	
	private fun fetchData() {
		showLoading()
		// Passes year 0, which is the same as the parameter's default.
		presenter?.getCupInfos(cup, 0)
	}
	
	//region -- Delegates --
	
	inner class OS0006InfoVPDelegateImpl: OS0006InfoVPDelegate {
		@SuppressLint("NotifyDataSetChanged")
		override fun presenter(fetched: MutableList<Any>) {
			list.clear()
			list.addAll(fetched)
			
			// The whole list is refreshed because every delivery replaces its entire contents.
			oS0006InfoAdapter.notifyDataSetChanged()
		}
		
		override fun hideLoading() {
			this@OS0006InfoFR.hideLoading()
		}
		
		override fun showMessage(text: String, title: String, messageType: MessageType) {
			this@OS0006InfoFR.showMessage(text, title, messageType)
		}
	}
	
	//endregion
	
	companion object {
		fun getInstance(
			cupInfo: OSCupInfo,
		): OS0006InfoFR {
			val fr = OS0006InfoFR()
			fr.cup = cupInfo
			return fr
		}
	}
}
