/*
 * Callbacks that deliver a fetched news list or the position of deleted news.
 */
package app.cyrilix.de.onstreet

import app.cyrilix.de.base.activity.IDelegate
import app.cyrilix.de.base.model.onstreet.OSNewsInfo

interface OSNewsListDelegate : IDelegate {
    fun getNewsSuccess(news: List<OSNewsInfo>)
    fun deleteNewsSuccess(newsPosition: Int)
}
