/*
 * Callbacks through which BAPostActionsPresenter reports share, delete and like or bookmark
 * results, on top of IDelegate's message and loading calls.
 */
package app.cyrilix.de.base.presenters

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.enums.ActionType

interface BasePostActionsDelegate: IDelegate {
    fun onPostShareSuccess()
    fun onPostDeleteSuccess(adapterPosition: Int)
    fun onActionStatusChanged(activityId: String, actionType: ActionType, status: Int)
}
