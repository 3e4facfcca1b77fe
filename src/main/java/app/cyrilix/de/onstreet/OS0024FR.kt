/*
 * Shows a screen where scores for both sides of a match are entered and the result is submitted. A
 * caller builds it through getInstance with the match. onCreateView inflates the layout, creates
 * the presenter with an inner delegate, fills avatars and names by participant type, and wires the
 * score fields. Each parsed score updates aPoint or bPoint and recolors both backgrounds as
 * higher, lower or draw. The confirm button derives a win or draw code and hands it with both
 * scores to the presenter, which answers through the delegate.
 */
package app.cyrilix.de.onstreet

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.enums.onstreet.MatchResult
import app.cyrilix.de.base.enums.onstreet.OSParticipantType
import app.cyrilix.de.base.model.onstreet.OSMatchInfo
import app.cyrilix.de.base.widgets.SPLAvatarView
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLEditText
import app.cyrilix.de.base.widgets.SPLTextView

class OS0024FR: FragmentBase() {

    private lateinit var rootView: View
    /**
     * Set only through getInstance, and read by initViews and setMatchResult, so the fragment must
     * be created that way before its view is built.
     */
    private lateinit var match: OSMatchInfo

    /**
     * Created on the first onCreateView and reused if the same instance builds its view again.
     */
    private var presenter: OS0024VP? = null

    /**
     * Latest parsed score for each side; both start at 0.0, so before any input the screen shows a
     * draw.
     */
    private var aPoint = 0.0
    private var bPoint = 0.0


    companion object {
        fun getInstance(osMatchInto: OSMatchInfo): OS0024FR {
            val fragment = OS0024FR()
            fragment.match = osMatchInto
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.os0024_fr, container, false)

        if(presenter == null) {
            presenter = OS0024VP(requireContext(), OS0024VPDelegateImpl())
        }

        initComponents()

        return rootView
    }

    private fun initComponents() {
        initViews()

        initListeners()
        // Runs once here so both backgrounds start in the draw state and the buttons have
        // listeners before any typing.
        updateScoreBackgrounds()
    }

    private fun initViews() {
        val participantType = match.participantType

        // A player match labels each side from displayName and a team match from fullName; any
        // other type leaves avatars and names as the layout has them.
        if (participantType == OSParticipantType.PLAYER.value) {

            // participantA
            val aAvatar: SPLAvatarView = rootView.findViewById(R.id.a_avatar)
            // The name is filled from the participant object that loadImage passes to this
            // callback.
            aAvatar.loadImage(match.participantA, R.drawable.ic_user) { participant ->
                rootView.findViewById<SPLTextView>(R.id.a_name)
                    .text = participant.displayName
            }

            // participantB
            val bAvatar: SPLAvatarView = rootView.findViewById(R.id.b_avatar)
            bAvatar.loadImage(match.participantB, R.drawable.ic_user)  { participant ->
                rootView.findViewById<SPLTextView>(R.id.b_name)
                    .text = participant.displayName
            }
        } else if (participantType == OSParticipantType.TEAM.value) {

            // participantA
            val aAvatar: SPLAvatarView = rootView.findViewById(R.id.a_avatar)
            aAvatar.loadImageTeamInfo(match.participantA, R.drawable.ic_user) { participant ->
                rootView.findViewById<SPLTextView>(R.id.a_name)
                    .text = participant.fullName
            }

            // participantB
            val bAvatar: SPLAvatarView = rootView.findViewById(R.id.b_avatar)
            bAvatar.loadImageTeamInfo(match.participantB, R.drawable.ic_user)  { participant ->
                rootView.findViewById<SPLTextView>(R.id.b_name)
                    .text = participant.fullName
            }
        }



    }

    private fun initListeners() {
        // point for A participant
        rootView.findViewById<SPLEditText>(R.id.a_point_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Text that does not parse as a double, including an empty field, is ignored, so the
            // last valid score stays; typing 3 and then deleting it keeps aPoint at 3.0.
            override fun afterTextChanged(p0: Editable?) {
                val value = p0.toString().toDoubleOrNull()
                if(value != null) {
                    aPoint = value
                    updateScoreBackgrounds()
                }
            }

        })

        // point for B participant
        rootView.findViewById<SPLEditText>(R.id.b_point_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                val value = p0.toString().toDoubleOrNull()
                if(value != null) {
                    bPoint = value
                    updateScoreBackgrounds()
                }
            }

        })
    }

    /**
     * Besides recoloring, every call reassigns both button click listeners; each new listener
     * replaces the old one, so each button keeps a single handler.
     */
    private fun updateScoreBackgrounds() {
        // back button
        rootView.findViewById<SPLButton>(R.id.os0024_btn_back).setOnClickListener {
            finishPage()
        }

        // set result button
        rootView.findViewById<SPLButton>(R.id.confirm_result_btn).setOnClickListener {
            setMatchResult()
        }

        // change both participants' background by score
        if(aPoint > bPoint) {
            rootView.findViewById<RelativeLayout>(R.id.a_point_bg)
                .background = ContextCompat.getDrawable(requireContext(), R.drawable.team_result_setter_higher_bg)

            rootView.findViewById<RelativeLayout>(R.id.b_point_bg)
                .background = ContextCompat.getDrawable(requireContext(), R.drawable.team_result_setter_lower_bg)

        } else if (aPoint< bPoint) {
            rootView.findViewById<RelativeLayout>(R.id.a_point_bg)
                .background = ContextCompat.getDrawable(requireContext(), R.drawable.team_result_setter_lower_bg)

            rootView.findViewById<RelativeLayout>(R.id.b_point_bg)
                .background = ContextCompat.getDrawable(requireContext(), R.drawable.team_result_setter_higher_bg)
        } else {
            rootView.findViewById<RelativeLayout>(R.id.a_point_bg)
                .background = ContextCompat.getDrawable(requireContext(), R.drawable.team_result_setter_draw_bg)

            rootView.findViewById<RelativeLayout>(R.id.b_point_bg)
                .background = ContextCompat.getDrawable(requireContext(), R.drawable.team_result_setter_draw_bg)

        }
    }

    private fun setMatchResult() {
        // Uses the same comparison as the backgrounds, so the submitted code matches the screen;
        // 2.0 against 2.0 sends DRAW.
        val result = if(aPoint > bPoint) {
            MatchResult.PARTICIPANT_A_WIN.value
        } else if(aPoint < bPoint) {
            MatchResult.PARTICIPANT_B_WIN.value
        } else {
            MatchResult.DRAW.value
        }
        val progress = getString(R.string.PleaseWait)
        // The presenter hides this loading indicator through the delegate after an error or a
        // success.
        showLoading(progress)
        presenter?.setMatchResult(match.matchId, result, aPoint, bPoint)
    }

    /**
     * Passes presenter callbacks to the fragment; as an inner class it holds the fragment that
     * created it.
     */
    inner class OS0024VPDelegateImpl: OS0024VPDelegate {
        override fun hideLoading() {
            this@OS0024FR.hideLoading()
        }

        override fun showMessage(text: String, title: String, messageType: MessageType) {
            this@OS0024FR.showMessage(text, title, messageType)
        }

        /**
         * Only shows a confirmation; the presenter calls hideLoading right after this.
         */
        override fun onSetMatchResultSuccess() {
            this@OS0024FR.showMessage(getString(R.string.OS0024ResultSubmittedSuccess))
        }

    }
}
