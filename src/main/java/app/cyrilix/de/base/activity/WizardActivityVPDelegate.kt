/*
 * Callbacks the wizard presenter uses to tell its view that a create or an upload succeeded.
 */
package app.cyrilix.de.base.activity

import org.json.JSONObject

interface WizardActivityVPDelegate: IDelegate {
    fun newMatchSuccess()
    fun newTeamSuccess()
    fun newCupSuccess()
    fun uploadImageSuccess(fileName: String, fileData: JSONObject)
}
