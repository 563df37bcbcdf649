/*
 * Abstract parcelable base type for tutorial page content classes.
 */
package com.linecorp.usersticker.fragment

import com.linecorp.usersticker.extension.KParcelable

abstract class TutorialPageContent : KParcelable
