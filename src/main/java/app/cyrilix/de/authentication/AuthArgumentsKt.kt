/*
 * Holds the private mobile-number key under the JVM class AU0003FRKt.
 */
@file:JvmName("AU0003FRKt")

package app.cyrilix.de.authentication

private const val ARG_MobileNumber = "mobileNumber"
