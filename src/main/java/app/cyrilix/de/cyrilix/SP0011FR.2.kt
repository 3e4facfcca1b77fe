package app.cyrilix.de.cyrilix

/**
 * File-private hex colour strings, one per category.
 */
private const val CUPS_COLOR = "#007AFF"
private const val FUNRUN_COLOR = "#7483a9"
private const val ONSTREET_COLOR = "#cc3333"
private const val SPORTS_COLOR = "#417876"
private const val CALORIE_COLOR = "#f15bb5"
