/*
 * Stand-in for the AdMob SDK's ad request: there is no ad network here.
 */
package com.google.ads;

import java.util.Set;

public class AdRequest {

	Set<String> keywords;

	public void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}
}
