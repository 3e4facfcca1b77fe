/*
 * Callback a gallery presenter uses to hand back a list of pictures.
 */
package app.cyrilix.de.cups.sp0025

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.cups.GalleryInfo

interface SP0025GalleryVPDelegate : IDelegate {

    fun getDataSuccess(posts: List<GalleryInfo>)

}
