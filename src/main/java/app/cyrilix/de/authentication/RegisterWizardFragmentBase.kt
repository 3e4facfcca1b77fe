/*
 * Common base that makes every wizard page both a FragmentBase and OnBackPressed.
 */
package app.cyrilix.de.authentication

import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.interfaces.OnBackPressed

abstract class RegisterWizardFragmentBase : FragmentBase(), OnBackPressed
