// Stand-in for Google Mobile Ads' AdRequest, which no registry reached here serves. It carries
// nothing: the stand-in AdView loads no ad.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
