package com.bramevo.international.customview;

/**
 * Adapters given to DragGridView must implement this; its setAdapter throws for any other adapter.
 */
public interface DragGridBaseAdapter {
	/**
	 * 设置需要隐藏的位置，传入-1表示不隐藏
	 * 
	 * @param position
	 */
	public void setHidePosition(int position);

	/**
	 * 重新排列数据
	 * 
	 * @param oldPosition
	 * @param newPosition
	 */
	public void reorder(int oldPosition, int newPosition);

}
