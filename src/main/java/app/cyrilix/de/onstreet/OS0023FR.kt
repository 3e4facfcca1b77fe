package app.cyrilix.de.onstreet

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.onstreet.OSNewsInfo
import app.cyrilix.de.base.view.extension.removeMultipleEnters
import kotlinx.android.synthetic.main.os0023_fr.view.*

//Description : Fragment to add or edit news

class OS0023FR : FragmentBase() {
    private lateinit var rootView: View
    private var presenter: OS0023VP? = null
    private var newsTargetType: Int = 0
    private var targetId: Int = 0
    private var news: OSNewsInfo? = null  //in case of edit if null then add

    companion object {
        /**
         * The values are stored in fields and not passed as arguments. A null news means add mode;
         * otherwise the page edits that news.
         */
        fun getInstance(newsTargetType: Int = 0,targetId :Int = 0,news: OSNewsInfo? = null): OS0023FR {
            val fr = OS0023FR()
            fr.newsTargetType = newsTargetType
            fr.targetId = targetId
            fr.news = news
            return fr
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.os0023_fr, container, false)
        // Reuse the existing presenter when the view is recreated for the same fragment instance.
        if (presenter == null)
            presenter = OS0023VP(requireContext(), OS0023VPDelegateImpl())
        initComponents()
        return rootView
    }

    //Description : Call init views and init listeners
    private fun initComponents() {
        initViews()
        initListeners()
    }

    //Description : Fill views data
    //                  - news: news to edit
    private fun initViews() {
        // Only in edit mode are the title switched and the current text prefilled; add mode keeps
        // the layout defaults.
        news?.let {
            rootView.os0023_title_tv.text = getString(R.string.OS0023EditNews)
            rootView.news_desc_et.setText(it.description)
        }
    }

    //Description : Init view listeners
    //                    - post_btn : post the news
    //                    - btn_back : close the page
    private fun initListeners() {

        //Action : Post the news
        rootView.os0023_post_btn.setOnClickListener { postNews() }

        rootView.os0023_btn_back.setOnClickListener { finishPage() }
    }


    //Description : Check if the news has text and send it to be edited or added
    private fun postNews() {
        val message = rootView.news_desc_et.text.toString().removeMultipleEnters()
        // Empty text sends nothing and shows no loading.
        if (message.isNotEmpty()) {
            showLoading()
            // Present news is edited by its id; otherwise the news is added to the target given in
            // getInstance.
            news?.let {
                presenter?.editNews(it.newsId, message)
            } ?: presenter?.addNews(newsTargetType,targetId, message)
        }
    }

    //Region OS0023VPDelegate (News Delegate)
    inner class OS0023VPDelegateImpl : OS0023VPDelegate {

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0023FR.showMessage(text, title, messageType)
        }

        //Description : When add news success show message and close the page
        override fun newsAddSuccess() {
            this@OS0023FR.showMessage(getString(R.string.OS0023NewsAddSuccessMsg), messageType = MessageType.Success)
            //set result OK and close the page
            requireActivity().setResult(Activity.RESULT_OK)
            finishPage()
        }

        override fun hideLoading() {
            this@OS0023FR.hideLoading()
        }
    }
    //endregion

}
