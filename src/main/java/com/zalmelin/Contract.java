/*
 * Caches phone contacts from the Android contacts provider and ranks them against a spoken name. A
 * Contract is a worker thread, and its name argument picks the job in run(). "all" loads every
 * contact into the static allContract map and raises loadallContractOver. "allNames" returns a
 * comma-joined name list. Any other value scores the cached contacts by pinyin similarity. Results
 * reach the caller's Handler as a Message. The context, allContract, resultNames and the load flag
 * are static and shared, so a constructor must run before the static loadContract, and the full
 * load must finish before a name search returns.
 */
package com.zalmelin;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 功能：通讯录，加载到缓存，快速查询
 */
public class Contract extends Thread {
	// 记录所有通讯录
	public static HashMap<ContractItem, Integer> allContract = new HashMap<ContractItem, Integer>();
	// 是否已经加载完联系人
	public static boolean loadallContractOver = false;
	// 记录所有通讯录的姓名
	public static String resultNames = "";
	// 上下文
	static Context context;
	String TAG = "myself22";
	// 要查询的姓名
	String name = "";
	// 处理返回数据
	Handler mHandler;

	// 初始化方法
	public Contract(Context context, Handler mHandler, String name) {
		// Although written through this, context is static, so the newest instance's context is
		// used by every instance and by static loadContract.
		this.context = context;
		this.mHandler = mHandler;
		this.name = name;
	}

	// 根据用户的姓名获取对应的号码
	public String getNumberByName(String name) {
		// 联系人id
		int contactId = -1;
		int count = 0;
		// 入参姓名对应的号码
		String result = "";
		// 清空记录的姓名
		resultNames = "";
		try {
			// 内容解析者
			ContentResolver cr = context.getContentResolver();
			// The selection is an exact, bound match on display name, so "张三" does not match
			// "张三丰".
			Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] { name }, null);
			boolean first = true;
			while (cursor.moveToNext()) {
				// 得到联系人姓名
				int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
				String tel_name = cursor.getString(nameFieldColumnIndex);
				if (tel_name != null) {
					if (first) {
						// resultNames is rebuilt here from only the matching names, which replaces
						// any full list that loadContractNames might otherwise reuse.
						resultNames = tel_name;
						first = false;
					} else {
						resultNames = resultNames + "," + tel_name;
					}
					contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					// 手机号码
					String strPhoneNumber1 = "";
					int phoneIndex = 0;
					// At most two phone rows are read per matching contact, and only the first
					// row's number is kept.
					Cursor phone = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);
					while (phone.moveToNext()) {
						// 得到手机号码
						if (phoneIndex == 0) {
							strPhoneNumber1 = phone.getString(phone.getColumnIndex(Phone.NUMBER));
						}
						phoneIndex++;
						if (phoneIndex >= 2) {
							break;
						}
					}
					// 关闭游标
					phone.close();
					// 取最后一个联系人的第一个号码
					result = strPhoneNumber1;
					count++;
					Util.debug("load contract count:" + count);
				}
			}
			cursor.close();
		} catch (Exception e) {
			// Any exception ends the scan, and whatever was found so far is returned, possibly "".
			Util.debug("load contract e:" + e);
		}
		return result;
	}

	public void run() {
		// 记录所有通讯录
		if (name.equals("all")) {
			allContract = loadContract();
			loadallContractOver = true;
			Message message = new Message();
			// A name search also sends what 1, so a receiver can tell the two replies apart only
			// by whether obj is a String or a TreeMap.
			message.what = 1;
			message.obj = "load ok";
			mHandler.sendMessage(message);
		} else if (name.equals("allNames")) {
			String names = loadContractNames();
			Message message = new Message();
			message.what = 3;
			message.obj = names;
			mHandler.sendMessage(message);
		} else {
			// This call blocks until some "all" thread has set loadallContractOver.
			TreeMap<ContractItem, Integer> resultMap = getContractByName(name);
			Message message = new Message();
			message.what = 1;
			message.obj = resultMap;
			mHandler.sendMessage(message);
		}
	}

	// 记录所有通讯录到内存
	public static HashMap<ContractItem, Integer> loadContract() {
		// 所有通讯录
		HashMap<ContractItem, Integer> result = new HashMap<ContractItem, Integer>();
		// 联系人id
		int contactId = -1;
		int count = 0;
		// 清空记录的姓名
		resultNames = "";
		try {
			// 内容解析者
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			boolean first = true;
			while (cursor.moveToNext()) {
				// 得到联系人姓名
				int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
				String tel_name = cursor.getString(nameFieldColumnIndex);
				if (tel_name != null) {
					if (first) {
						resultNames = tel_name;
						first = false;
					} else {
						resultNames = resultNames + "," + tel_name;
					}
					contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					// 号码不在此加载
					ContractItem oneItem = new ContractItem();
					oneItem.tel1 = "";
					oneItem.tel2 = "";
					oneItem.name = tel_name;
					oneItem.pinyin = Util.toPinyin(tel_name);
					oneItem.contactId = contactId;
					// ContractItem does not override equals or hashCode, so every new item is its
					// own key. Contacts sharing a name stay as separate entries, each mapped to
					// its id.
					result.put(oneItem, new Integer(contactId));
					count++;
					Util.debug("load contract count:" + count);
				}
			}
			cursor.close();
		} catch (Exception e) {
			Util.debug("load contract e:" + e);
		}
		return result;
	}

	// 返回所有联系人姓名,逗号分割
	public String loadContractNames() {
		// 返回联系人姓名
		String result = "";
		int count = 0;
		// Cached names are reused only when longer than 30 characters. For example, "张三,李四" (5
		// characters) causes a fresh query, which also rebuilds resultNames.
		if (resultNames.length() > 30) {
			result = resultNames;
		} else {
			try {
				boolean first = true;
				// 内容解析者
				ContentResolver cr = context.getContentResolver();
				Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
				while (cursor.moveToNext()) {
					// count includes rows whose name is null, so it can exceed the number of names
					// joined.
					count++;
					Util.debug("load contract count:" + count);
					// 得到联系人姓名
					int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
					String tel_name = cursor.getString(nameFieldColumnIndex);
					if (tel_name != null) {
						if (first) {
							resultNames = tel_name;
							first = false;
						} else {
							resultNames = resultNames + "," + tel_name;
						}
					}
				}
				cursor.close();
			} catch (Exception e) {
				Util.debug("load contract e:" + e);
			}
			result = resultNames;
		}
		return result;
	}

	// 根据用户的中文名返回拼音，查询通讯匹配度
	public TreeMap<ContractItem, Integer> getContractByName(String name) {
		// 等待加载
		while (!loadallContractOver) {
			try {
				Util.debug("等待加载通讯录......");
				// The thread polls every 500 ms, and only run() with "all" sets the flag. After an
				// interrupt it logs and keeps polling.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Util.debug("已经加载通讯录......");
		// 按匹配度排序的结果，匹配度越高越靠前
		TreeMap<ContractItem, Integer> result = new TreeMap<ContractItem, Integer>(new MyComparator());
		if (name != null) {
			// 去掉句号
			name = name.replace("。", "");
			// 用户说的姓名的拼音
			String pinyinName = Util.toPinyin(name);
			// 首字符拼音
			String startPinyin = Util.getStartPinyin(pinyinName);
			Util.debug("startPinyin......" + startPinyin);
			try {
				// The scan reads the shared static map as loaded by loadContract.
				Set<Map.Entry<ContractItem, Integer>> contractEntries = allContract.entrySet();
				int count = 0;
				for (Iterator<Map.Entry<ContractItem, Integer>> i = contractEntries.iterator(); i.hasNext();) {
					Map.Entry<ContractItem, Integer> entry = i.next();
					// 联系人对象
					ContractItem contractItem = entry.getKey();
					count++;
					// 联系人对应的拼音
					String contractName = contractItem.pinyin;
					// 首字符拼音
					String startPinyinContract = Util.getStartPinyin(contractName);
					if (startPinyinContract != null && startPinyinContract.length() != 0) {
						// 匹配度
						int sortId = 0;
						// Scoring tiers are applied in order: 100 for an exact full-pinyin match,
						// 50 for equal initials, and 30 when the contact's initials occur inside
						// the spoken initials. Otherwise the letters are scored one by one.
						if (pinyinName.equals(contractName)) {
							sortId = sortId + 100;
						} else if (startPinyinContract != null && startPinyinContract.equals(startPinyin)) {
							sortId = sortId + 50;
						} else if (startPinyin.indexOf(startPinyinContract) >= 0) {
							sortId = sortId + 30;
						} else {
							// Example: spoken initials "zsf" against contact initials "sz". Letter
							// "s" is found at index 1, which scores 1+1 and sets oldIndexOf to 1.
							// Letter "z" is at index 0, which adds nothing, giving 2.
							int oldIndexOf = -1;
							for (int k = 0; k < startPinyinContract.length(); k++) {
								// 记录对应拼音的排序id
								String temp = startPinyinContract.substring(k, k + 1);
								int newIndexOf = startPinyin.indexOf(temp);
								// 拼音保持顺序
								if (newIndexOf > 0 && newIndexOf > oldIndexOf) {
									sortId = sortId + 1;
								}
								// 拼音包含
								if (newIndexOf > oldIndexOf) {
									sortId = sortId + 1;
								}
								if (newIndexOf > 0) {
									oldIndexOf = newIndexOf;
								}
							}
						}
						if (contractName != null && contractName.length() > 0) {
							// Each space-separated piece of the contact pinyin that appears in the
							// spoken pinyin adds 15.
							String[] numArray = contractName.split(" ");
							for (int k = 0; k < numArray.length; k++) {
								if (pinyinName.indexOf(numArray[k]) >= 0) {
									sortId = sortId + 15;
								}
							}
						}
						if (startPinyinContract != null && startPinyinContract.length() > 0) {
							// Every contact initial found anywhere in the spoken initials adds 1.
							// The "sz" example therefore gains 2 more, ending at 4.
							for (int k = 0; k < startPinyinContract.length(); k++) {
								String temp = startPinyinContract.substring(k, k + 1);
								if (startPinyin.indexOf(temp) >= 0) {
									sortId = sortId + 1;
								}
							}
						}
						// Contacts scoring under 2 are left out of the result.
						if (sortId >= 2) {
							// 加入对应值
							ContractItem oneContractItem = new ContractItem();
							oneContractItem.tel1 = contractItem.tel1;
							oneContractItem.tel2 = contractItem.tel2;
							oneContractItem.pinyin = contractName;
							oneContractItem.sortId = sortId;
							oneContractItem.name = contractItem.name;
							result.put(oneContractItem, new Integer(contractItem.contactId));
						}
					}
				}
			} catch (Exception e) {
				// An exception stops the scan, and the contacts scored so far are still returned.
				e.printStackTrace();
			}
		}
		return result;
	}
}
