/*
 * A circular image view that shows a person's or a team's picture by id. loadImage shows the
 * placeholder first. It then uses the profile cached in CashData, or fetches basic person info
 * when there is none. Either way, personFounded loads the small-size profile image and passes the
 * person info to the caller. loadImageTeamInfo fetches team info and loads its logo through the
 * same image loader.
 */
package app.cyrilix.de.base.widgets

import android.content.Context
import android.util.AttributeSet

import app.cyrilix.de.base.cashing.CashData
import app.cyrilix.de.base.enums.ImageSize
import app.cyrilix.de.base.model.BasicPersonInfo
import app.cyrilix.de.base.model.onstreet.OSTeamInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getBasicPersonInfo
import app.cyrilix.de.base.network.services.loadTeamInfo
import app.cyrilix.de.base.utils.Tools
import app.cyrilix.de.base.view.extension.loadImage

import de.hdodenhof.circleimageview.CircleImageView

class SPLAvatarView : CircleImageView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun loadImage(personId: Int, placeholder: Int, complete: (personInfo: BasicPersonInfo) -> Unit) {
        setImageResource(placeholder)
        CashData.instance.profile(personId)?.let {
            personFounded(it, placeholder, complete)
        } ?: run {
            Services.Authentication().getBasicPersonInfo(personId) { p, e ->
                if (e == null && p != null) {
                    personFounded(p, placeholder, complete)
                }
            }
        }
    }

    private fun personFounded(personInfo: BasicPersonInfo, placeholder: Int, complete: (personInfo: BasicPersonInfo) -> Unit){
        // The link asks for the SMALL size of the profile image, and the placeholder is passed on
        // to the loader as well.
        this.loadImage(context, Tools.createMultiSizeImageLink(personInfo.profileImage, ImageSize.SMALL), placeholder)
        complete.invoke(personInfo)
    }

    fun loadImageTeamInfo(teamId: Int, placeholder: Int, complete: (teamInfo: OSTeamInfo) -> Unit){
        // Unlike loadImage, this checks no cache and sets no placeholder before the request. The
        // placeholder reaches only the image loader, once team info arrives.
        Services.OnStreet().loadTeamInfo(teamId){
            this.loadImage(context, Tools.createMediaLink(it.logo), placeholder)
            complete.invoke(it)
        }
    }

}
