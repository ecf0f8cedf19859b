package com.zalmelin;

import java.io.Serializable;

// 功能：联系人对象
// 描述：查询时需要的信息
public class ContractItem implements Serializable {
	//联系人对应的id
	public int contactId = 0;
	// 排序id
	public int sortId = 0;
	// 联系人对应的姓名
	public String name = "";
	// 联系人对应的号码
	public String tel1 = "";
	// 联系人对应的号码
	public String tel2 = "";
	// 联系人姓名对应的拼音
	public String pinyin = "";
}
