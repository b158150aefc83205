package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.util.ArrayList;
import java.util.List;

public class ItemGroupList extends ArrayList<ItemGroupList.ItemGroup> {
	/**
	 * position -1 means unset; getItems then falls back to the group's index in the list.
	 */
	class ItemGroup extends ItemList<NavigationItem> {
		@Expose
		public int position = -1;
	}

	// ItemGroup indices. Use indexes rather than position to allow for flexibility
	// in ItemGroup.position values, and in case we have multiple ItemGroups with the same position
	// in the future.
	public static final int GROUP_INDEX_PREBUTTONS = 0;
	public static final int GROUP_INDEX_POSTBUTTONS = 1;
	// Note: Number of supported ItemGroups.
	public static final int GROUP_INDEX_MAX = 2;

	/**
	 * Note: Supports only 2 NavigationItemGroups. Do not attempt to add to an ItemGroup with an index >
	 * GROUP_INDEX_POSTBUTTONS.
	 *
	 * @param itemGroupIndex - The index of the ItemGroup to populate. Pre- or post-button to align with the Image/Text
	 *                       buttons.
	 */
	public void addItem(int itemGroupIndex, int index, NavigationItem item) {
		// Group indices outside the supported range are ignored without error.
		if (itemGroupIndex >= GROUP_INDEX_PREBUTTONS && itemGroupIndex < GROUP_INDEX_MAX) {
			// Create empty ItemGroups as necessary to align ItemGroup indices with the preset.
			while (this.size() < GROUP_INDEX_MAX) {
				ItemGroup itemGroup = new ItemGroup();
				itemGroup.init();
				this.add(itemGroup);
			}

			ItemGroup itemGroup = this.get(itemGroupIndex);
			List<NavigationItem> items = itemGroup.items;
			// A negative index appends. Any other index must lie within 0..size, or the list
			// insert throws.
			if (index < 0) {
				index = items.size();
			}
			items.add(index, item);
		}
	}

	public void addItem(int itemGroupIndex, NavigationItem item) {
		addItem(itemGroupIndex, -1, item);
	}

	/**
	 * Returns the populated {@code ItemList<NavigationItem>} for a given index. If none are found, {@code null} is
	 * returned.
	 */
	public List<NavigationItem> getItems(int index) {
		for (int i = 0; i < this.size(); i++) {
			ItemGroup itemGroup = this.get(i);
			// Matches on position when set, else on list index, so the result may differ from
			// get(index); the first match wins.
			int position = (itemGroup.position >= 0) ? itemGroup.position : i;
			if (position == index) {
				return itemGroup.items;
			}
		}

		return null;
	}

	/**
	 * @return True only if {@code this} contains at least 1 populated ItemList.
	 */
	public boolean hasItems() {
		for (int i = 0; i < this.size(); i++) {
			ItemGroup itemGroup = this.get(i);

			// Null item lists count as empty.
			if (itemGroup.items != null && itemGroup.items.isEmpty() == false) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Note: Supports only 2 NavigationItemGroups. Do not attempt to query an ItemGroup with an index >
	 * GROUP_INDEX_POSTBUTTONS.
	 *
	 * @param itemGroupIndex - Retrieves existence of populated pre- or post-buttons.
	 *
	 * @return True only if {@code itemGroupIndex} points to a populated ItemGroup within the list. The population of
	 *         other ItemGroup does not factor in to this return value.
	 */
	public boolean hasItems(int itemGroupIndex) {
		// Any other index returns false, as does a group not yet created.
		if (itemGroupIndex >= GROUP_INDEX_PREBUTTONS && itemGroupIndex < GROUP_INDEX_MAX) {
			if (this.size() > itemGroupIndex) {
				ItemGroup itemGroup = this.get(itemGroupIndex);
				List<NavigationItem> items = itemGroup.items;

				return !items.isEmpty();
			}
		}

		return false;
	}
}
