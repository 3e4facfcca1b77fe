/*
 * Plain serializable holder for an action code, title, subtitle and color string.
 */
package app.cyrilix.de.base.model.cups

import java.io.Serializable

class DepartmentInfo(
    var action: Int,
    var title: String,
    var subTitle: String,
    var color: String
) : Serializable {}
