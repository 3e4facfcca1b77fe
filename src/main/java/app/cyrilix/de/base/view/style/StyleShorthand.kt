/*
 * Top-level functions that each return a packed ARGB colour Int parsed from a hex string. There is
 * a base set, a darker variant for each base colour, and one fully transparent value. Nothing is
 * cached: each call parses its string again with Color.parseColor.
 */
package app.cyrilix.de.base.view.style

import android.graphics.Color

/**
 * A six-digit "#RRGGBB" string gets alpha 0xFF, so "#2B2B2B" becomes 0xFF2B2B2B.
 */
fun FlatBlack(): Int            = Color.parseColor("#2B2B2B")
fun FlatBlue(): Int             = Color.parseColor("#5066A1")
/**
 * parseColor reads the digits as base-16, so lowercase hex such as "#007afa" parses the same as
 * uppercase.
 */
fun FlatLinkBlue(): Int         = Color.parseColor("#007afa")
fun FlatBrown(): Int            = Color.parseColor("#5E4534")
fun FlatCoffee(): Int           = Color.parseColor("#A38671")
fun FlatForestGreen(): Int      = Color.parseColor("#8CFFAF")
fun FlatGray(): Int             = Color.parseColor("#95A5A6")
fun FlatGreen(): Int            = Color.parseColor("#2FCC70")
fun FlatLime(): Int             = Color.parseColor("#A6C73C")
fun FlatMagenta(): Int          = Color.parseColor("#9B59B5")
fun FlatMaroon(): Int           = Color.parseColor("#990000")
fun FlatMint(): Int             = Color.parseColor("#1ABD9C")
fun FlatNavyBlue(): Int         = Color.parseColor("#34495E")
fun FlatOrange(): Int           = Color.parseColor("#E67D22")
fun FlatPink(): Int             = Color.parseColor("#F57DC5")
fun FlatPlum(): Int             = Color.parseColor("#5E345E")
fun FlatPowderBlue(): Int       = Color.parseColor("#B8CAF2")
fun FlatPurple(): Int           = Color.parseColor("#745EC4")
fun FlatRed(): Int              = Color.parseColor("#ff3300")
fun FlatSand(): Int             = Color.parseColor("#F0DEB4")
fun FlatSkyBlue(): Int          = Color.parseColor("#3599DB")
fun FlatTeal(): Int             = Color.parseColor("#3B7082")
fun FlatWatermelon(): Int       = Color.parseColor("#F07179")
/**
 * "#FFFFFF" gives 0xFFFFFFFF, which is -1 as a signed Int, so a negative result here is still a
 * valid opaque colour.
 */
fun FlatWhite(): Int            = Color.parseColor("#FFFFFF")
fun FlatYellow(): Int           = Color.parseColor("#FFCD03")

/**
 * Each function below pairs by name with a base colour above and uses the same "#RRGGBB" form, so
 * every one is fully opaque.
 */
fun FlatBlackDark(): Int            = Color.parseColor("#262626")
fun FlatBlueDark(): Int             = Color.parseColor("#394D82")
fun FlatBrownDark(): Int            = Color.parseColor("#4F3A2B")
fun FlatCoffeeDark(): Int           = Color.parseColor("#8F725E")
fun FlatForestGreenDark(): Int      = Color.parseColor("#2C4F35")
fun FlatGrayDark(): Int             = Color.parseColor("#7E8B8C")
fun FlatGreenDark(): Int            = Color.parseColor("#26AD5F")
fun FlatLimeDark(): Int             = Color.parseColor("#8FB021")
fun FlatMagentaDark(): Int          = Color.parseColor("#8E44AD")
fun FlatMaroonDark(): Int           = Color.parseColor("#660000")
fun FlatMintDark(): Int             = Color.parseColor("#16A185")
fun FlatNavyBlueDark(): Int         = Color.parseColor("#2B3D4F")
fun FlatOrangeDark(): Int           = Color.parseColor("#D45500")
fun FlatPinkDark(): Int             = Color.parseColor("#D45B9D")
fun FlatPlumDark(): Int             = Color.parseColor("#4F2B4F")
fun FlatPowderBlueDark(): Int       = Color.parseColor("#9AACD6")
fun FlatPurpleDark(): Int           = Color.parseColor("#5C48A3")
fun FlatRedDark(): Int              = Color.parseColor("#cc0000")
fun FlatSandDark(): Int             = Color.parseColor("#D6C396")
fun FlatSkyBlueDark(): Int          = Color.parseColor("#2980BA")
fun FlatTealDark(): Int             = Color.parseColor("#356273")
fun FlatWatermelonDark(): Int       = Color.parseColor("#D95559")
fun FlatWhiteDark(): Int            = Color.parseColor("#EDF1F2")
fun FlatYellowDark(): Int           = Color.parseColor("#FFAA00")

/**
 * Color.TRANSPARENT is 0, which is zero alpha with zero RGB. It is the only value in this file
 * that is not opaque.
 */
fun ClearColor(): Int           = Color.TRANSPARENT
