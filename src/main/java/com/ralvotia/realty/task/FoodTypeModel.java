/*
 * Holds one group of a work log with a display name, a selected flag, an item position and an
 * index, all set once by the constructor. Only the name can be read back.
 */
package com.ralvotia.realty.task;

/**
 * 工作日志的一组（计划、记录、总结）
 */
public class FoodTypeModel {
	private String foodTypeName;
	private boolean selected;
	private int itemPosition;
	private int index;

	public FoodTypeModel(String foodTypeName, boolean selected, int itemPosition, int index) {
		this.foodTypeName = foodTypeName;
		this.selected = selected;
		this.itemPosition = itemPosition;
		this.index = index;
	}

	public String getFoodTypeName() {
		return foodTypeName;
	}
}
