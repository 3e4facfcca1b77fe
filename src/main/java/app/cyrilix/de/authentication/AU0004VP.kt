/*
 * Supplies the group-choice step with two fixed category lists read from app resources, and sends
 * a suggestion for a new group to the server. The category lists come from local resources, not
 * from a network call. The suggest call reports its result both to caller-given lambdas and to the
 * delegate.
 */
package app.cyrilix.de.authentication

import android.content.res.TypedArray
import app.cyrilix.de.R
import app.cyrilix.de.base.enums.MessageType
import app.cyrilix.de.base.model.GroupCategory
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.suggestNewGroup
import app.cyrilix.de.base.presenters.BaseViewPresenter

class AU0004VP(private val controller: AU0004FR, private val delegate: AU0004VPDelegate) : BaseViewPresenter(delegate) {
    fun submitForm(baseGroupId: Int, baseGroupParentId: Int) {

    }

    /**
     * Each category set is read as three parallel resource arrays of ids, names and icons, then
     * turned into one list per set.
     */
    fun getCategories() {
        val personalGroupsIds = controller.resources.getIntArray(R.array.personal_grousp_ids)
        val personalGroupsNames = controller.resources.getStringArray(R.array.personal_groups_name)
        val personalGroupsImages = controller.resources.obtainTypedArray(R.array.personal_groups_images)

        val organizationGroupIds= controller.resources.getIntArray(R.array.organization_grousp_ids)
        val organizationGroupNames = controller.resources.getStringArray(R.array.organization_groups_name)
        val organizationGroupImages = controller.resources.obtainTypedArray(R.array.organization_groups_images)

        delegate.presenterGetCategoriesSuccess(
                prepareGroupList(personalGroupsNames, personalGroupsImages, personalGroupsIds),
                prepareGroupList(organizationGroupNames, organizationGroupImages, organizationGroupIds))
    }

    /**
     * Items are matched by index, and the loop runs over groupNames, so groupIds and groupIcons
     * need at least as many entries as groupNames. For example, with names [A, B] and ids [7, 9],
     * the result is (7, A, icon0) and (9, B, icon1).
     */
    private fun prepareGroupList(groupNames: Array<String>, groupIcons: TypedArray, groupIds: IntArray): List<GroupCategory> {
        val groupList = mutableListOf<GroupCategory>()
        (groupNames.indices).mapTo(groupList) {
            // getResourceId gives -1 when the icon array has no resource at that index.
            GroupCategory(groupIds[it], groupNames[it], groupIcons.getResourceId(it, -1))
        }

        // Each TypedArray is recycled right after its list is built, so it must not be read again
        // afterwards.
        groupIcons.recycle()
        return groupList
    }

    /**
     * On success onSuccess runs before the delegate is told, and on a failed reply onFailure runs
     * before handleError. On a transport error neither lambda is called.
     */
    fun submitSuggestForm(groupTitle: String, groupDescription: String, onSuccess: () -> Unit, onFailure: () -> Unit) {
        Services.Authentication().suggestNewGroup(
                groupTitle,
                groupDescription) { response, error ->
            delegate.hideLoading()
            if (error != null) {
                delegate.showMessage("", "", messageType = MessageType.Error)
            } else {
                if (response?.optBoolean("success")!!) {
                    onSuccess()
                    delegate.presenterSuggestGroupSubmitSuccess()
                } else {
                    onFailure()
                    handleError(response)
                }
            }
        }
    }
}
