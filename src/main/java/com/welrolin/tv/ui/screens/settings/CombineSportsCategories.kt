package com.welrolin.tv.ui.screens.settings

import com.welrolin.tv.data.db.CategoryEntity
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.VodCategoryEntity
import com.welrolin.tv.data.sports.SportsFilter

// Live categories followed by the profile's VOD categories adapted to category rows.
internal fun combineSportsCategories(
    profile: ProfileEntity,
    categories: List<CategoryEntity>,
    vodCategories: List<VodCategoryEntity>,
): List<CategoryEntity> = categories + SportsFilter.vodAdapterRows(profile.id, vodCategories)
