/* Stand-in for QuickSDK's order info: keeps what the game sets, in order, for the SDK stand-in's log. */
package com.quicksdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrderInfo {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public String getCpOrderID() {
		return (String) values.get("cpOrderID");
	}

	public void setCpOrderID(String cpOrderID) {
		values.put("cpOrderID", cpOrderID);
	}

	public void setGoodsName(String goodsName) {
		values.put("goodsName", goodsName);
	}

	public void setCount(int count) {
		values.put("count", count);
	}

	public void setAmount(double amount) {
		values.put("amount", amount);
	}

	public void setGoodsID(String goodsID) {
		values.put("goodsID", goodsID);
	}

	public void setExtrasParams(String extrasParams) {
		values.put("extrasParams", extrasParams);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
