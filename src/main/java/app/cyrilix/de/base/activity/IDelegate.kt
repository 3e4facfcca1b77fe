/*
 * Contract for showing a typed message and hiding the loading indicator.
 */
package app.cyrilix.de.base.activity

import app.cyrilix.de.base.enums.MessageType

interface IDelegate {

    fun showMessage(text: String, title: String, messageType: MessageType = MessageType.Info)

    fun hideLoading()
}
