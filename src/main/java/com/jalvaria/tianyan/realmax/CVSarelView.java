package com.jalvaria.tianyan.realmax;

import com.metaio.sdk.ARELActivity;
import com.jalvaria.tianyan.R;

/**
 * Example ARELActivity that defines its own content view.
 * 
 */
public class CVSarelView extends ARELActivity {

	/**
	 * Supplies the layout that ARELActivity inflates in place of its default GUI.
	 */
	@Override
	protected int getGUILayout() {
		// The separate layout file where ARELWebView and ARELViewOverlay are defined
		return R.layout.template;
	}

}
