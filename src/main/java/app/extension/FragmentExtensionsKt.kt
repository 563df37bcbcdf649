package app.extension

import android.content.Intent
import androidx.fragment.app.Fragment
import app.R

fun Fragment.setTargetAndNavigate(
    fragment: Fragment,
    requestCode: Int,
    anim: FragmentAnimation = FragmentAnimation.SLIDE_LEFT_IN
) {
    // The new fragment gets this one as its target so it can return a result with requestCode.
    fragment.setTargetFragment(this, requestCode)
    navigateTo(fragment, anim)
}

fun Fragment.navigateTo(fragment: Fragment, anim: FragmentAnimation = FragmentAnimation.SLIDE_LEFT_IN) {
    // Without being added there is no usable parentFragmentManager, so navigation is silently
    // skipped.
    if (!isAdded) return
    setUserVisibleHint(false)
    // This fragment is hidden, not replaced, so popping back shows it again with its views. The
    // simple class name is both tag and back-stack name.
    parentFragmentManager
        .beginTransaction()
        .setCustomAnimations(anim.enter, anim.exit, anim.popEnter, anim.popExit)
        .add(R.id.stickers_main_container, fragment, fragment.javaClass.simpleName)
        .addToBackStack(fragment.javaClass.simpleName)
        .hide(this)
        .commit()
}

fun Fragment.getPreviousFragment(): Fragment? {
    if (!isAdded) {
        return null
    }

    // The top back-stack entry names this fragment, so the entry below it names the previous one.
    // Its name is used as a tag, which works because navigateTo sets both to the same value.
    val size = parentFragmentManager.backStackEntryCount
    return if (size >= 2) {
        val key = parentFragmentManager.getBackStackEntryAt(size - 2)
        parentFragmentManager.findFragmentByTag(key.name)
    } else {
        null
    }
}

fun Fragment.startTargetIntent(targetIntent: Intent) {
    requireActivity().startActivitySafely(targetIntent)
}
