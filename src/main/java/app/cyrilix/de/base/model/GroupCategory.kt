/*
 * Data holder for a category, with a mutable selection flag that starts false.
 */
package app.cyrilix.de.base.model

data class GroupCategory(val id: Int, val name: String, val image: Int, var isSelected:Boolean = false)
