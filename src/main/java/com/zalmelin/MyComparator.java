/*
 * Orders ContractItem objects by sortId, highest first; equal sortIds compare as 0, so sorted
 * collections keep one.
 */
package com.zalmelin;

import java.util.Comparator;

// 按sortId降序排序
class MyComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		ContractItem item1 = (ContractItem) o1;
		ContractItem item2 = (ContractItem) o2;
		int id1 = item1.sortId;
		int id2 = item2.sortId;
		return (id1 < id2 ? 1 : (id1 == id2 ? 0 : -1));
	}
}
