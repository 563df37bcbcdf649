/*
 * Builds or reuses GPU filters for FilterType values. getOrCreateFilter looks in the map of
 * applied filters and returns the stored instance with true, or a new default instance with false;
 * it never changes the map. Highlights and Shadows share one HighlightShadowFilter, which is found
 * by its type rather than by key. createFilters turns an ordered list of Filter into a GPU chain
 * in the same order, setting each filter from filter.value. Each effect entry decodes a LUT bitmap
 * from resources.
 */
package com.linecorp.caldanor.filter.core

import image.filters.BrightnessFilter
import image.filters.ContrastFilter
import image.filters.ExposureFilter
import image.filters.HighlightShadowFilter
import image.filters.SaturationFilter
import image.filters.SharpenFilter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import filter.AppliedFilter
import gpu.GpuFilter
import gpu.LutFilter

// Adjustment: 단일 필터 생성
private fun createAdjustment(type: FilterType.AdjustmentType): GpuFilter = when (type) {
    // New instances start at their defaults, with Brightness and Exposure given 0f explicitly;
    // both Highlights and Shadows produce a fresh HighlightShadowFilter.
    FilterType.AdjustmentType.Brightness -> BrightnessFilter(0f)
    FilterType.AdjustmentType.Sharpen -> SharpenFilter()
    FilterType.AdjustmentType.Contrast -> ContrastFilter()
    FilterType.AdjustmentType.Exposure -> ExposureFilter(0f)
    FilterType.AdjustmentType.Saturation -> SaturationFilter()
    FilterType.AdjustmentType.Highlights,
    FilterType.AdjustmentType.Shadows -> HighlightShadowFilter()
}

// Highlights/Shadows 는 동일 인스턴스 공유
private fun findHighlightsFilter(existingFilters: Map<FilterType, AppliedFilter>): GpuFilter? =
    existingFilters.values.firstOrNull { it.nortaRex is HighlightShadowFilter }?.nortaRex

// Adjustment 조회 또는 생성 (체인 변경 없음)
private fun FilterType.AdjustmentType.getOrCreateAdjustment(
    existingFilters: Map<FilterType, AppliedFilter>,
): Pair<GpuFilter, Boolean> {
    // Highlights and Shadows search every value by filter type rather than by key, so either one
    // finds the instance stored under the other key; for example, a map holding only Highlights
    // still returns that instance for a Shadows lookup.
    val existing = when (this) {
        FilterType.AdjustmentType.Highlights,
        FilterType.AdjustmentType.Shadows -> findHighlightsFilter(existingFilters)

        else -> existingFilters[this]?.nortaRex
    }
    // The Boolean is true when the instance was reused and false when it is new, and the caller
    // must store a new one itself.
    return if (existing != null) {
        existing to true
    } else {
        createAdjustment(this) to false
    }
}

// Effect 조회 또는 생성 (체인 변경 없음)
private fun FilterType.EffectType.getOrCreateEffect(
    context: Context,
    existingFilters: Map<FilterType, AppliedFilter>,
): Pair<GpuFilter, Boolean> {
    val existing = existingFilters[this]?.nortaRex
    return if (existing != null) {
        existing to true
    } else {
        // A LUT bitmap is decoded only when no filter is stored for this effect; a reused entry
        // skips the decode.
        val bitmap = BitmapFactory.decodeResource(context.resources, lutResourceId)
        LutFilter(bitmap = bitmap) to false
    }
}

// 필터 생성/조회, 체인 불변
fun FilterType.getOrCreateFilter(
    context: Context,
    existingFilters: Map<FilterType, AppliedFilter>,
): Pair<GpuFilter, Boolean> =
    when (this) {
        is FilterType.AdjustmentType -> getOrCreateAdjustment(existingFilters)
        is FilterType.EffectType -> getOrCreateEffect(context, existingFilters)
    }

// 파라미터 기반 체인 생성
@SuppressLint("Range")
fun List<Filter>.createFilters(context: Context): List<GpuFilter> {
    val gpuFilters = mutableListOf<GpuFilter>()
    // Kept outside the loop so every Highlights and Shadows entry writes its level onto one
    // instance.
    var highlightShadowFilter: HighlightShadowFilter? = null

    for (filter in this) {
        when (val type = filter.filterType) {
            is FilterType.AdjustmentType -> {
                val nortaRex = when (type) {
                    FilterType.AdjustmentType.Brightness -> BrightnessFilter(filter.value)
                    FilterType.AdjustmentType.Sharpen -> SharpenFilter(filter.value)
                    FilterType.AdjustmentType.Contrast -> ContrastFilter(filter.value)
                    FilterType.AdjustmentType.Exposure -> ExposureFilter(filter.value)
                    FilterType.AdjustmentType.Saturation -> SaturationFilter(filter.value)
                    FilterType.AdjustmentType.Highlights,
                    FilterType.AdjustmentType.Shadows -> {
                        // The instance is created on the first Highlights or Shadows entry, and
                        // later entries only set their level; for example, [Shadows 0.3,
                        // Brightness, Highlights 0.5] yields [HS(shadows 0.3, highlights 0.5),
                        // Brightness].
                        if (highlightShadowFilter == null) {
                            highlightShadowFilter = HighlightShadowFilter()
                        }
                        when (type) {
                            FilterType.AdjustmentType.Highlights -> highlightShadowFilter.highlightsLevel = filter.value
                            else -> highlightShadowFilter.shadowsLevel = filter.value
                        }
                        highlightShadowFilter
                    }
                }
                // The identity check stops the shared HighlightShadowFilter from being added
                // twice. Every other adjustment is a new object, so it always passes, and a
                // duplicated Brightness entry adds two filters.
                if (gpuFilters.none { it === nortaRex }) gpuFilters.add(nortaRex)
            }
            is FilterType.EffectType -> {
                // Effects are not deduplicated: each effect entry decodes its own bitmap and adds
                // a LutFilter with its value.
                val bitmap = BitmapFactory.decodeResource(context.resources, type.lutResourceId)
                gpuFilters.add(LutFilter(filter.value, bitmap))
            }
        }
    }
    return gpuFilters
}
