/*
 * Fetches an XML list of deals over HTTP and turns each deal into either a ShopData object or a
 * map of display fields. Both fetch methods pass urlPath through JsonService.address to a shared
 * SyncHttpClient, whose handler runs before get returns, so the parse result stored in a field can
 * be returned right after the call. parseXML and parseXML2 read the same root, deals, child, deal
 * layout with external entities disabled, and both split each deal_desc into two prices with
 * getMoney.
 */
package com.lorvitro.utils;

import android.util.Log;

import com.lorvitro.entity.ShopData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ShopDisplay {
	
	/**
	 * Static, so all callers of getShopListDatas share it; a request that never reaches onSuccess
	 * leaves the previous call's list to be returned.
	 */
	private static List<Map<String, Object>> dataList = null;
	
	/**
	 * Per-instance result of getShopListData, written inside the response handler.
	 */
	private List<ShopData> shopDataList = null;
	
	// Synchronous, so that the lists below are returned after the reply is parsed.
	private static AsyncHttpClient asyncHttpClient = new SyncHttpClient();
	
	public List<ShopData> getShopListData(String urlPath) {
		// A parse error sets the field to null; if the request fails, onSuccess is not called and
		// the field keeps its earlier value, null on a fresh instance.
		asyncHttpClient.get(JsonService.address(urlPath),new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String result) {
                try {
					shopDataList = parseXML(result);
				} catch (Exception e) {
					shopDataList = null;
					e.printStackTrace();
				}
            }
        });
	return shopDataList;
	}
	
	public static List<Map<String, Object>> getShopListDatas(String urlPath) {
		asyncHttpClient.get(JsonService.address(urlPath),new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String result) {
                try {
					dataList = parseXML2(result);
					// parseXML2 never returns null, so size() here cannot throw.
					Log.i("aaaa", "================dataList=========="+dataList.size());
				} catch (Exception e) {
					dataList = null;
					e.printStackTrace();
				}
            }
        });
	return dataList;
	}
	
	/**
	 * Splits the description on a fixed two-character separator and uses the first two pieces;
	 * each price runs from a start marker to an end marker character. Because split removes the
	 * separator, the first piece cannot contain it, so that indexOf gives -1 and the substring
	 * starts at 0. Fewer than two pieces or a missing end marker throws an index exception, which
	 * the fetch handlers catch.
	 */
	@SuppressWarnings({ "null", "unused" })
	private static String[] getMoney(String msg){
		String[] strs = msg.split("\ufffd\ufffd");
		String srt1 = strs[0];
		String srt2 = strs[1];
		String sr = srt1.substring(srt1.indexOf("\ufffd\ufffd")+1, srt1.indexOf("\u052a"));
		String sr1 = srt2.substring(srt2.indexOf("\u05b5")+1, srt2.indexOf("\u052a"));
		String[] msgs ={sr,sr1};
		return msgs;
	}
	
	// 不加载外部实体
	private static void disableExternalEntities(SAXBuilder builder) {
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
	}
	
	@SuppressWarnings({ "unchecked" })
	public static List<Map<String, Object>> parseXML2(String xml)
			throws JDOMException, IOException {
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		StringReader xmlReader = new StringReader(xml);
		InputSource xmlSource = new InputSource(xmlReader);
		SAXBuilder builder = new SAXBuilder();
		disableExternalEntities(builder);
		org.jdom.Document doc;
		doc = builder.build(xmlSource);
		Element elt = doc.getRootElement();
		// The root must hold a deals element, and each of its children a deal element with all
		// five fields; a missing one makes getChild return null and the loop throws a
		// NullPointerException, which the handler turns into a null list.
		Element dealsEle = elt.getChild("deals");
		List<Element> children = dealsEle.getChildren();
		for(Element childEle : children) {
			Map<String, Object> map = new HashMap<String, Object>();
			Element dealEle = childEle.getChild("deal");
			Element dealImgEle = dealEle.getChild("deal_img");
			Element dealName = dealEle.getChild("deal_name");
			Element dealDesc = dealEle.getChild("deal_desc");
			Element dealWapUrl = dealEle.getChild("deal_wap_url");
			Element salesNum = dealEle.getChild("sales_num");
			// The prices come from the description text, which is also stored whole under
			// couponName.
			String[] money = getMoney(dealDesc.getValue());
			map.put("couponImageUrl", dealImgEle.getValue());
			map.put("shopName", dealName.getValue());
			// The link is keyed by the element's own name, deal_wap_url, not a camel-case key like
			// the other entries.
			map.put(dealWapUrl.getName(), dealWapUrl.getValue());
			map.put("buyedCount", salesNum.getValue());
			map.put("couponcrPrice", money[0]);
			map.put("couponorPrice", money[1]);
			map.put("couponName", dealDesc.getValue());
			listData.add(map);
		}
		Log.i("aaaa", listData.size()+"==================map=================");
		return listData;
	}
	
	@SuppressWarnings({ "unchecked"})
	public static List<ShopData> parseXML(String xml)
			throws JDOMException, IOException {
		// Same layout and failure rules as parseXML2, but fills ShopData setters instead of map
		// keys.
		List<ShopData> listData = new ArrayList<ShopData>();
		StringReader xmlReader = new StringReader(xml);
		InputSource xmlSource = new InputSource(xmlReader);
		SAXBuilder builder = new SAXBuilder();
		disableExternalEntities(builder);
		org.jdom.Document doc;
		doc = builder.build(xmlSource);
		Element elt = doc.getRootElement();
		Element dealsEle = elt.getChild("deals");
		List<Element> children = dealsEle.getChildren();
		for(Element childEle : children) {
			ShopData data = new ShopData();
			Element dealEle = childEle.getChild("deal");
			Element dealImgEle = dealEle.getChild("deal_img");
			Element dealName = dealEle.getChild("deal_name");
			Element dealDesc = dealEle.getChild("deal_desc");
			Element dealWapUrl = dealEle.getChild("deal_wap_url");
			Element salesNum = dealEle.getChild("sales_num");
			data.setDealImg(dealImgEle.getValue());
			data.setDealName(dealName.getValue());
			data.setDealDesc(dealDesc.getValue());
			data.setDealWapUrl(dealWapUrl.getValue());
			data.setSalesNum(salesNum.getValue());
			String[] money = getMoney(dealDesc.getValue());
			// The second getMoney piece goes to setShowMoney and the first to setNowMoney, the
			// same order parseXML2 uses for couponorPrice and couponcrPrice.
			data.setShowMoney(money[1]);
			data.setNowMoney(money[0]);
			listData.add(data);
		}
		return listData;
	}

}
