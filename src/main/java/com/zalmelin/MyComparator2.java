/*
 * Orders Integer keys ascending; casting throws ClassCastException for non-Integer arguments.
 */
package com.zalmelin;

import java.util.Comparator;

// 按key升序排序,声音按key从小到大依次播放
class MyComparator2 implements Comparator {
	public int compare(Object o1, Object o2) {
		int key1 = (Integer) o1;
		int key2 = (Integer) o2;
		return (key1 < key2 ? -1 : (key1 == key2 ? 0 : 1));
	}
}
