/*
 * Holds a fixed catalogue of thirty filter effects, written in code, and hands it out as one
 * read-only list. Each entry is a FilterType.EffectType that joins a numeric id, a display name, a
 * preview icon resource and a lutResourceId overlay resource from FilterResources, and tags them
 * with a FilterTheme group. The list is built once, when the object is first accessed, and no
 * shown code changes it afterwards, so each call to getEffectTypes returns the same entries in the
 * same order. Callers that index the entries by id, such as the associateBy map in
 * RecentEffectsManager, depend on the ids being distinct.
 */
package app.effect

import com.linecorp.caldanor.filter.core.FilterType
import filter.FilterResources
import filter.FilterTheme

/**
 * As a Kotlin object it has a single instance, which needs no arguments or setup before use and
 * keeps no state beyond the one list. Its only public function, getEffectTypes, takes no arguments
 * and returns a list of effect types, which matches the defaultEffectTypesProvider parameter of
 * RecentEffectsManager, so a reference to it can be passed there directly.
 */
object DefaultEffectTypes {
    /**
     * Entries are grouped by FilterTheme in the order SPRING, SUMMER, AUTUMN, WINTER, CITY, and
     * the ids run from 1 to 30 with no gaps in that same order. Ids 1–5, 6–10, 11–15 and 16–20
     * form the four seasonal groups of five, and ids 21–30 are the ten CITY entries. Each entry's
     * icon and overlay share one stem, for example sakuraIcon and sakuraOverlay. A new entry needs
     * an unused id, because associateBy keeps only the later of two entries with the same id.
     * RECENT is not assigned here; RecentEffectsManager gives that theme to the copies it makes.
     */
    private val effectTypes = listOf(
        // Spring
        FilterType.EffectType(
            id = 1,
            name = "Sakura",
            previewResId = FilterResources.sakuraIcon,
            lutResourceId = FilterResources.sakuraOverlay,
            styleCategory = FilterTheme.SPRING,
        ),
        FilterType.EffectType(
            id = 2,
            name = "Fresh Start",
            previewResId = FilterResources.freshStartIcon,
            lutResourceId = FilterResources.freshStartOverlay,
            styleCategory = FilterTheme.SPRING,
        ),
        FilterType.EffectType(
            id = 3,
            name = "Pastel",
            previewResId = FilterResources.pastelIcon,
            lutResourceId = FilterResources.pastelOverlay,
            styleCategory = FilterTheme.SPRING,
        ),
        FilterType.EffectType(
            id = 4,
            name = "Bloom",
            previewResId = FilterResources.bloomIcon,
            lutResourceId = FilterResources.bloomOverlay,
            styleCategory = FilterTheme.SPRING,
        ),
        FilterType.EffectType(
            id = 5,
            name = "Revival",
            previewResId = FilterResources.revivalIcon,
            lutResourceId = FilterResources.revivalOverlay,
            styleCategory = FilterTheme.SPRING,
        ),
        // Summer
        FilterType.EffectType(
            id = 6,
            name = "Summer Dream",
            previewResId = FilterResources.summerDreamIcon,
            lutResourceId = FilterResources.summerDreamOverlay,
            styleCategory = FilterTheme.SUMMER,
        ),
        FilterType.EffectType(
            id = 7,
            name = "Mid Summer",
            previewResId = FilterResources.midSummerIcon,
            lutResourceId = FilterResources.midSummerOverlay,
            styleCategory = FilterTheme.SUMMER,
        ),
        FilterType.EffectType(
            id = 8,
            name = "Summer Vacation",
            previewResId = FilterResources.summerVacationIcon,
            lutResourceId = FilterResources.summerVacationOverlay,
            styleCategory = FilterTheme.SUMMER,
        ),
        FilterType.EffectType(
            id = 9,
            name = "Beach Day",
            previewResId = FilterResources.beachDayIcon,
            lutResourceId = FilterResources.beachDayOverlay,
            styleCategory = FilterTheme.SUMMER,
        ),
        FilterType.EffectType(
            id = 10,
            name = "Hanabi",
            previewResId = FilterResources.hanabiIcon,
            lutResourceId = FilterResources.hanabiOverlay,
            styleCategory = FilterTheme.SUMMER,
        ),
        // Autumn
        FilterType.EffectType(
            id = 11,
            name = "Momiji",
            previewResId = FilterResources.momijiIcon,
            lutResourceId = FilterResources.momijiOverlay,
            styleCategory = FilterTheme.AUTUMN,
        ),
        FilterType.EffectType(
            id = 12,
            name = "Golden Harvest",
            previewResId = FilterResources.goldenHarvestIcon,
            lutResourceId = FilterResources.goldenHarvestOverlay,
            styleCategory = FilterTheme.AUTUMN,
        ),
        FilterType.EffectType(
            id = 13,
            name = "Crisp Air",
            previewResId = FilterResources.crispAirIcon,
            lutResourceId = FilterResources.crispAirOverlay,
            styleCategory = FilterTheme.AUTUMN,
        ),
        FilterType.EffectType(
            id = 14,
            name = "Woods",
            previewResId = FilterResources.woodsIcon,
            lutResourceId = FilterResources.woodsOverlay,
            styleCategory = FilterTheme.AUTUMN,
        ),
        FilterType.EffectType(
            id = 15,
            name = "Pumpkin",
            previewResId = FilterResources.pumpkinIcon,
            lutResourceId = FilterResources.pumpkinOverlay,
            styleCategory = FilterTheme.AUTUMN,
        ),
        // Winter
        FilterType.EffectType(
            id = 16,
            name = "Arctic Chill",
            previewResId = FilterResources.arcticChillIcon,
            lutResourceId = FilterResources.arcticChillOverlay,
            styleCategory = FilterTheme.WINTER,
        ),
        FilterType.EffectType(
            id = 17,
            name = "Winter Morning",
            previewResId = FilterResources.winterMorningIcon,
            lutResourceId = FilterResources.winterMorningOverlay,
            styleCategory = FilterTheme.WINTER,
        ),
        FilterType.EffectType(
            id = 18,
            name = "Snowflake",
            previewResId = FilterResources.snowflakeIcon,
            lutResourceId = FilterResources.snowflakeOverlay,
            styleCategory = FilterTheme.WINTER,
        ),
        FilterType.EffectType(
            id = 19,
            name = "Crystal",
            previewResId = FilterResources.crystalIcon,
            lutResourceId = FilterResources.crystalOverlay,
            styleCategory = FilterTheme.WINTER,
        ),
        FilterType.EffectType(
            id = 20,
            name = "Silent",
            previewResId = FilterResources.silentIcon,
            lutResourceId = FilterResources.silentOverlay,
            styleCategory = FilterTheme.WINTER,
        ),
        // City
        FilterType.EffectType(
            id = 21,
            name = "Tokyo",
            previewResId = FilterResources.tokyoIcon,
            lutResourceId = FilterResources.tokyoOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 22,
            name = "London",
            previewResId = FilterResources.londonIcon,
            lutResourceId = FilterResources.londonOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 23,
            name = "Paris",
            previewResId = FilterResources.parisIcon,
            lutResourceId = FilterResources.parisOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 24,
            name = "New York",
            previewResId = FilterResources.newYorkIcon,
            lutResourceId = FilterResources.newYorkOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 25,
            name = "Los Angeles",
            previewResId = FilterResources.losAngelesIcon,
            lutResourceId = FilterResources.losAngelesOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 26,
            name = "Roma",
            previewResId = FilterResources.romaIcon,
            lutResourceId = FilterResources.romaOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 27,
            name = "Seoul",
            previewResId = FilterResources.seoulIcon,
            lutResourceId = FilterResources.seoulOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 28,
            name = "Hanoi",
            previewResId = FilterResources.hanoiIcon,
            lutResourceId = FilterResources.hanoiOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 29,
            name = "Taipei",
            previewResId = FilterResources.taipeiIcon,
            lutResourceId = FilterResources.taipeiOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 30,
            name = "Fukuoka",
            previewResId = FilterResources.fukuokaIcon,
            lutResourceId = FilterResources.fukuokaOverlay,
            styleCategory = FilterTheme.CITY,
        ),
    )

    /**
     * Returns the field itself rather than building a new list, so repeated calls give the same
     * instance and do no work after the first initialisation. The declared type is List, not
     * MutableList, so callers get no mutating methods through it. The result keeps the declaration
     * order above, so callers receive the entries already grouped by theme.
     */
    fun getEffectTypes(): List<FilterType.EffectType> {
        return effectTypes
    }
}
