/*
 * Callbacks that give the group-choice screen its category lists and report a sent suggestion.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.GroupCategory

interface AU0004VPDelegate : IDelegate {
    /**
     * Personal and organization categories arrive together in one call.
     */
    fun presenterGetCategoriesSuccess(personalGroups: List<GroupCategory>, organizationGroups: List<GroupCategory>)
    fun presenterSuggestGroupSubmitSuccess()
}
