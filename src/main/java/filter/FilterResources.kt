/*
 * Lists the drawable resource ids of thirty colour effects, two per effect: an Icon id for the
 * preview and an Overlay id for the lookup table. The ids come from app.R, so each resource must
 * exist under the name shown or the build fails. Nothing here links a pair except the property
 * names, so code using an effect must take both ids with the same name.
 */
package filter

import app.R

/**
 * The drawables of the colour effects: each effect's preview icon and its lookup table.
 */
object FilterResources {
    /**
     * Each Overlay id points at a drawable ending in _lut, and the Icon id above it points at the
     * matching _icon. Keep both names in step when adding or renaming an effect.
     */
    val sakuraIcon = R.drawable.filter_sakura_icon
    val sakuraOverlay = R.drawable.filter_sakura_lut
    val freshStartIcon = R.drawable.filter_fresh_start_icon
    val freshStartOverlay = R.drawable.filter_fresh_start_lut
    val pastelIcon = R.drawable.filter_pastel_icon
    val pastelOverlay = R.drawable.filter_pastel_lut
    val bloomIcon = R.drawable.filter_bloom_icon
    val bloomOverlay = R.drawable.filter_bloom_lut
    val revivalIcon = R.drawable.filter_revival_icon
    val revivalOverlay = R.drawable.filter_revival_lut
    val summerDreamIcon = R.drawable.filter_summer_dream_icon
    val summerDreamOverlay = R.drawable.filter_summer_dream_lut
    val midSummerIcon = R.drawable.filter_mid_summer_icon
    val midSummerOverlay = R.drawable.filter_mid_summer_lut
    val summerVacationIcon = R.drawable.filter_summer_vacation_icon
    val summerVacationOverlay = R.drawable.filter_summer_vacation_lut
    val beachDayIcon = R.drawable.filter_beach_day_icon
    val beachDayOverlay = R.drawable.filter_beach_day_lut
    val hanabiIcon = R.drawable.filter_hanabi_icon
    val hanabiOverlay = R.drawable.filter_hanabi_lut
    val momijiIcon = R.drawable.filter_momiji_icon
    val momijiOverlay = R.drawable.filter_momiji_lut
    val goldenHarvestIcon = R.drawable.filter_golden_harvest_icon
    val goldenHarvestOverlay = R.drawable.filter_golden_harvest_lut
    val crispAirIcon = R.drawable.filter_crisp_air_icon
    val crispAirOverlay = R.drawable.filter_crisp_air_lut
    val woodsIcon = R.drawable.filter_woods_icon
    val woodsOverlay = R.drawable.filter_woods_lut
    /**
     * These values are Int resource ids, which can change between builds, so they should not be
     * stored.
     */
    val pumpkinIcon = R.drawable.filter_pumpkin_icon
    val pumpkinOverlay = R.drawable.filter_pumpkin_lut
    val arcticChillIcon = R.drawable.filter_arctic_chill_icon
    val arcticChillOverlay = R.drawable.filter_arctic_chill_lut
    val winterMorningIcon = R.drawable.filter_winter_morning_icon
    val winterMorningOverlay = R.drawable.filter_winter_morning_lut
    val snowflakeIcon = R.drawable.filter_snowflake_icon
    val snowflakeOverlay = R.drawable.filter_snowflake_lut
    val crystalIcon = R.drawable.filter_crystal_icon
    val crystalOverlay = R.drawable.filter_crystal_lut
    val silentIcon = R.drawable.filter_silent_icon
    val silentOverlay = R.drawable.filter_silent_lut
    val tokyoIcon = R.drawable.filter_tokyo_icon
    val tokyoOverlay = R.drawable.filter_tokyo_lut
    val londonIcon = R.drawable.filter_london_icon
    val londonOverlay = R.drawable.filter_london_lut
    val parisIcon = R.drawable.filter_paris_icon
    val parisOverlay = R.drawable.filter_paris_lut
    val newYorkIcon = R.drawable.filter_new_york_icon
    val newYorkOverlay = R.drawable.filter_new_york_lut
    val losAngelesIcon = R.drawable.filter_los_angeles_icon
    val losAngelesOverlay = R.drawable.filter_los_angeles_lut
    val romaIcon = R.drawable.filter_roma_icon
    val romaOverlay = R.drawable.filter_roma_lut
    val seoulIcon = R.drawable.filter_seoul_icon
    val seoulOverlay = R.drawable.filter_seoul_lut
    val hanoiIcon = R.drawable.filter_hanoi_icon
    val hanoiOverlay = R.drawable.filter_hanoi_lut
    val taipeiIcon = R.drawable.filter_taipei_icon
    val taipeiOverlay = R.drawable.filter_taipei_lut
    /**
     * The last pair; an effect added after it needs both an Icon entry and an Overlay entry.
     */
    val fukuokaIcon = R.drawable.filter_fukuoka_icon
    val fukuokaOverlay = R.drawable.filter_fukuoka_lut
}
