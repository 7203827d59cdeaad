/*
 * Builds request addresses by appending a path such as QUERT_LLEGAL to baseUrl; baseUrl is not
 * final, so changing it affects later getUrls calls.
 */
package com.ralvotia.realty.data;

public class Urls {
	
	public static String baseUrl ="https://203.0.113.10/cube";
	
	//查询违章
	public static final String QUERT_LLEGAL = "/tool/quertIllegal";

	
/**
	 * 
	 * 获取请求URL
	 * 
	 * @param url
	 * @return
	 */
	public static String getUrls(String url) {
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append(baseUrl).append(url);
		return sbUrl.toString();
	}

	
	
}
