/*
 * Binds one category to the view model, so a no-argument call selects that category by its key in
 * the picker.
 */
package com.welrolin.tv.ui.screens.multiscreen

import com.welrolin.tv.data.db.CategoryEntity

internal class CategoryPickAction(
    private val vm: MultiScreenViewModel,
    private val category: CategoryEntity,
) {
    fun select() {
        vm.selectPickerCategory(category.key)
    }
}
