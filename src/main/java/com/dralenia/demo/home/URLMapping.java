package com.dralenia.demo.home;

import android.content.Context;

import java.text.MessageFormat;

/**
 * Urls Mapping
 */
public class URLMapping {

	private Context context;

	public URLMapping(Context context) {
		this.context = context;
	}
	




	/**
	 * authenticate: endpoint followed by the authenticate path
	 */
	public String getEndpointAuthenticate() {
		// Plain concatenation of the two resources, e.g. endpoint "A/" and path "b" give "A/b"; no
		// separator is added.
		return MessageFormat.format("{0}{1}", context.getString(R.string.endpoint),context.getString(R.string.path_authenticate));
	}

}
