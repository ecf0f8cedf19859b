package com.zalmelin;

import java.util.Comparator;

// 按sortId降序排序
class MyComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		ContractItem emp1 = (ContractItem) o1;
		ContractItem emp2 = (ContractItem) o2;
		int id1 = emp1.sortId;
		int id2 = emp2.sortId;
		return (id1 < id2 ? 1 : (id1 == id2 ? 0 : -1));
	}
}
