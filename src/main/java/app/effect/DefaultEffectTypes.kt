package app.effect

import com.linecorp.caldanor.filter.core.FilterType
import filter.FilterResources
import filter.FilterTheme

/**
 * Ids must stay unique and stable. RecentEffectsManager keys its map by id, so a repeated id keeps
 * only the later entry. Saved recent ids are matched against these values, so renumbering an
 * effect changes which effect an existing saved id points to. Dropping an effect also removes its
 * id from the recent list the next time that list is read.
 */
object DefaultEffectTypes {
    /**
     * List order is the order the default effects follow the recent ones, because associateBy
     * keeps insertion order in the map's values.
     */
    private val effectTypes = listOf(
        // Spring
        FilterType.EffectType(
            id = 1,
            name = "Sakura",
            icon = FilterResources.sakuraIcon,
            overlay = FilterResources.sakuraOverlay,
            styleCategory = FilterTheme.SPRING,
        ),
        FilterType.EffectType(
            id = 2,
            name = "Fresh Start",
            icon = FilterResources.freshStartIcon,
            overlay = FilterResources.freshStartOverlay,
            styleCategory = FilterTheme.SPRING,
        ),
        FilterType.EffectType(
            id = 3,
            name = "Pastel",
            icon = FilterResources.pastelIcon,
            overlay = FilterResources.pastelOverlay,
            styleCategory = FilterTheme.SPRING,
        ),
        FilterType.EffectType(
            id = 4,
            name = "Bloom",
            icon = FilterResources.bloomIcon,
            overlay = FilterResources.bloomOverlay,
            styleCategory = FilterTheme.SPRING,
        ),
        FilterType.EffectType(
            id = 5,
            name = "Revival",
            icon = FilterResources.revivalIcon,
            overlay = FilterResources.revivalOverlay,
            styleCategory = FilterTheme.SPRING,
        ),
        // Summer
        FilterType.EffectType(
            id = 6,
            name = "Summer Dream",
            icon = FilterResources.summerDreamIcon,
            overlay = FilterResources.summerDreamOverlay,
            styleCategory = FilterTheme.SUMMER,
        ),
        FilterType.EffectType(
            id = 7,
            name = "Mid Summer",
            icon = FilterResources.midSummerIcon,
            overlay = FilterResources.midSummerOverlay,
            styleCategory = FilterTheme.SUMMER,
        ),
        FilterType.EffectType(
            id = 8,
            name = "Summer Vacation",
            icon = FilterResources.summerVacationIcon,
            overlay = FilterResources.summerVacationOverlay,
            styleCategory = FilterTheme.SUMMER,
        ),
        FilterType.EffectType(
            id = 9,
            name = "Beach Day",
            icon = FilterResources.beachDayIcon,
            overlay = FilterResources.beachDayOverlay,
            styleCategory = FilterTheme.SUMMER,
        ),
        FilterType.EffectType(
            id = 10,
            name = "Hanabi",
            icon = FilterResources.hanabiIcon,
            overlay = FilterResources.hanabiOverlay,
            styleCategory = FilterTheme.SUMMER,
        ),
        // Autumn
        FilterType.EffectType(
            id = 11,
            name = "Momiji",
            icon = FilterResources.momijiIcon,
            overlay = FilterResources.momijiOverlay,
            styleCategory = FilterTheme.AUTUMN,
        ),
        FilterType.EffectType(
            id = 12,
            name = "Golden Harvest",
            icon = FilterResources.goldenHarvestIcon,
            overlay = FilterResources.goldenHarvestOverlay,
            styleCategory = FilterTheme.AUTUMN,
        ),
        FilterType.EffectType(
            id = 13,
            name = "Crisp Air",
            icon = FilterResources.crispAirIcon,
            overlay = FilterResources.crispAirOverlay,
            styleCategory = FilterTheme.AUTUMN,
        ),
        FilterType.EffectType(
            id = 14,
            name = "Woods",
            icon = FilterResources.woodsIcon,
            overlay = FilterResources.woodsOverlay,
            styleCategory = FilterTheme.AUTUMN,
        ),
        FilterType.EffectType(
            id = 15,
            name = "Pumpkin",
            icon = FilterResources.pumpkinIcon,
            overlay = FilterResources.pumpkinOverlay,
            styleCategory = FilterTheme.AUTUMN,
        ),
        // Winter
        FilterType.EffectType(
            id = 16,
            name = "Arctic Chill",
            icon = FilterResources.arcticChillIcon,
            overlay = FilterResources.arcticChillOverlay,
            styleCategory = FilterTheme.WINTER,
        ),
        FilterType.EffectType(
            id = 17,
            name = "Winter Morning",
            icon = FilterResources.winterMorningIcon,
            overlay = FilterResources.winterMorningOverlay,
            styleCategory = FilterTheme.WINTER,
        ),
        FilterType.EffectType(
            id = 18,
            name = "Snowflake",
            icon = FilterResources.snowflakeIcon,
            overlay = FilterResources.snowflakeOverlay,
            styleCategory = FilterTheme.WINTER,
        ),
        FilterType.EffectType(
            id = 19,
            name = "Crystal",
            icon = FilterResources.crystalIcon,
            overlay = FilterResources.crystalOverlay,
            styleCategory = FilterTheme.WINTER,
        ),
        FilterType.EffectType(
            id = 20,
            name = "Silent",
            icon = FilterResources.silentIcon,
            overlay = FilterResources.silentOverlay,
            styleCategory = FilterTheme.WINTER,
        ),
        // City
        FilterType.EffectType(
            id = 21,
            name = "Tokyo",
            icon = FilterResources.tokyoIcon,
            overlay = FilterResources.tokyoOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 22,
            name = "London",
            icon = FilterResources.londonIcon,
            overlay = FilterResources.londonOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 23,
            name = "Paris",
            icon = FilterResources.parisIcon,
            overlay = FilterResources.parisOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 24,
            name = "New York",
            icon = FilterResources.newYorkIcon,
            overlay = FilterResources.newYorkOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 25,
            name = "Los Angeles",
            icon = FilterResources.losAngelesIcon,
            overlay = FilterResources.losAngelesOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 26,
            name = "Roma",
            icon = FilterResources.romaIcon,
            overlay = FilterResources.romaOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 27,
            name = "Seoul",
            icon = FilterResources.seoulIcon,
            overlay = FilterResources.seoulOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 28,
            name = "Hanoi",
            icon = FilterResources.hanoiIcon,
            overlay = FilterResources.hanoiOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 29,
            name = "Taipei",
            icon = FilterResources.taipeiIcon,
            overlay = FilterResources.taipeiOverlay,
            styleCategory = FilterTheme.CITY,
        ),
        FilterType.EffectType(
            id = 30,
            name = "Fukuoka",
            icon = FilterResources.fukuokaIcon,
            overlay = FilterResources.fukuokaOverlay,
            styleCategory = FilterTheme.CITY,
        ),
    )

    /**
     * Returns the same read-only list instance on every call.
     */
    fun getEffectTypes(): List<FilterType.EffectType> {
        return effectTypes
    }
}
