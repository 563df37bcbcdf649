/*
 * Function object that calls the fragment's app settings handler each time it is invoked.
 */
package caldanor.fragment

internal class OpenAppSettingRef(
    private val fragment: StickerListFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.onOpenAppSetting()
    }
}
