/*
 * Mutable holder pairing a File with its type, optional link, size and orientation, which default
 * to IMAGE, null and zero.
 */
package app.cyrilix.de.base.model

import app.cyrilix.de.base.enums.FileType
import java.io.File

class SPLFileInfo(var file: File, var itemType: FileType = FileType.IMAGE, var link: String?=null, var width: Int = 0, var height: Int = 0,
                  var orientation: Int = 0)
