/*
 * Loads logos for categories, tournaments and teams into ShapeableImageView instances. Category
 * logos come from an image URL built from the category flag and go through Shared's image loader.
 * Tournament and team logos share Shared.apiLogos, a map from a prefixed id to a base64 string. A
 * cache hit is decoded straight into the view. A miss starts a request whose base64 payload is
 * cached and shown on success. A failed request draws a generated image of the name's first
 * character instead, and failures are not cached, so the next call asks again.
 */
package app.cyrilix.de.cups

import app.cyrilix.de.App
import app.cyrilix.de.base.Shared
import app.cyrilix.de.base.model.cups.APICategoryInfo
import app.cyrilix.de.base.network.services.Services
import app.cyrilix.de.base.network.services.getAPITeamLogo
import app.cyrilix.de.base.network.services.getAPIUniqueTournamentLogo
import app.cyrilix.de.base.utils.SM

import com.google.android.material.imageview.ShapeableImageView

class CupsAPIFactory {

    companion object {
        fun loadCategoryLogo(category: APICategoryInfo, imageView: ShapeableImageView) {
            val url = "https://www.cups-images.example/Images/Cups/categories/" + category.flag + ".png"
            // When App.context is null nothing is loaded, and the view keeps whatever it showed
            // before.
            App.context?.let { Shared.instance(it).loadImage(url, imageView) }
        }

        fun loadUniqueTournamentLogo(uniqueId: Int, tournamentName: String, imageView: ShapeableImageView) {
            // ifEmpty makes content at least one character long, so content.first() below cannot
            // throw; an empty name gives a "-" placeholder.
            val content = tournamentName.ifEmpty { "-" }
            // The prefix keeps ids apart in the shared cache: tournament 12 is stored as "u12" and
            // team 12 as "t12".
            val key = "u$uniqueId"

            if (Shared.apiLogos.containsKey(key)) {
                val img = Shared.apiLogos[key]?.let { SM.imageFromBase64(it) }
                imageView.setImageBitmap(img)
            } else {
                // A response that carries both an error and a result is handled by the result
                // branch; only a missing result falls back to the placeholder.
                Services.Cups().getAPIUniqueTournamentLogo(uniqueId) { result, error ->
                    if (error != null && result == null) {
                        imageView.setImageBitmap(
                            SM.generateImageWithChar(
                                content.first().toString()
                            )
                        )
                    } else if (result != null) {
                        if (result.optBoolean("success")) {
                            // The string is cached before decoding, so later calls for the same id
                            // skip the request.
                            Shared.apiLogos[key] =  result.getString("data")
                            val img = SM.imageFromBase64(result.getString("data"))
                            imageView.setImageBitmap(img)
                        } else {
                            imageView.setImageBitmap(
                                SM.generateImageWithChar(
                                    content.first().toString()
                                )
                            )
                        }
                    } else {
                        imageView.setImageBitmap(
                            SM.generateImageWithChar(
                                content.first().toString()
                            )
                        )
                    }
                }
            }
        }

        fun loadTeamLogo(teamId: Int, firstName: String, imageView: ShapeableImageView) {
            val content = firstName.ifEmpty { "-" }
            val key = "t$teamId"

            if (Shared.apiLogos.containsKey(key)) {
                val img = Shared.apiLogos[key]?.let { SM.imageFromBase64(it) }
                imageView.setImageBitmap(img)
            }
            else {
                // Same flow as the tournament logo, keyed by "t" and the team id.
                Services.Cups().getAPITeamLogo(teamId) { result, error ->
                    if (error != null && result == null) {
                        imageView.setImageBitmap(
                            SM.generateImageWithChar(
                                content.first().toString()
                            )
                        )
                    } else if (result != null) {
                        if (result.optBoolean("success")) {
                            Shared.apiLogos[key] =  result.getString("data")

                            val img = SM.imageFromBase64(result.getString("data"))
                            imageView.setImageBitmap(img)
                        } else {
                            imageView.setImageBitmap(
                                SM.generateImageWithChar(
                                    content.first().toString()
                                )
                            )
                        }
                    } else {
                        imageView.setImageBitmap(
                            SM.generateImageWithChar(
                                content.first().toString()
                            )
                        )
                    }
                }
            }
        }
    }
}
