/*
 * Opens the page for a service reference, given as a numeric type and an untyped id.
 * loadServicePage converts the type to an EnumServiceType, parses the id in the format that type
 * expects and passes it to one of the private open functions. Cups matches are loaded from the
 * network before their page opens; the other types open their page directly.
 */
package app.cyrilix.de.base.utils.helpers

import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.enums.EnumServiceType
import app.cyrilix.de.base.model.cups.MatchInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getMatch
import app.cyrilix.de.base.utils.FragmentLoader

class ServiceHelper {

    companion object {

        fun loadServicePage (baseFragment: FragmentBase, type: Short, id: Any) {

            val serviceType = EnumServiceType.fromShort(type)

            if (serviceType == EnumServiceType.NONE){
                return
            }

            when (serviceType) {
                EnumServiceType.FunRun -> {

                    // The id may be any object; its text must be an integer, or toInt throws. Zero
                    // and negative track ids are ignored.
                    val trackId = id.toString().toInt()

                    if (trackId <= 0)
                        return

                    openFunRunTrackViewVC(trackId, baseFragment)
                }

                EnumServiceType.CupsMatch -> {

                    // The expected form is "cupId:matchId". For example, "3:17" gives cup 3 and
                    // match 17. Any other number of parts is ignored.
                    val ids = id.toString().split(":")
                    if (ids.size != 2)
                        return

                    openCupsMatchVC(baseFragment,
                        ids[0].toInt(), // cupId
                        ids[1].toInt()) // matchId
                }

                EnumServiceType.APICupsEvent -> {

                    val eventId: Int = id.toString().toInt()
                    openCupsAPIEventPage(baseFragment,eventId)
                }

                else -> {}
            }
        }

        private fun openFunRunTrackViewVC(trackId: Int, baseFragment: FragmentBase) {

            // requireContext throws if the fragment is not attached.
            FragmentLoader.HL.loadFunRunTrackView(baseFragment.requireContext() , trackId)
        }

        private fun openCupsMatchVC(baseFragment: FragmentBase ,cupId: Int, matchId: Int ) {

            // The loading indicator is hidden in the callback whether or not the request failed. A
            // request that ends with an exception opens no page.
            baseFragment.showLoading()
            Services.Cups().getMatch(cupId,matchId) { response, ex ->
                baseFragment.hideLoading()
                ex?.let {
                }?:run{

                    if (response?.optBoolean("success")!!){

                        val data = response.getJSONObject("data")
                        val info = MatchInfo(data)

                        // The page opens only if the fragment still has a context when the
                        // response arrives.
                        baseFragment.context?.let { FragmentLoader.CP.loadCupsMatchPage(it, info, matchId) }
                    }

                }

            }
        }

        private fun openCupsAPIEventPage(baseFragment: FragmentBase ,eventId: Int ) {

            FragmentLoader.CP.loadCupsAPIEventPage(baseFragment.requireContext(),null,eventId)
        }


    }
}
